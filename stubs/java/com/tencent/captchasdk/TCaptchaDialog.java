/*
 * Stand-in for Tencent's captcha SDK (a human-check web service), which cannot be had here: a
 * plain dialog built in code whose confirm button answers {"ret":0} with a random "ticket" and
 * "randstr" for the app server, and whose cancel button answers {"ret":2}, each then closing the
 * dialog.
 */
package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TCaptchaDialog extends Dialog {

    private final TCaptchaVerifyListener listener;

    /**
     * appId and param are ignored in this stub, unlike the Tencent captcha SDK, which loads the
     * captcha configured for that app id with those options.
     */
    public TCaptchaDialog(Context context, String appId, TCaptchaVerifyListener listener, String param) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding / 3);

        TextView prompt = new TextView(context);
        prompt.setText("请确认您不是机器人");
        prompt.setTextColor(Color.BLACK);
        prompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        root.addView(prompt);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context, null, android.R.attr.borderlessButtonStyle);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(2);
            }
        });
        buttons.addView(cancel);
        Button confirm = new Button(context, null, android.R.attr.borderlessButtonStyle);
        confirm.setText("确认");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(0);
            }
        });
        buttons.addView(confirm);
        root.addView(buttons);

        setContentView(root);
    }

    private void answer(int ret) {
        JSONObject result = new JSONObject();
        try {
            result.put("ret", ret);
            if (ret == 0) {
                result.put("ticket", UUID.randomUUID().toString());
                result.put("randstr", Long.toHexString(System.nanoTime()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onVerifyCallback(result);
        dismiss();
    }
}
