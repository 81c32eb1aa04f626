/*
 * Takes the SMS verification code typed after a phone number, then logs in or registers depending
 * on the "exist" flag from the Intent or from the latest resend response. initData reads the
 * phone, exist and codeVer extras and starts a 60-second resend countdown. When the code view is
 * full, the code is saved under "login_code" and, half a second later, login() or register() posts
 * it with the phone stored under "login_phone". A successful login runs queryUserInfo, which
 * stores the user and opens MainActivity; a successful registration opens AgeSelectedActivity. The
 * back key and the back row both go through a confirm dialog.
 */
package com.solrolin.plus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.Tools;
import com.solrolin.plus.R;
import com.solrolin.plus.api.Urls;
import com.solrolin.plus.base.BaseActivity;
import com.solrolin.plus.base.HttpCallBack;
import com.solrolin.plus.model.RoomObjectBean;
import com.solrolin.plus.model.UserBean;
import com.solrolin.plus.util.AsyncHttpUtil;
import com.solrolin.plus.util.JSONUtil;
import com.solrolin.plus.util.SharePreferenceUtil;
import com.solrolin.plus.util.SpUtils;
import com.solrolin.plus.util.StringUtil;
import com.solrolin.plus.util.ToastUtils;
import com.solrolin.plus.view.MyDialog;
import com.solrolin.plus.view.VerificationCodeView;
import com.longsh.optionframelibrary.OptionMaterialDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：输入验证码登录或注册的界面
 */
