/*
 * Drives a child-account sign-up screen. The user enters a phone number and passes a captcha
 * dialog to request an SMS code. The user then picks a child's age from a spinner and submits the
 * form. checkRegister runs field checks in a fixed order, stops at the first failure and writes
 * its message into that field's hint view. The static age field is shared by the spinner listener,
 * the validator and register, which rewrites it into a birth value before posting. A TimeCount
 * countdown starts only after a successful code request, locks the code button for sixty seconds
 * and is cancelled in onDestroy.
 */
package com.solrolin.plus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolin.plus.R;
import com.solrolin.plus.api.Urls;
import com.solrolin.plus.base.BaseActivity;
import com.solrolin.plus.util.AsyncHttpUtil;
import com.solrolin.plus.util.JSONUtil;
import com.solrolin.plus.util.RegularUtils;
import com.solrolin.plus.util.StringUtil;
import com.solrolin.plus.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens for clicks on the code button and for spinner selections. JoinRoom,
 * RegisterFinish, User and Protocol take a View parameter, which is the signature used for layout
 * onClick handlers.
 */
public class RegisetActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private EditText cellphone;
    private EditText idencode;
    private EditText username;
    private EditText password;
    private Spinner mSpinner;
    private ImageView iv_regiset_cob;
    /**
     * Agreement checkbox state: 1 shows the checked image and 2 the unchecked one. checkRegister
     * refuses to submit while it is 2.
     */
    private int type = 1;
    private TextView cellphone_hint, idencode_hint, birth_hint, username_hint, password_hint, iv_idencode_btn;
    /**
     * Holds the selected spinner text until register overwrites it with the computed birth string.
     * Because the field is static, every instance of this activity shares it.
     */
    private static String age = "3";
    private TimeCount time;
    private TCaptchaDialog tCaptchaDialog;  // 防水墙验证相关

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_regiset;
    }

    @Override
    public void initView() {
        cellphone = findViewById(R.id.cellphone);
        idencode = findViewById(R.id.idencode);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        mSpinner = findViewById(R.id.sp_regiset);
        iv_regiset_cob = findViewById(R.id.iv_regiset_cob);
        cellphone_hint = findViewById(R.id.cellphone_hint);
        idencode_hint = findViewById(R.id.idencode_hint);
        birth_hint = findViewById(R.id.birth_hint);
        username_hint = findViewById(R.id.username_hint);
        password_hint = findViewById(R.id.password_hint);
        iv_idencode_btn = findViewById(R.id.iv_idencode_btn);

        iv_idencode_btn.setOnClickListener(this);

        mSpinner.setOnItemSelectedListener(this);

        iv_regiset_cob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips between the two states and swaps the image to match, so the image
                // and type always agree.
                if (type == 1) {
                    type = 2;
                    iv_regiset_cob.setImageResource(R.mipmap.iv_register_notcbxg);
                } else {
                    type = 1;
                    iv_regiset_cob.setImageResource(R.mipmap.iv_register_cbxg);
                }
            }
        });
    }

    @Override
    public void initData() {
        // Sixty-second total with a tick every second. It is only started from getIdencode's
        // success branch.
        time = new TimeCount(60000, 1000);

        //将可选内容与ArrayAdapter连接起来
        ArrayAdapter<String> spAdapter = new ArrayAdapter<>(this, R.layout.item_regiset_age, getDataSource());

        //设置下拉列表的风格
        spAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        //将adapter 添加到m_Spinner中
        mSpinner.setAdapter(spAdapter);

        // 默认选中最后一个
        mSpinner.setSelection(getDataSource().size() - 1, true);
    }


    /**
     * Builds a fresh list on every call: ages 3 to 14 as strings, followed by a prompt
     * placeholder, 13 items in all. Callers locate the placeholder as size() - 1, so it must stay
     * last.
     */
    public List<String> getDataSource() {
        List<String> spinnerList = new ArrayList<>();
        spinnerList.add("3");
        spinnerList.add("4");
        spinnerList.add("5");
        spinnerList.add("6");
        spinnerList.add("7");
        spinnerList.add("8");
        spinnerList.add("9");
        spinnerList.add("10");
        spinnerList.add("11");
        spinnerList.add("12");
        spinnerList.add("13");
        spinnerList.add("14");
        spinnerList.add("请选择孩子年龄");
        return spinnerList;
    }

    /**
     * Submit entry point. All validation and the network call happen in checkRegister.
     */
    public void JoinRoom(View view) {
        checkRegister();

    }

    public void checkRegister() {
        // Clearing every hint first leaves visible only the message of the first check that fails.
        cellphone_hint.setText("");
        idencode_hint.setText("");
        birth_hint.setText("");
        username_hint.setText("");
        password_hint.setText("");
        String pwd = password.getText().toString();
        String mobile = cellphone.getText().toString();
        if (StringUtil.isEmpty(mobile)) {
            cellphone_hint.setText("请输入手机号码");
        } else if (!RegularUtils.isMobile(mobile)) {
            cellphone_hint.setText("手机号码格式不正确");
        } else if (StringUtil.isEmpty(idencode.getText().toString())) {
            idencode_hint.setText("请输入验证码");
        } else if (idencode.getText().toString().length() < 4) {
            idencode_hint.setText("请输入验证码");
        } else if (age.equals("请选择孩子年龄")) {
            birth_hint.setText("请选择年龄");
        } else if (StringUtil.isEmpty(username.getText().toString())) {
            username_hint.setText("请输入孩子姓名");
        } else if (StringUtil.isEmpty(pwd)) {
            password_hint.setText("请输入密码");
        } else if (!RegularUtils.isPwd(pwd)) {
            password_hint.setText("请输入正确的密码");
        } else if (type == 2) {
            ToastUtils.showToast(RegisetActivity.this, "请先同意注册协议");
        } else if (StringUtil.containSpace(username.getText().toString())) {
            username_hint.setText("请输入正确姓名");
        } else {
            // 网络请求
            age = mSpinner.getSelectedItem().toString();
            // Age is re-read from the spinner just before sending, in case the listener has not
            // fired.
            register();
        }
    }

    /**
     * 注册用户
     */
    public void register() {
        // Nothing is sent and no progress is shown unless AsyncHttpUtil.getNewword returns true.
        if (AsyncHttpUtil.getNewword(this)) {
            showProgress();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
            Date date = new Date();
            String str = simpleDateFormat.format(date);
            int ages = Integer.parseInt(age);
            int year = Integer.parseInt(str);
            // Turns the age into a birth value: the current year minus the age, followed by "05".
            // With age 6 and year Y, birth becomes (Y-6) followed by 05. The result replaces the
            // shared age string.
            age = (year - ages) + "05";

            AsyncHttpClient client = AsyncHttpUtil.getintacehttps();
            RequestParams params = new RequestParams();
            params.put("cellphone", cellphone.getText().toString());
            params.put("idenCode", idencode.getText().toString());
            params.put("birth", age);
            params.put("password", password.getText().toString());
            params.put("source", "APP");
            params.put("userName", username.getText().toString());

            client.post(Urls.REGISTER, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // Progress is dismissed before parsing, so a JSONException from a missing
                        // key still closes the dialog.
                        dismissProgress();
                        int code = response.getInt("code");
                        response.getString("message");
                        String data = response.getString("data");
                        // On code 200 the server's data text is toasted and the login screen
                        // opens. finish() removes this screen from the back stack. Any other code
                        // only toasts the data.
                        if (code == 200) {
                            ToastUtils.showToast(RegisetActivity.this, data);
                            Intent intent = new Intent(RegisetActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtils.showToast(RegisetActivity.this, data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    dismissProgress();
                    // A server message is shown only when the body is JSON. Otherwise the failure
                    // just dismisses progress.
                    if (JSONUtil.isJson(responseString)) {
                        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(responseString);
                        ToastUtils.showToast(RegisetActivity.this, jsonObject.getString("message"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Routes the JSON-body failure into the string overload so both share one
                    // handler. A null body is passed on as null.
                    onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
                }
            });
        }
    }

    /**
     * Requests an SMS code for the entered phone. The ticket and randstr come from the captcha
     * result passed in by the dialog callback.
     */
    public void getIdencode(JSONObject captcha) {
        if (AsyncHttpUtil.getNewword(this)) {
            showProgress();
            AsyncHttpClient client = AsyncHttpUtil.getintacehttps();
            RequestParams params = new RequestParams();
            params.put("cellphone", cellphone.getText().toString());
            params.put("ticket", captcha.optString("ticket"));
            params.put("randstr", captcha.optString("randstr"));
            client.post(Urls.GETIDENCODE, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        dismissProgress();
                        int code = response.getInt("code");
                        response.getString("message");
                        String data = response.getString("data");
                        if (code == 200) {
                            ToastUtils.showToast(RegisetActivity.this, "获取成功");
                            // The countdown starts only when the server accepts the request, so a
                            // failed request leaves the button usable.
                            time.start();
                        } else {
                            ToastUtils.showToast(RegisetActivity.this, data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("emm", "error");
                    dismissProgress();
                    if (JSONUtil.isJson(responseString)) {
                        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(responseString);
                        ToastUtils.showToast(RegisetActivity.this, jsonObject.getString("message"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the code button is handled. Any other view falls through without effect.
        switch (v.getId()) {
            case R.id.iv_idencode_btn:
                cellphone_hint.setText("");
                // Trims the phone here, while checkRegister validates the untrimmed text.
                String mabile = cellphone.getText().toString().trim();
                if (StringUtil.isEmpty(mabile)) {
                    cellphone_hint.setText("手机号不能为空");
                } else if (!RegularUtils.isMobile(mabile)) {
                    cellphone_hint.setText("手机号格式不正确");
                } else {
                    // A new captcha dialog is built on each valid click. Its callback decides
                    // whether the code request is sent.
                    tCaptchaDialog = new TCaptchaDialog(RegisetActivity.this, "YOUR_CAPTCHA_APP_ID", new TCaptchaVerifyListener() {
                        @Override
                        public void onVerifyCallback(JSONObject jsonObject) {
                            try {
                                int ret = jsonObject.getInt("ret");
                                // ret 0 triggers the code request and -1001 shows a reload prompt.
                                // Every other value is ignored.
                                switch (ret) {
                                    case 0:
                                        // 验证成功
                                        getIdencode(jsonObject);
                                        break;
                                    case -1001:
                                        Toast.makeText(RegisetActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
                    tCaptchaDialog.show();
                }
                break;
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String item = mSpinner.getItemAtPosition(position).toString();
        //判断是否是最后一项
        if (position == getDataSource().size() - 1) {
            TextView textView = ((TextView) view);
            textView.setTextColor(getResources().getColor(R.color.registerfonthind));
        }
        age = item;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Countdown bound to the code button. It disables the button while ticking and restores it
     * when finished.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            iv_idencode_btn.setEnabled(true);
            iv_idencode_btn.setBackgroundResource(R.drawable.verificationcode);
            iv_idencode_btn.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            iv_idencode_btn.setEnabled(false);
            iv_idencode_btn.setBackgroundResource(R.drawable.verificationcode_grey);
            // Shows whole seconds left. For example, 59400 ms remaining displays "59s后重试".
            iv_idencode_btn.setText(millisUntilFinished / 1000 + "s后重试");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from updating the button after the activity is
        // destroyed.
        time.cancel();
    }

    public void RegisterFinish(View view) {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public void User(View view) {
        // The "type" extra selects the page: "1" opens the user agreement, and Protocol passes "2"
        // for the privacy policy.
        Intent intent = new Intent(this, RegisetprotocolActivity.class);
        intent.putExtra("type", "1");
        startActivity(intent);
    }

    public void Protocol(View view) {
        Intent intent = new Intent(this, RegisetprotocolActivity.class);
        intent.putExtra("type", "2");
        startActivity(intent);
    }
}
