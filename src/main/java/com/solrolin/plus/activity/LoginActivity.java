/*
 * Runs the login screen: it validates a phone number and password, posts them to the login
 * endpoint, then fetches the user profile before opening the main screen. An image captcha is
 * fetched at start and on tap, but it is only required and sent once `isFlage` is set from the
 * server's reported count. On creation it also builds a clickable agreement line, shows the
 * agreement dialog until the "agree" preference is stored, and checks for an app update. Accepting
 * the update asks for storage permissions, and `onRequestPermissionsResult` starts the download
 * only when every requested permission is granted.
 */
package com.solrolin.plus.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalnotra.interfaces.CheckForUpdateCallBack;
import com.zalnotra.room.RoomClient;
import com.solrolin.plus.R;
import com.solrolin.plus.api.Urls;
import com.solrolin.plus.base.BaseActivity;
import com.solrolin.plus.base.HttpCallBack;
import com.solrolin.plus.fragment.ServiceAgreementDialogFragment;
import com.solrolin.plus.model.RoomObjectBean;
import com.solrolin.plus.model.UserBean;
import com.solrolin.plus.util.AsyncHttpUtil;
import com.solrolin.plus.util.GetSystenLanguageUtil;
import com.solrolin.plus.util.JSONUtil;
import com.solrolin.plus.util.RegularUtils;
import com.solrolin.plus.util.SharePreferenceUtil;
import com.solrolin.plus.util.SpUtils;
import com.solrolin.plus.util.StringUtil;
import com.solrolin.plus.util.ToastUtils;
import com.longsh.optionframelibrary.OptionMaterialDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText cellphone;
    private EditText password;
    private EditText ed_login_yzm;

    private TextView cellphone_hint;
    private TextView password_hint;
    private TextView tv_yzm_hint;
    private ImageView iv_login_btn;
    private ImageView iv_login_yzm;
    private LinearLayout llyzm;
    /**
     * Starts false and becomes true in the login callback once the returned count reaches 3. From
     * then on `checkRegister` demands captcha text and `login` adds the "code" parameter. Nothing
     * in this activity sets it back to false.
     */
    private boolean isFlage = false;
    private TextView loginServiceTv;
    /**
     * Passed to `requestPermissions` in `loginrequestPermissions`. It is matched in
     * `onRequestPermissionsResult`, where any other request code is ignored.
     */
    private final int REQUEST_CODED = 1;

    /**
     * Created lazily in `initService`, and only when the "agree" preference is still false, so it
     * stays null for users who already agreed.
     */
    private ServiceAgreementDialogFragment serviceAgreementDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The update check runs asynchronously; its dialog appears only if the callback reports a
        // nonzero code.
        checkForUpdates();
        // `initService` writes into `loginServiceTv`, so the view lookups in `initView` must
        // already have run when this line executes.
        initService();
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {

        cellphone = findViewById(R.id.cellphone);
        password = findViewById(R.id.password);
        ed_login_yzm = findViewById(R.id.et_login_yzm);
        cellphone_hint = findViewById(R.id.cellphone_hint);
        password_hint = findViewById(R.id.password_hint);
        tv_yzm_hint = findViewById(R.id.login_yzm_hint);
        iv_login_btn = findViewById(R.id.iv_login_btn);
        iv_login_yzm = findViewById(R.id.iv_login_yzm);

        llyzm = findViewById(R.id.ll_yzm);
        loginServiceTv = findViewById(R.id.login_service_tv);

        iv_login_btn.setOnClickListener(this);
        iv_login_yzm.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Loads the captcha image up front, so it is already on screen if the server later makes
        // the captcha required.
        downImage();
    }

    private void initService() {

        // The span offsets below are fixed character positions in this string resource. If the
        // text of `login_service` changes in any language, these numbers must change with it.
        SpannableString spannableString = new SpannableString(getString(R.string.login_service));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisetprotocolActivity.class);
                intent.putExtra("type","1");
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                //设置是否有下划线编辑
                ds.setUnderlineText(false);
            }
        };

        // Non-Chinese locales use the longer English-style layout, so the first link covers
        // characters 27 to 42 (15 characters). Both zh-CN and zh-TW use the 9 to 16 range in the
        // else branch.
        if (!"zh-CN".equals(GetSystenLanguageUtil.getSysytemLanguage(this)) && !"zh-TW".equals(GetSystenLanguageUtil.getSysytemLanguage(this))){
            // `SPAN_EXCLUSIVE_INCLUSIVE` makes text inserted at the end of the range join the
            // span, but text inserted at its start does not. The click span and the colour span
            // share one range, so the whole link area is tinted.
            spannableString.setSpan(clickableSpan, 27, 42, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this,R.color.color_3ca8d9));
            spannableString.setSpan(colorSpan,27 , 42, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }else {
            // For Chinese locales the first link is the 7 characters at offsets 9 to 15 (end 16 is
            // exclusive).
            spannableString.setSpan(clickableSpan, 9, 16, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this,R.color.color_3ca8d9));
            spannableString.setSpan(colorSpan,9 , 16, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // The second link opens the same protocol screen with type "2" instead of "1", so one
        // activity serves both documents.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisetprotocolActivity.class);
                intent.putExtra("type","2");
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                //设置是否有下划线编辑
                ds.setUnderlineText(false);
            }
        };
        // The second link spans 46 to 61 in non-Chinese text and 18 to 23 in Chinese text. The
        // language is looked up again here rather than reused from the first check.
        if (!"zh-CN".equals(GetSystenLanguageUtil.getSysytemLanguage(this)) && !"zh-TW".equals(GetSystenLanguageUtil.getSysytemLanguage(this))){
            spannableString.setSpan(clickableSpan2, 46, 61, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(this,R.color.color_3ca8d9));
            spannableString.setSpan(colorSpan2,46 , 61, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }else {
            spannableString.setSpan(clickableSpan2, 18, 23, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(this,R.color.color_3ca8d9));
            spannableString.setSpan(colorSpan2,18 , 23, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        //给协议文字赋值
        loginServiceTv.setText(spannableString);
        //设置高亮文字可点击
        loginServiceTv.setMovementMethod(LinkMovementMethod.getInstance());

        // The dialog reappears on every creation until "agree" is true. In this activity that flag
        // is written only after a successful profile fetch in `queryUserInfo`.
        if (!SharePreferenceUtil.getBoolean(this, "agree", false)) {
            if (serviceAgreementDialogFragment == null) {
                serviceAgreementDialogFragment = new ServiceAgreementDialogFragment();
            }
            serviceAgreementDialogFragment.show(getFragmentManager(), "serviceAgreementDialogFragment");
        }

    }

    /**
     * 校验输入并登录
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void checkRegister() {
        // Clears all three hints first, so only the error from this attempt is visible.
        cellphone_hint.setText("");
        password_hint.setText("");
        tv_yzm_hint.setText("");

        String mobile = cellphone.getText().toString().trim();
        // Checks run in order and stop at the first failure. For example, an empty phone with an
        // empty password shows only the account hint.
        if (StringUtil.isEmpty(mobile)) {
            cellphone_hint.setText("请输入账号");
        } else if (!RegularUtils.isMobile(mobile)) {
            cellphone_hint.setText("手机号格式不正确");
        } else if (StringUtil.isEmpty(password.getText().toString().trim())) {
            password_hint.setText("请输入密码");
        } else {
            // The captcha field is validated only after the server has flagged this user;
            // otherwise its content is ignored.
            if (isFlage) {
                if (StringUtil.isEmpty(ed_login_yzm.getText().toString().trim())) {
                    tv_yzm_hint.setText("请输入验证码");
                } else { //提交成功
                    login();
                }
            } else {
                login();
            }
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void login() {
        // When this check returns false, no request is sent and no progress indicator is shown.
        if (!AsyncHttpUtil.getNewword(this)) {
            return;
        }
        // Stays null if parsing fails, in which case the cookie below gets a null expiry.
        Date date = null;
        try {

            String times = "2100-01-01";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            date = sdf.parse(times);
            System.out.println(date + "leo");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Avoids showing the progress indicator on an activity that is already finishing.
        if (!isFinishing()) {
            showProgress();
        }
        RequestParams params = new RequestParams();
        params.put("cellphone", cellphone.getText().toString().trim());
        params.put("password", password.getText().toString().trim());
        // `idenCode` is always sent, and always empty.
        params.put("idenCode", "");
        // The captcha "code" parameter is present only while `isFlage` is true, matching the
        // validation in `checkRegister`.
        if (isFlage) {
            params.put("code", ed_login_yzm.getText().toString().trim());
        }

        AsyncHttpClient client = AsyncHttpUtil.getintacehttps();
        //保存cookie，自动保存到了sharedPreferences
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        // Clears every cookie this persistent store holds before adding the single test cookie.
        // Each login therefore begins with only that cookie in the store.
        myCookieStore.clear();
        BasicClientCookie newCookie = new BasicClientCookie("session_test", "OK");
        newCookie.setPath("/");
        newCookie.setDomain("testwww.login.example");
        newCookie.setSecure(false);
        newCookie.setExpiryDate(date);
        newCookie.getName();
        newCookie.getValue();
         myCookieStore.addCookie(newCookie);
        // The client sends cookies from this store, so cookies set by the server during login are
        // also persisted to it.
        client.setCookieStore(myCookieStore);

        // Reads the store back from the client's HTTP context under the "http.cookie-store"
        // attribute, only to print its cookies.
        CookieStore cookieStrore = (CookieStore) client.getHttpContext().getAttribute("http.cookie-store");
        if (cookieStrore != null) {
            List<Cookie> cookies = cookieStrore.getCookies();
            for (Cookie c : cookies) {
                  System.out.println("main after ~~"+c.getName() + c.getValue());
            }
        } else {
              System.out.println("main  after~~cookies is null");
        }

        client.post(Urls.LOGIN, params, new HttpCallBack<RoomObjectBean<UserBean>>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, RoomObjectBean<UserBean> response) {
                try {
                    int code = response.getCode();
                    String message = response.getMessage();

                    // On code 200 the progress indicator stays visible and `queryUserInfo`
                    // dismisses it later. Any other code dismisses it here and shows the server's
                    // message.
                    if (code == 200) {
                        // The user id is stored as a string, next to the student number and login
                        // token, before the profile request is made.
                        SpUtils.setParam("id",String.valueOf(response.getData().getId()));
                        SpUtils.setStudentNo(response.getData().getStudentNo());
                        SpUtils.setLoginToken(response.getData().getLoginToken());
                         queryUserInfo();
                    } else {
                        dismissProgress();
                        ToastUtils.showToast(LoginActivity.this, message);
                    }
                    // Runs whatever the code is, so a rejected attempt can still switch the
                    // captcha on. For example, a response with count 3 shows the captcha row and
                    // sets `isFlage`; a count of 2 changes nothing.
                    UserBean bean = response.getData();
                    if(null!=bean){
                        int count=bean.getCount();
                        if(count!=0&&count>=3){
                            llyzm.setVisibility(View.VISIBLE);
                            isFlage=true;
                        }
                    }

                } catch (Exception e) {
                    // Any exception raised while handling the response is only printed; nothing is
                    // shown to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, RoomObjectBean<UserBean> errorResponse) {
                // Dismisses the progress indicator before parsing, so it closes even if parsing
                // throws.
                dismissProgress();
                try {

                    // A JSON body with a non-empty "message" shows that message. A JSON body
                    // without one shows nothing, and a non-JSON body shows a generic network
                    // error.
                    if (JSONUtil.isJson(rawJsonData)) {
                        com.alibaba.fastjson.JSONObject object = JSONObject.parseObject(rawJsonData);
                        if (!TextUtils.isEmpty(object.getString("message"))) {
                            ToastUtils.showToast(LoginActivity.this, object.getString("message"));
                        }
                    } else {
                        ToastUtils.showToast(LoginActivity.this, "网络错误");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



    }


    /**
     * Second step of login, called only from the login callback after code 200. It finishes the
     * flow by opening the main screen.
     */
    public void queryUserInfo() {
        AsyncHttpUtil.queryUserInfo(new HttpCallBack<RoomObjectBean<UserBean>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, RoomObjectBean<UserBean> response) {
                int code = response.getCode();
                String message = response.getMessage();

                if (code == 200) {
                    // Successful login counts as agreement, so the agreement dialog is not shown
                    // again on later visits.
                    SharePreferenceUtil.putBoolean(LoginActivity.this, "agree", true);
                    dismissProgress();
                    // The user data is saved and the login flag set before `MainActivity` starts,
                    // and the same `UserBean` is also passed as the "UserBean" extra.
                    SpUtils.setUserData(response.getData());
                    SpUtils.SetLogin(true);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.putExtra("UserBean", response.getData());
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack, so Back from the
                    // main screen does not return here.
                    finish();
                    ToastUtils.showToast(LoginActivity.this, "登录成功");
                } else {
                    dismissProgress();
                    ToastUtils.showToast(LoginActivity.this, message);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, RoomObjectBean<UserBean> errorResponse) {
                // Failure handling is left entirely to the base callback class.
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onClick(View v) {
        // Dispatches on view id: the login button runs validation and login, and tapping the
        // captcha image fetches a new one.
        switch (v.getId()) {
            case R.id.iv_login_btn://登录
                checkRegister();
                break;
            case R.id.iv_login_yzm://验证码
                downImage();
                break;

        }
    }

    /**
     * Fetches the captcha as raw bytes and shows it in the same image view that the user taps to
     * refresh it.
     */
    private void downImage() {
        if (!AsyncHttpUtil.getNewword(this)) {
            return;
        }
        AsyncHttpClient client = AsyncHttpUtil.getintacehttps();
        // `BinaryHttpResponseHandler` accepts only responses whose content type matches one of
        // these entries; any other type is delivered to `onFailure`.
        String[] allowedContentTypes1 = new String[]{
                "text/html;charset=UTF-8",
                "image/jpeg;charset=UTF-8",
                "image/jpeg"
        };
        client.get(Urls.LOGIN_IV, new BinaryHttpResponseHandler(allowedContentTypes1) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                Log.e(TAG, "onSuccess: "+binaryData.length );
                // `decodeByteArray` returns null for bytes that are not a decodable image, and
                // passing null to `setImageBitmap` leaves the view empty.
                Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                iv_login_yzm.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                // A failed fetch is only logged, and the previous image stays in place.
                Log.e(TAG, "onFailure: "+error.getMessage() );
            }
        });

     }


    @Override
    protected void onResume() {
        super.onResume();

        // Clears all inputs and hints each time the screen returns to the foreground, for example
        // after coming back from registration or password recovery.
        cellphone.setText("");
        password.setText("");
        ed_login_yzm.setText("");
        cellphone_hint.setText("");
        password_hint.setText("");
        tv_yzm_hint.setText("");
    }

    public void RegisterLogin(View v) {
        startActivity(new Intent(this, RegisteNewActivity.class));
    }

    public void RetrievtPwd(View v) {
        startActivity(new Intent(this, RetrievePdwActivity.class));
    }


    private void checkForUpdates() {
        // The callback receives an integer code; 0 means nothing happens, and any other value
        // opens the update dialog.
        RoomClient.getInstance().checkForUpdate(LoginActivity.this, RoomClient.webServer, new CheckForUpdateCallBack() {
            @Override
            public void callBack(final int code) {
                if (code != 0) {
                    // 检测到新版本
                    checkForUpdataDialog(LoginActivity.this, code);
                }
            }
        });
    }

    /**
     * Code 1 and code 2 each get their own message. Any other nonzero code still shows the dialog,
     * but with an empty message.
     */
    public void checkForUpdataDialog(Activity activity, final int code) {
        String msg = "";
        if (code == 1) {
            msg = "为了获得完整的学习体验，请您立即完成版本升级";
        } else if (code == 2) {
            msg = "为了达到最佳使用体验，建议您立即完成版本升级";
        }
        final OptionMaterialDialog mMaterialDialog = new OptionMaterialDialog(LoginActivity.this);
        mMaterialDialog.setTitle("已有新版本可用")
                .setMessage(msg)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 安卓6.0权限
                        loginrequestPermissions();
                        mMaterialDialog.dismiss();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        }).setCanceledOnTouchOutside(true)
                .show();
    }

    /**
     * 安卓6.0动态SD卡读写权限申请
     */
    private void loginrequestPermissions() {
        // Collects only the storage permissions not yet granted. If none are missing, or the
        // device is below API 23 (M), the download starts at once without a prompt.
        List<String> permissions = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
            // For example, if only read access is missing, a one-element array is requested and
            // the download waits for the result callback.
            if (permissions.size() > 0) {
                String[] pers = permissions.toArray(new String[permissions.size()]);
                // REQUEST_CODED is the case onRequestPermissionsResult handles. The download
                // starts from there once everything is granted.
                requestPermissions(pers, REQUEST_CODED);
            } else {
                RoomClient.getInstance().downLoadApp(LoginActivity.this);
            }
        } else {
            RoomClient.getInstance().downLoadApp(LoginActivity.this);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Starts true and becomes false at the first denied entry. For an empty result array it
        // stays true, so the download starts.
        boolean hasAllGranted = true;
        switch (requestCode) {
            case REQUEST_CODED:
                // Walks the results in order and stops at the first denial. For example, results
                // [GRANTED, DENIED] set the flag false at index 1 and the download is skipped.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    } else {
                        hasAllGranted = false;
                        // `shouldShowRequestPermissionRationale` returns false for a denied
                        // permission when the system will no longer prompt for it. In that case
                        // the dialog's positive button opens this app's system settings page.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            // 勾选了对话框中”Don’t ask again”的选项, 提示去设置中开启权限
                            new AlertDialog.Builder(LoginActivity.this)
                                    .setTitle(getString(R.string.remind))
                                    .setMessage(getString(R.string.permissions_prompt))
                                    .setPositiveButton(getString(R.string.Permissions_prompt),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    // Builds a "package:" URI from this app's package
                                                    // name, which `ACTION_APPLICATION_DETAILS_SETTINGS`
                                                    // needs to open the right settings page.
                                                    Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                                                    intent.setData(uri);
                                                    startActivity(intent);
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                        }
                                    }).show();
                        }
                        // Leaves the loop after the first denial, so at most one settings dialog
                        // is shown per result.
                        break;
                    }
                }
                // The download starts only when every result was granted; after a denial the user
                // must accept the update dialog again.
                if (hasAllGranted) {
                    RoomClient.getInstance().downLoadApp(LoginActivity.this);
                }
                break;
            default:
                break;
        }

    }

}