public class InputPwdActicity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private LinearLayout llyt_back;
    private VerificationCodeView verificationcodeview;
    private LinearLayout llyt_content;
    private LinearLayout llyt_click;
    private TextView tv_desc;
    private TextView tv_get_code;
    private TextView tv_get_code_desc;
    private String phone;
    /**
     * Starts empty, so onComplete calls register() until initData or a resend response sets it;
     * initData may set it to null when the extra is missing, and the null check in onComplete also
     * sends that case to register().
     */
    private String exist = "";
    /**
     * Filled from the "codeVer" extra and from the "code" field of a resend response's data
     * object.
     */
    private String codeVer = "";
    /**
     * Created once in initCountDownTimer, restarted by a successful resend and by the expired-code
     * dialog, then cancelled and nulled in onDestroy.
     */
    private CountDownTimer countDownTimer;

    @Override
    public int intiLayout() {
        // The same isPad check decides whether initView resizes the card and the code boxes.
        return Tools.isPad(this) ? R.layout.activity_input_pwd_land : R.layout.activity_input_pwd;
    }

    @Override
    public void initView() {
        this.context = this;
        verificationcodeview = findViewById(R.id.verificationcodeview);
        llyt_back = findViewById(R.id.llyt_back);
        tv_desc = findViewById(R.id.tv_desc);
        tv_get_code = findViewById(R.id.tv_get_code);
        tv_get_code_desc = findViewById(R.id.tv_get_code_desc);
        llyt_click = findViewById(R.id.llyt_click);
        llyt_back.setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
        llyt_click.setOnClickListener(this);
        llyt_content = findViewById(R.id.llyt_content);
        llyt_content.setOnClickListener(this);
        // On pads the card takes 72.4% of screen width and 71% of height, and the code boxes take
        // half the width; a 2000 px wide screen gives a 1448 px card and 1000 px of boxes, with
        // the int casts truncating any fraction.
        if (Tools.isPad(this)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llyt_content.getLayoutParams();
            layoutParams.width = (int) (ScreenScale.getScreenWidth() * 0.724);
            layoutParams.height = (int) (ScreenScale.getScreenHeight() * 0.710);
            llyt_content.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) verificationcodeview.getLayoutParams();
            layoutParams1.width = (int) (ScreenScale.getScreenWidth() * 0.5);//数字框所占区域的宽度

            verificationcodeview.setLayoutParams(layoutParams1);
        }
        verificationcodeview.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onTextChange(View view, String content) {
            }

            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onComplete(View view, final String content) {
                // The 500 ms delay is posted on a Handler bound to the looper of the thread
                // running this callback, so login or register starts shortly after the last digit
                // is entered.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The code is written to preferences first because login() and register()
                        // read it back from "login_code" instead of taking it as a parameter.
                        SharePreferenceUtil.putString(context, "login_code", content);
                        // Only the exact string "true" leads to login; null, empty or any other
                        // value leads to registration.
                        if (exist != null && exist.equals("true")) {
                            login();
                        } else {
                            register();
                        }


                    }
                }, 500);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for dark status-bar icons and lays the content out behind the status bar, only
            // from API 23, where the light status bar flag exists.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void initData() {
        // getStringExtra returns null for a missing extra; a null phone makes the resend click do
        // nothing because of the empty check in onClick.
        phone = getIntent().getStringExtra("phone");
        exist = getIntent().getStringExtra("exist");
        codeVer = getIntent().getStringExtra("codeVer");
        tv_desc.setText(getString(R.string.input_code_desc)+phone);
        // Starting the countdown here keeps the resend button hidden for the first 60 seconds on
        // the screen.
        initCountDownTimer();
    }

    private void initCountDownTimer() {
        // Runs for 60,000 ms with 1,000 ms ticks; a tick at 59,000 ms left shows "59" followed by
        // the get_code_again text, because integer division drops the remainder.
        countDownTimer = new CountDownTimer(1000*60,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_get_code_desc.setVisibility(View.VISIBLE);
                tv_get_code.setVisibility(View.GONE);
                tv_get_code_desc.setText(millisUntilFinished/1000+getString(R.string.get_code_again));
            }

            @Override
            public void onFinish() {
                // When the countdown ends the resend button comes back and the countdown text is
                // hidden.
                tv_get_code.setVisibility(View.VISIBLE);
                tv_get_code_desc.setVisibility(View.GONE);
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llyt_back:
            showBackDialog();
                break;
            case R.id.llyt_click:
                // Taps on the outer area or the card only close the soft keyboard.
                KeyBoardUtil.hideInputMethod(context);
                break;
            case R.id.llyt_content:
                KeyBoardUtil.hideInputMethod(context);
                break;
            case R.id.tv_get_code:
                if (!StringUtil.isEmpty(phone)) {
                    getIdencode(phone);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity closes only through the dialog's
        // confirm button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBackDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showBackDialog(){
        // The confirm button dismisses the dialog and finishes the activity, cancel only
        // dismisses, and a touch outside also closes it; the text sizes and colour are set after
        // show().
        OptionMaterialDialog mMaterialDialog = new OptionMaterialDialog(context);
        mMaterialDialog.setTitle("确定返回？").setMessage("点击“返回”将中断登录")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        finish();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        }).setCanceledOnTouchOutside(true).show();
        mMaterialDialog.setTitleTextSize(20);
        mMaterialDialog.setMessageTextSize(16);
        mMaterialDialog.setMessageTextColor(R.color.color_89000000);
        mMaterialDialog.setPositiveButtonTextSize(14);
        mMaterialDialog.setNegativeButtonTextSize(14);
    }

    public void getIdencode(String phone) {


        // The request is sent only when AsyncHttpUtil.getNewword returns true; otherwise nothing
        // happens and no progress is shown.
        if (AsyncHttpUtil.getNewword(this)) {
            showProgress();
            final AsyncHttpClient client = AsyncHttpUtil.getintacehttps();

            RequestParams params = new RequestParams();
            params.put("cellphone", phone);
            client.post(Urls.GETIDENCODE, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        dismissProgress();
                        int code = response.getInt("code");
                        String message = response.getString("message");
                        // getString("data") throws JSONException when the field is missing, which
                        // skips the rest and lands in the catch after the progress has already
                        // been dismissed.
                        String data = response.getString("data");
                        // exist and codeVer are refreshed only when data is a JSON object; when
                        // data is a plain string they keep their earlier values.
                        if(response.optJSONObject("data") != null){
                            exist = response.optJSONObject("data").getString("exist");

                            codeVer = response.optJSONObject("data").getString("code");

                        }

                        // A 200 reply restarts the 60-second countdown; any other code shows the
                        // data string as a toast.
                        if (code == 200) {
                            ToastUtils.showToast(context, "获取成功");
                            if (countDownTimer != null) {
                                countDownTimer.start();
                            }

                        } else {
                            ToastUtils.showToast(context, data);
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("emm", "error");
                    dismissProgress();

                    // The error body is shown only when it parses as JSON; otherwise the failure
                    // just dismisses the progress.
                    if (JSONUtil.isJson(responseString)) {
                        com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(responseString);
                        ToastUtils.showToast(context, object.getString("message"));
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // The JSON error overload passes the body on as a string so both failure paths
                    // share one handler.
                    onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
                }

            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from touching views after destroy, and nulling makes the null
        // check in getIdencode skip the timer.
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void login() {

        if (AsyncHttpUtil.getNewword(this)) {

            // The fixed date 2100-01-01 becomes the cookie's expiry; if parsing fails, date stays
            // null and the cookie gets a null expiry.
            Date date = null;
            try {
                String times = "2100-01-01";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                date = sdf.parse(times);
                System.out.println(date + "tester");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Skips showing progress when the activity is already finishing.
            if (!isFinishing()) {
                showProgress();
            }
            RequestParams params = new RequestParams();
            // The phone comes from the "login_phone" preference, not from the phone extra held in
            // the field.
            params.put("cellphone", SharePreferenceUtil.getString(context, "login_phone", ""));
            params.put("idenCode", SharePreferenceUtil.getString(context, "login_code", ""));
            AsyncHttpClient asyncHttpUtil = AsyncHttpUtil.getintacehttps();

            // The persistent cookie store is cleared and seeded with a single "session_test"
            // cookie (path "/", not secure) before it is attached to the client that sends the
            // login request.
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            myCookieStore.clear();

            BasicClientCookie newCookie = new BasicClientCookie("session_test", "OK");

            newCookie.setPath("/");
            newCookie.setDomain("test.app.example");
            newCookie.setSecure(false);
            newCookie.setExpiryDate(date);
            newCookie.getName();
            newCookie.getValue();
            myCookieStore.addCookie(newCookie);
            asyncHttpUtil.setCookieStore(myCookieStore);

            // Reads back the client's "http.cookie-store" context attribute only to print the
            // cookies it holds.
            CookieStore cookies = (CookieStore) asyncHttpUtil.getHttpContext().getAttribute("http.cookie-store");
            if (cookies != null) {
                for (Cookie c : cookies.getCookies()) {
                    System.out.println("main after ~~" + c.getName() + c.getValue());
                }
            } else {
                System.out.println("main  after~~cookies is null");
            }

            asyncHttpUtil.post(Urls.LOGIN, params, new HttpCallBack<RoomObjectBean<UserBean>>() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, RoomObjectBean<UserBean> response) {
                    try {

                        dismissProgress();

                        int code = response.getCode();
                        Log.e("11111111", "" + code);
                        String message = response.getMessage();

                        // The id, student number and login token are saved before queryUserInfo,
                        // which finishes the login.
                        if (code == 200) {//登录成功
                                    SpUtils.setParam("id", String.valueOf(response.getData().getId()));
                                    SpUtils.setStudentNo(response.getData().getStudentNo());
                                    SpUtils.setLoginToken(response.getData().getLoginToken());
                                    queryUserInfo();

                        } else if (code == 50011) {//验证错误多次
                            showCodeExpiredDialog("验证码错误多次，请重新获取");
                        } else if (code == 50012) {//验证码过期，请重新获取
                            showCodeExpiredDialog("验证码已过期，请重新获取");
                        }else {
                            ToastUtils.showToast(context, message);
                            verificationcodeview.setEmpty();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, RoomObjectBean<UserBean> errorResponse) {

                    dismissProgress();
                    try {
                        // A JSON body is shown only when its "message" is not empty; a body that
                        // is not JSON shows a generic network error instead.
                        if (JSONUtil.isJson(rawJsonData)) {
                            com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(rawJsonData);
                            if(!TextUtils.isEmpty(object.getString("message"))){
                                ToastUtils.showToast(context, object.getString("message"));
                            }
                        } else {
                            ToastUtils.showToast(context, "网络错误");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void showCodeExpiredDialog(String content) {
        MyDialog.getInstance();
        // On confirm, cancel() followed by start() resets the countdown to the full 60 seconds and
        // the boxes are cleared before a new code is requested; a successful resend then restarts
        // the countdown again.
        MyDialog.show(InputPwdActicity.this, content, false, new MyDialog.OnConfirmListener() {
            @Override
            public void onConfirmClick() {
                countDownTimer.cancel();
                countDownTimer.start();
                verificationcodeview.setEmpty();

                if (!StringUtil.isEmpty(phone)) {
                    getIdencode(phone);
                }
            }
        });
    }

    /**
     * Called after a successful login to fetch the full user record before going to the main
     * screen.
     */
    public void queryUserInfo() {

        AsyncHttpUtil.queryUserInfo(new HttpCallBack<RoomObjectBean<UserBean>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, RoomObjectBean<UserBean> response) {
                int code = response.getCode();
                String message = response.getMessage();
                // On 200 it marks "agree" as true, stores the user data and the logged-in flag,
                // opens MainActivity with the UserBean extra, and finishes this screen.
                if (code == 200) {
                    SharePreferenceUtil.putBoolean(context, "agree", true);

                    dismissProgress();
                    SpUtils.setUserData(response.getData());
                    SpUtils.SetLogin(true);
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("UserBean", response.getData());
                    startActivity(intent);
                    finish();
                    ToastUtils.showToast(context, "登录成功");
                } else {
                    dismissProgress();

                    ToastUtils.showToast(context, message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, RoomObjectBean<UserBean> errorResponse) {
                // Failure is left to HttpCallBack's own handling; nothing here dismisses the
                // progress.
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }
        });
    }

    /**
     * Registers the phone with the saved code, an empty password and source "APP".
     */
    public void register() {

        if (AsyncHttpUtil.getNewword(this)) {
            showProgress();

            final AsyncHttpClient client = AsyncHttpUtil.getintacehttps();

            RequestParams params = new RequestParams();
            params.put("cellphone", SharePreferenceUtil.getString(context, "login_phone", ""));
            params.put("idenCode", SharePreferenceUtil.getString(context, "login_code", ""));
            params.put("password", "");
            params.put("source", "APP");
            client.post(Urls.REGISTER, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        dismissProgress();
                        int code = response.getInt("code");
                        String message = response.getString("message");
                        // As in getIdencode, a missing "data" field throws JSONException into the
                        // catch.
                        String data = response.getString("data");

                        if (code == 200) {
                            // On 200 the data string is stored as the user id and
                            // AgeSelectedActivity is opened, while this activity stays on the back
                            // stack.
                            SpUtils.setParam("id",data);
                            Intent intent = new Intent(context, AgeSelectedActivity.class);
                            startActivity(intent);
                        }else if (code == 50011) {//验证错误多次
                            showCodeExpiredDialog("验证码错误多次，请重新获取");
                        } else if (code == 50012) {//验证码过期，请重新获取
                            showCodeExpiredDialog("验证码已过期，请重新获取");
                        }else {
                            ToastUtils.showToast(context, data);
                            verificationcodeview.setEmpty();
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    dismissProgress();

                    // As with the resend request, only a JSON error body is shown as a toast.
                    if (JSONUtil.isJson(responseString)) {
                        com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(responseString);
                        ToastUtils.showToast(context, object.getString("message"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
                }

            });
        }
    }


}
