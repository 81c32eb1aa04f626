/*
 * A password-reset screen where the user enters a mobile number, an SMS code and a new password.
 * Tapping the countdown label checks the mobile number and opens a captcha dialog. When the
 * captcha passes, the mobile number, ticket and randstr are posted to request an SMS code, and on
 * success a 60-second countdown locks the label. Submitting checks all three fields in turn, posts
 * them to the reset endpoint, and closes the screen when the server answers code 200. Each request
 * shows a progress indicator that is dismissed in its success callback and in both failure
 * callbacks.
 */
package com.solrolin.plus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolin.plus.R;
import com.solrolin.plus.api.Urls;
import com.solrolin.plus.base.BaseActivity;
import com.solrolin.plus.util.AsyncHttpUtil;
import com.solrolin.plus.util.RegularUtils;
import com.solrolin.plus.util.StringUtil;
import com.solrolin.plus.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePdwActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_mobile, et_code, et_newpwd;
    private TextView tv_mobile_error, tv_code_error, tv_newpwd_error;
    private TextView retrieve_tv_time;
    /**
     * Created in initData and cancelled in onDestroy without a null check, so onDestroy relies on
     * initData having run first.
     */
    private TimeCount timeCount;
    private TCaptchaDialog tCaptchaDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_retrieve_pdw;
    }

    @Override
    public void initView() {
        et_mobile = findViewById(R.id.retrieve_mobile);
        et_code = findViewById(R.id.retrieve_code);
        et_newpwd = findViewById(R.id.retrieve_newpwd);

        tv_mobile_error = findViewById(R.id.retrieve_mobile_error);
        tv_code_error = findViewById(R.id.retrieve_code_error);
        tv_newpwd_error = findViewById(R.id.retrieve_newpwd_error);

        retrieve_tv_time = findViewById(R.id.retrieve_tv_time);
        retrieve_tv_time.setOnClickListener(this);


    }

    @Override
    public void initData() {
        // The timer runs for 60000 ms in total and ticks every 1000 ms; onTick shows the remaining
        // whole seconds, so 59400 ms left displays as 59.
        timeCount = new TimeCount(60000, 1000);
    }


    public void Rettievebut(View view) {
        // The reset only goes ahead when AsyncHttpUtil.getNewword returns true; otherwise the tap
        // does nothing.
        if (AsyncHttpUtil.getNewword(this)) {
            // Errors from an earlier attempt are cleared first, so only the current check's
            // message is shown.
            tv_mobile_error.setText("");
            tv_code_error.setText("");
            tv_newpwd_error.setText("");
            String mobile = et_mobile.getText().toString().trim();
            String code = et_code.getText().toString().trim();
            String pwd = et_newpwd.getText().toString().trim();

            // Fields are checked top to bottom, and the first failure sets its own error label and
            // returns before any request is sent. For example, an empty code is reported even when
            // the password is also empty.
            if (StringUtil.isEmpty(mobile)) {
                tv_mobile_error.setText("请输入手机号");
                return;
            } else if (!RegularUtils.isMobile(mobile)) {
                tv_mobile_error.setText("手机号格式不正确");
                return;
            } else if (StringUtil.isEmpty(code)) {
                tv_code_error.setText("请输入验证码");
                return;
            } else if (StringUtil.isEmpty(pwd)) {
                tv_newpwd_error.setText("请输入新密码");
                return;
            } else if (!RegularUtils.isPwd(pwd)) {
                tv_newpwd_error.setText("输入密码格式不正确");
                return;
            }
            // Dismissed by onSuccess or by the JSON onFailure; the string onFailure forwards to
            // the JSON one, so every outcome hides it.
            showProgress();
            RequestParams params = new RequestParams();
            params.put("cellphone", mobile);
            params.put("idenCode", code);
            params.put("password", pwd);

            final AsyncHttpClient client = AsyncHttpUtil.getintacehttps();
            client.post(Urls.RETRIEVE, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        dismissProgress();
                        // This is the application code inside the JSON body, not the HTTP status.
                        // optInt yields 0 when the field is absent, so a missing code takes the
                        // error branch and toasts message.
                        int code = response.optInt("code");
                        String message = response.optString("message");
                        String data = response.optString("data");
                        if (code == 200) {
                            ToastUtils.showToast(RetrievePdwActivity.this, "修改成功");
                            // Closing the activity returns to whatever screen started it.
                            finish();
                        } else {
                            ToastUtils.showToast(RetrievePdwActivity.this, message);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    dismissProgress();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Casting null to JSONObject selects the other overload, so failures with
                    // non-JSON bodies still dismiss the progress indicator.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The label is the only view registered with this listener, in initView.
            case R.id.retrieve_tv_time:
                tv_mobile_error.setText("");
                String mobile = et_mobile.getText().toString().trim();
                // The mobile number must pass the same empty and format checks as on submit before
                // a captcha is shown.
                if (StringUtil.isEmpty(mobile)) {
                    tv_mobile_error.setText("手机号不能为空");
                    return;
                } else if (!RegularUtils.isMobile(mobile)) {
                    tv_mobile_error.setText("手机号格式不正确");
                    return;
                }
                // Captcha must pass before an SMS code is requested
                tCaptchaDialog = new TCaptchaDialog(this, "YOUR_CAPTCHA_APP_ID", new TCaptchaVerifyListener() {
                    @Override
                    public void onVerifyCallback(JSONObject infoJson) {
                        try {
                            int ret = infoJson.getInt("ret");
                            if (ret == 0) {
                                getIdencode(infoJson);
                            } else if(ret == -1001){
                                Toast.makeText(RetrievePdwActivity.this,"加载失败，请重试",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },null);
                tCaptchaDialog.show();

                break;

        }
    }

    /**
     * Receives the captcha result JSON and forwards its ticket and randstr to the server. The
     * mobile number is read again from the field at callback time, not taken from the value
     * checked in onClick.
     */
    private void getIdencode(JSONObject captcha) {
        if (AsyncHttpUtil.getNewword(this)) {

            showProgress();
            RequestParams params = new RequestParams();
            params.put("cellphone", et_mobile.getText().toString().trim());
            params.put("ticket", captcha.optString("ticket"));
            params.put("randstr", captcha.optString("randstr"));
            final AsyncHttpClient client = AsyncHttpUtil.getintacehttps();
            client.post(Urls.GETIDENCODE, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        dismissProgress();
                        int code = response.optInt("code");
                        String data1 = response.optString("message");
                        // The server's message is what the failure branch toasts.
                        String data = response.optString("message");
                        if (code == 200) {
                            ToastUtils.showToast(RetrievePdwActivity.this, "获取成功");
                            // The countdown starts only after the server confirms the code was
                            // sent, so a failed request leaves the label enabled for another try.
                            timeCount.start();
                        } else {
                            ToastUtils.showToast(RetrievePdwActivity.this, data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    dismissProgress();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, so onTick and onFinish do not touch the label after the
        // activity is destroyed.
        timeCount.cancel();
    }

    public void RetrievePwd(View view) {
        // Starts the next screen without finishing this one, so back returns here.
        startActivity(new Intent(this, RegisetActivity.class));
    }

    public void Retrievelogin(View view) {
        startActivity(new Intent(this, LoginActivity.class));
    }


    /**
     * An inner class, so it can reach retrieve_tv_time directly; each tick rewrites the label's
     * state.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Disabling the label on every tick blocks new captcha and SMS requests until
            // onFinish.
            retrieve_tv_time.setEnabled(false);
            retrieve_tv_time.setBackgroundResource(R.drawable.verificationcode_grey);
            retrieve_tv_time.setText(millisUntilFinished / 1000 + "s后重试");
        }

        @Override
        public void onFinish() {
            // Restores the enabled state, the background and the default text, so the user can
            // request another code.
            retrieve_tv_time.setEnabled(true);
            retrieve_tv_time.setBackgroundResource(R.drawable.verificationcode);
            retrieve_tv_time.setText("获取验证码");
        }
    }
}
