/*
 * Takes the child's name on the last registration step, then either updates the profile or logs
 * in, and ends in MainActivity. Text changes limit the name to 10 trimmed characters and switch
 * the confirm button's look, and a soft keyboard listener slides the confirm button up and back
 * down. Confirm calls saveData with the name. Skip reads the "login_age" value written by
 * AgeSelectedActivity and calls login when it is 0, or saveData without the name otherwise. Both
 * paths end in queryUserInfo, which stores the fetched user, marks the session as logged in, opens
 * MainActivity and closes this screen.
 */
package com.solrolin.plus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.tools.AnimationUtil;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.SoftKeyBoardListener;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 用于注册时输入名字
 */

public class InputNameActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private Context context;
    private LinearLayout llyt_back;//返回键
    private EditText edt_name;//宝贝名字输入框
    private Button btn_confirm;//完成按钮
    private TextView tv_ignore;//跳过
    private LinearLayout llyt_view;//上半部分点击区域
    private View view_line;//线
    private LinearLayout llyt_content_new;//pad 修改内容区域大小

    @Override
    public int intiLayout() {
        // Tablets get the landscape layout; the panel sizing in initView and the keyboard offset
        // in getInPutHight use the same tablet check.
        return Tools.isPad(this) ? R.layout.activity_input_name_land : R.layout.activity_input_name;
    }

    @Override
    public void initView() {
        edt_name = findViewById(R.id.edt_name);
        btn_confirm = findViewById(R.id.btn_confirm);
        tv_ignore = findViewById(R.id.tv_ignore);
        llyt_back = findViewById(R.id.llyt_back);
        view_line = findViewById(R.id.view_line);
        llyt_view = findViewById(R.id.llyt_view);
        edt_name.addTextChangedListener(this);
        btn_confirm.setOnClickListener(this);
        tv_ignore.setOnClickListener(this);
        llyt_back.setOnClickListener(this);
        llyt_view.setOnClickListener(this);
        // Clicks on the field itself are handled in onClick, so focus and the keyboard can come
        // back after keyBoardHide has turned focusability off.
        edt_name.setOnClickListener(this);

        //pad端设置大小
        if (Tools.isPad(this)) {
            llyt_content_new = findViewById(R.id.llyt_content_new);
            // On tablets the panel is sized to 72.4% of the screen width and 71% of its height;
            // the cast assumes the panel's parent is a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llyt_content_new.getLayoutParams();
            layoutParams.width = (int) (ScreenScale.getScreenWidth() * 0.724);
            layoutParams.height = (int) (ScreenScale.getScreenHeight() * 0.71);
            llyt_content_new.setLayoutParams(layoutParams);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void initData() {
        context = this;

        // The keyboard listener is registered before the delayed keyboard request, so the first
        // time the keyboard shows, the button already moves.
        getInPutHight();
        //弹出输入法
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted 300 ms later on a Handler, so the keyboard request runs after initData
                // has returned.
                KeyBoardUtil.showInput(context, edt_name);

            }
        }, 300);
    }

    @Override
    public void beforeTextChanged(final CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed length decides the button's look: any text other than spaces shows the enabled
        // look, and blank text shows the disabled one.
        if (s != null && s.toString().trim().length() > 0) {
            btn_confirm.setTextColor(getColor(R.color.white));
            btn_confirm.setBackground(getDrawable(R.drawable.bg_register_selected));
            // Past 10 trimmed characters, the text is cut to its first 10. setText calls this
            // method again with 10 characters, which skips this branch, so it does not loop. For
            // example, typing an 11th letter keeps the first 10 and puts the cursor after them.
            if (s != null && s.toString().trim().length() > 10) {
                ToastUtils.showToast(context, "最多可输入10个字符哦");
                edt_name.setText(s.toString().trim().substring(0, 10));
                edt_name.setSelection(10);
            }
        } else {
            btn_confirm.setTextColor(getColor(R.color.color_cccccc));
            btn_confirm.setBackground(getDrawable(R.drawable.bg_register_unselected));
        }
    }


    /**
     * 当输入框点击时回调的监听
     * 实现按钮的上移动画
     */
    private void getInPutHight() {
        SoftKeyBoardListener.setListener(
                InputNameActivity.this,
                new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                    @Override
                    public void keyBoardShow(int height) {
                        // On tablets the button rises by the keyboard height minus (14.5% of the
                        // screen height + 30 dp). For example, a 1000 px tall screen at density 1
                        // with a 400 px keyboard gives 400 - (145 + 30) = 225 px. On phones it
                        // rises by the full keyboard height.
                        if (Tools.isPad(context)) {
                            //判断 pad 端
                            int hightnew = (int) (ScreenScale.getScreenHeight() * 0.145) + KeyBoardUtil.dp2px(InputNameActivity.this, 30);
                            AnimationUtil.getInstance().rolemoveUpView(btn_confirm, height - hightnew);
                        } else {
                            AnimationUtil.getInstance().rolemoveUpView(btn_confirm, height);
                        }
                        view_line.setBackgroundResource(R.color.color_dbdbdbf);

                    }

                    @Override
                    public void keyBoardHide(int height) {
                        AnimationUtil.getInstance().roleBackView(btn_confirm);
                        // Focusability is turned off when the keyboard hides, so the field's click
                        // case has to turn it back on before it asks for focus.
                        edt_name.setFocusable(false);
                        view_line.setBackgroundResource(R.color.color_efefef);

                    }
                });

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm://完成按钮
                // Names that are blank or only spaces are refused before any request is made.
                if (edt_name.getText() == null
                        || StringUtil.isEmpty(edt_name.getText().toString().trim())) {
                    ToastUtils.showToast(context, "请输入宝贝的名字");
                } else {
                    saveData(true);
                }
                break;

            case R.id.llyt_back:
                finish();
                break;

            case R.id.llyt_view:
                KeyBoardUtil.hideInputMethod(context);
                break;

            case R.id.tv_ignore://跳过
                // A 0 means the age step was skipped or never stored, and then the user is logged
                // in directly; otherwise saveData sends only the age.
                if (SharePreferenceUtil.getInt(context, "login_age", 0) == 0) {
                    login();
                } else {
                    saveData(false);
                }
                break;

            case R.id.edt_name:
                // Both focus flags are restored because keyBoardHide turned focusability off.
                edt_name.setFocusable(true);
                edt_name.setFocusableInTouchMode(true);
                edt_name.requestFocus();
                KeyBoardUtil.showInput(context, edt_name);
                break;
        }
    }

    /**
     * 注册时保存数据
     */
    private void saveData(boolean isSaveName) {
        try {
            String name = edt_name.getText().toString().trim();
            // Read from the same "login_age" preference that AgeSelectedActivity writes; 0 means
            // no age.
            String age = SharePreferenceUtil.getInt(context, "login_age", 0) + "";
            String birth = "";
            SimpleDateFormat simpleDateFormat;
            simpleDateFormat = new SimpleDateFormat("yyyy");
            Date date = new Date();
            String year = simpleDateFormat.format(date);
            int ageValue = Integer.parseInt(age);
            int yearValue = Integer.parseInt(year);
            // The subtraction runs before the strings are joined, so birth is the current year
            // minus the age followed by "05". For example, age 5 in year Y gives the digits of Y -
            // 5 followed by 05.
            birth = yearValue - ageValue + "" + "05";

            RequestParams param = new RequestParams();
            param.setUseJsonStreamer(true);
            // The "id" value that login saves after a successful login is sent here as userId.
            param.put("userId", SpUtils.getParam("id", ""));

            // The name goes out only on the confirm path and only when it is not blank; birth goes
            // out only when an age other than 0 was stored.
            if (isSaveName && !StringUtil.isEmpty(name)) {
                param.put("userName", name);
            }
            if (ageValue != 0) {
                param.put("birth", birth);
            }

            AsyncHttpClient asyncHttpClient = AsyncHttpUtil.getintacehttps();
            // The params are posted as a JSON body. A reply code of 200 leads to queryUserInfo,
            // and any other code or a failure leaves the user on this screen.
            asyncHttpClient.post(this, Urls.UPDATE_USERINFO, null, param, "application/json", new HttpCallBack<RoomObjectBean<String>>() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, RoomObjectBean<String> response) {
                    if (response.getCode() == 200) {
                        queryUserInfo();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, RoomObjectBean<String> errorResponse) {
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                }
            });
        } catch (Exception e) {
            // If an exception is thrown while the request is being built, it is printed and the
            // request is never sent.
            e.printStackTrace();
        }

    }


    /**
     * 注册进来的 重新拉一次信息
     */
    public void queryUserInfo() {
        // On code 200 the fetched user is saved, the session is marked logged in, and the user is
        // passed to MainActivity as an extra before this screen closes; any other code shows the
        // server's message.
        AsyncHttpUtil.queryUserInfo(new HttpCallBack<RoomObjectBean<UserBean>>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, RoomObjectBean<UserBean> response) {
                int code = response.getCode();
                String message = response.getMessage();

                if (code == 200) {
                    SharePreferenceUtil.putBoolean(context, "agree", true);

                    dismissProgress();
                    SpUtils.setUserData(response.getData());
                    SpUtils.SetLogin(true);
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("UserBean", response.getData());
                    startActivity(intent);
                    finish();
                } else {
                    dismissProgress();
                    ToastUtils.showToast(context, message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, RoomObjectBean<UserBean> errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }
        });
    }


    /**
     * 请求登录
     */
    public void login() {

        // The whole login request runs only when getNewword returns true; otherwise this method
        // does nothing.
        boolean isNewword = AsyncHttpUtil.getNewword(this);
        if (isNewword) {

            Date date = null;
            try {
                // Parsed to give the cookie below its expiry; if parsing fails, date stays null.
                String times = "2100-01-01";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                date = sdf.parse(times);
                System.out.println(date + "sam");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The progress dialog is shown only while the activity is not finishing; both
            // callbacks of the login request dismiss it.
            if (!isFinishing()) {
                showProgress();
            }
            final RequestParams params = new RequestParams();
            params.put("cellphone", SharePreferenceUtil.getString(this, "login_phone", ""));
            // The stored code is sent as the text that was typed, leading zeros included.
            params.put("idenCode", SharePreferenceUtil.getString(this, "login_code", ""));// 验证码

            AsyncHttpClient asyncHttpClient = AsyncHttpUtil.getintacehttps();

            /*********修改cookie域名*****/
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            // The persistent store is cleared and given one cookie that covers every path and is
            // not limited to secure connections. The store is then set on the client, so the
            // cookie goes out with the login request.
            myCookieStore.clear();
            BasicClientCookie newCookie = new BasicClientCookie("session_test", "OK");
            newCookie.setPath("/"); //设置路径信息
            newCookie.setDomain("test.app.example"); //设置生成域名
            newCookie.setSecure(false);
            newCookie.setExpiryDate(date);//设置cookie的有效期
            newCookie.getName(); //得到cookie的名字
            newCookie.getValue();
            myCookieStore.addCookie(newCookie);
            asyncHttpClient.setCookieStore(myCookieStore);

            // Reads the store back from the client's HTTP context and prints each cookie's name
            // and value to standard output, or a note if no store is found.
            CookieStore cookies = (CookieStore) asyncHttpClient.getHttpContext().
                    getAttribute("http.cookie-store");
            if (cookies != null) {
                List<Cookie> cs1 = cookies.getCookies();
                for (Cookie c : cs1) {
                    String name = c.getName();
                    String value = c.getValue();
                    System.out.println("main after ~~" + name + value);
                }
            } else {
                System.out.println("main  after~~" + "cookies is null");
            }

            asyncHttpClient.post(Urls.LOGIN, params, new HttpCallBack<RoomObjectBean<UserBean>>() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, RoomObjectBean<UserBean> response) {
                    try {
                        dismissProgress();
                        int code = response.getCode();
                        String message = response.getMessage();

                        if (code == 200) {
                            // The id saved here is what saveData later sends as userId. The
                            // student number and token are saved before queryUserInfo loads the
                            // full profile.
                            SpUtils.setParam("id", String.valueOf(response.getData().getId()));
                            SpUtils.setStudentNo(response.getData().getStudentNo());
                            SpUtils.setLoginToken(response.getData().getLoginToken());
                            queryUserInfo();
                        } else {
                            ToastUtils.showToast(context, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, RoomObjectBean<UserBean> errorResponse) {
                    dismissProgress();
                    try {
                        // The failure body is shown only when it parses as JSON with a non-empty
                        // message. A body that is not JSON gets a generic network error toast, and
                        // JSON without a message shows nothing.
                        if (JSONUtil.isJson(rawJsonData)) {
                            JSONObject object = JSONObject.parseObject(rawJsonData);
                            if (!TextUtils.isEmpty(object.getString("message"))) {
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

    /***
     * 验证码失效的提示框
     */
    private void showCodeExpiredDialog(String content) {
        // Shows the given text in a dialog whose confirm callback does nothing.
        MyDialog.show(this, content, false, new MyDialog.OnConfirmListener() {
            @Override
            public void onConfirmClick() {
            }
        });
    }
}
