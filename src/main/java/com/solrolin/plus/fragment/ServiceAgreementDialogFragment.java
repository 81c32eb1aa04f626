/*
 * Runs a service-agreement dialog that has two panels and can only be left through its buttons.
 * onCreateView inflates the layout and blocks back-key and outside-touch cancelling. It then calls
 * initView, which binds both panels and calls initData to build the clickable agreement text.
 * onResume sizes the window. The first panel shows the scrollable text with agree and disagree
 * buttons, and disagree swaps in the second panel, which offers a way back or a close. Only the
 * first agree button writes the "agree" preference before dismissing.
 */
package com.solrolin.plus.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.classroomsdk.tools.ScreenScale;
import com.solrolin.plus.R;
import com.solrolin.plus.activity.RegisetprotocolActivity;
import com.solrolin.plus.util.MaxHeightScrollView;
import com.solrolin.plus.util.SharePreferenceUtil;

public class ServiceAgreementDialogFragment extends DialogFragment implements View.OnClickListener {


    private View view;
    private MaxHeightScrollView tkServiceSv;
    private TextView tkServiceContent;
    private TextView disAgree;
    private TextView agree;
    /**
     * Exactly one of these two panels is visible at a time, and onClick swaps them.
     */
    private ConstraintLayout serviceAgreementCl1;
    private ConstraintLayout serviceAgreementCl2;
    private TextView tkServiceAgree2;
    private TextView tkServiceAgain;
    private TextView tkServiceDisagree2;

    /**
     * Kept public and argument-free because the platform recreates fragments through this
     * constructor.
     */
    public ServiceAgreementDialogFragment() {

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tk_service_agreement_dialog_fragment_new, container);
        // Together with the key listener below, this leaves the buttons in onClick as the only way
        // to close the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and up events of the back key, so back
                // never dismisses the dialog; every other key falls through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                //默认返回 false 继续传递
                return false;
            }
        });
        // Must run after view is assigned, because initView looks up every child through it.
        initView();
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The width is six sevenths of the screen width, and -2 is WRAP_CONTENT for the height.
        // For example, 1080 pixels gives 6480 / 7 = 925 pixels wide.
        getDialog().getWindow().setLayout((ScreenScale.getScreenWidth() * 6) / 7, -2);
    }

    private void initView() {
        serviceAgreementCl1 = view.findViewById(R.id.service_agreement_cl1);
        agree = view.findViewById(R.id.tk_service_agree);
        disAgree = view.findViewById(R.id.tk_service_disagree);
        tkServiceSv = view.findViewById(R.id.tk_service_sv);
        tkServiceContent = view.findViewById(R.id.tk_service_content);
        // Integer division runs first, so a 1920-pixel display gives 1920 / 7 = 274, and 274 * 4 =
        // 1096 pixels as the scroll view's cap.
        tkServiceSv.mMaxHeight = getWindowHeight() / 7 * 4;
        agree.setOnClickListener(this);
        disAgree.setOnClickListener(this);
        serviceAgreementCl2 = view.findViewById(R.id.service_agreement_cl2);
        tkServiceAgain = view.findViewById(R.id.tk_service_again);
        tkServiceAgree2 = view.findViewById(R.id.tk_service_agree2);
        tkServiceDisagree2 = view.findViewById(R.id.tk_service_disagree2);
        tkServiceAgree2.setOnClickListener(this);
        tkServiceDisagree2.setOnClickListener(this);
        initData();

    }

    /**
     * getRealMetrics reports the full display height, including areas taken by system bars.
     */
    private int getWindowHeight() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    @Override
    public void onClick(View v) {
        // This is the only branch that records consent; dismissing here leaves the stored flag
        // true.
        if (v.getId() == R.id.tk_service_agree) {
            SharePreferenceUtil.putBoolean(getActivity(), "agree", true);
            dismiss();
        } else if (v.getId() == R.id.tk_service_disagree) {
            serviceAgreementCl1.setVisibility(View.GONE);
            serviceAgreementCl2.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.tk_service_agree2) {
            serviceAgreementCl2.setVisibility(View.GONE);
            serviceAgreementCl1.setVisibility(View.VISIBLE);

        } else if (v.getId() == R.id.tk_service_disagree2) {
            dismiss();

        }
    }

    private void initData() {
        //设置文本link
        SpannableString spannableString = new SpannableString("3、你可阅读《用户注册协议》和《隐私政策》详细信息。如你同意，请点击“同意”开始接受我们的服务。");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The first link passes type "1", the same value UserFragmet sends from its
                // app_user label.
                Intent intent = new Intent(getActivity(), RegisetprotocolActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // Indexes 6 to 14 (end exclusive) cover 《用户注册协议》 including both brackets: '《' sits at 6
        // and '》' at 13.
        spannableString.setSpan(clickableSpan, 6, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.color_3ca8d9));
        spannableString.setSpan(foregroundColorSpan, 6, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                //跳到第二个界面
                Intent intent = new Intent(getActivity(), RegisetprotocolActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // Indexes 15 to 21 cover 《隐私政策》, leaving '和' at 14 uncoloured and not clickable between
        // the two links.
        spannableString.setSpan(clickableSpan2, 15, 21, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.color_3ca8d9));
        spannableString.setSpan(foregroundColorSpan2, 15, 21, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tkServiceContent.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        tkServiceContent.setMovementMethod(LinkMovementMethod.getInstance());
    }


}
