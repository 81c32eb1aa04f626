/*
 * Phone-number entry screen that asks the server for a verification code and then opens
 * InputPwdActicity with the number, the code and the "exist" flag from the reply. BaseActivity
 * supplies the layout through intiLayout and runs the initView and initData hooks. initData wires
 * the focus styling, the agreement links and an update check. The "login_phone" preference is
 * shared across the flow: it is saved on a successful request, read back to prefill the field, and
 * cleared when the field loses focus. Accepting an update leads to the storage permission request,
 * and the app download starts only once both permissions are held.
 */
package com.solrolin.plus.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.interfaces.CheckForUpdateCallBack;
import com.zalnotra.room.RoomClient;
import com.zalnotra.tools.AnimationUtil;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.SoftKeyBoardListener;
import com.zalnotra.tools.Tools;
import com.solrolin.plus.R;
import com.solrolin.plus.api.Urls;
import com.solrolin.plus.base.BaseActivity;
import com.solrolin.plus.fragment.ServiceAgreementDialogFragment;
import com.solrolin.plus.util.AsyncHttpUtil;
import com.solrolin.plus.util.GetSystenLanguageUtil;
import com.solrolin.plus.util.JSONUtil;
import com.solrolin.plus.util.RegularUtils;
import com.solrolin.plus.util.SharePreferenceUtil;
import com.solrolin.plus.util.StringUtil;
import com.solrolin.plus.util.ToastUtils;
import com.solrolin.plus.view.SpaceEditText;
import com.longsh.optionframelibrary.OptionMaterialDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisteNewActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_desc;
    private Context context;
    private CheckBox cb_protocol;
    private Button btn_catch_erifivcation_code;
    private LinearLayout llyt_click;//点击屏幕隐藏输入法
    private SpaceEditText edt_phone;
    private View view_line;

    /**
     * Created lazily in initService and reused, so showing the agreement again does not build a
     * second fragment.
     */
    private ServiceAgreementDialogFragment serviceAgreementDialogFragment;
    private LinearLayout llyt_content;

    //是否存在过账户
    private String exist = "";
    /**
     * Like exist, this keeps its previous value when a reply's data is not an object.
     */
    private String codeVer = "";//验证码信息
    /**
     * Request code that ties the storage permission request in loginrequestPermissions to its
     * result in onRequestPermissionsResult.
     */
    private final int REQUEST_CODED = 1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        // Picks the tablet or the phone layout; initView and getInPutHight repeat the same
        // Tools.isPad test to size and move views for that layout.
        return Tools.isPad(RegisteNewActivity.this) ? R.layout.activity_registe_new_land : R.layout.activity_registe_new;
    }

    @Override
    public void initView() {
        edt_phone = findViewById(R.id.edt_phone);
        tv_desc = findViewById(R.id.tv_desc);
        cb_protocol = findViewById(R.id.cb_protocol);

        btn_catch_erifivcation_code = findViewById(R.id.btn_catch_erifivcation_code);

        view_line = findViewById(R.id.view_line);
        llyt_click = findViewById(R.id.llyt_click);

        btn_catch_erifivcation_code.setOnClickListener(this);
        edt_phone.setOnClickListener(this);
        llyt_click.setOnClickListener(this);

        llyt_content = findViewById(R.id.llyt_content);
        llyt_content.setOnClickListener(this);

        // On tablets the content block is sized from the screen: 72.4% of the width and 71% of the
        // height. On a 2000x1200 screen that gives 1448x852.
        if(Tools.isPad(this)){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llyt_content.getLayoutParams();
            layoutParams.width = (int)(ScreenScale.getScreenWidth()*(0.724));
            layoutParams.height = (int)(ScreenScale.getScreenHeight()*(0.710));
            llyt_content.setLayoutParams(layoutParams);
        }

        getInPutHight();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(9216);//全屏布局，状态栏深色图标
        }
    }

    private void getInPutHight() {
        // Slides the code button up when the soft keyboard shows and back down when it hides. It
        // also switches the underline colour, so the line is darker while typing.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if(Tools.isPad(context)){
                    // The lift on tablets is the keyboard height minus 14.5% of the screen height
                    // and minus 47dp. With a 1200px screen and a 600px keyboard, the button rises
                    // 600 - (174 + dp2px(47)).
                    int hightnew = (int)(ScreenScale.getScreenHeight()*(0.145))+ KeyBoardUtil.dp2px(RegisteNewActivity.this, 47);
                    AnimationUtil.getInstance().rolemoveUpView(btn_catch_erifivcation_code, height-hightnew);
                }else {
                    AnimationUtil.getInstance().rolemoveUpView(btn_catch_erifivcation_code, height-(KeyBoardUtil.dp2px(RegisteNewActivity.this, 47)));
                }

                view_line.setBackgroundResource(R.color.color_dbdbdbf);
            }

            @Override
            public void keyBoardHide(int height) {
                AnimationUtil.getInstance().roleBackView(btn_catch_erifivcation_code);
                // Dropping focus when the keyboard closes runs the focus listener from initData.
                // That greys the button and clears the saved "login_phone".
                edt_phone.setFocusable(false);
                view_line.setBackgroundResource(R.color.color_efefef);
            }
        });
    }

    @Override
    public void initData() {
        // context is only assigned here, yet the keyboard callbacks and click handlers read it, so
        // they depend on this hook having run before they fire.
        context = this;
        initService();
        edt_phone.setOnFocusListener(new SpaceEditText.OnFocusListener() {
            @Override
            public void onFouce(boolean hasFocus) {
                if (hasFocus) {
                    btn_catch_erifivcation_code.setTextColor(getColor(R.color.white));
                    btn_catch_erifivcation_code.setBackground(getDrawable(R.drawable.bg_register_selected));

                } else {
                    btn_catch_erifivcation_code.setTextColor(getColor(R.color.color_cccccc));
                    btn_catch_erifivcation_code.setBackground(getDrawable(R.drawable.bg_register_unselected));

                    SharePreferenceUtil.putString(context, "login_phone", "");
                }
            }
        });

        //检测更新
        checkForUpdates();

        // Prefills the last number that got a code and styles the button as active without waiting
        // for focus.
        if (!StringUtil.isEmpty(SharePreferenceUtil.getString(context, "login_phone", ""))) {
            edt_phone.setText(SharePreferenceUtil.getString(context, "login_phone", ""));
            btn_catch_erifivcation_code.setTextColor(getColor(R.color.white));
            btn_catch_erifivcation_code.setBackground(getDrawable(R.drawable.bg_register_selected));
            view_line.setBackgroundResource(R.color.color_dbdbdbf);
            // The stored number has its spaces removed (see checkPhone), so the cursor offset adds
            // 2 to its length. For an 11-digit number that puts the cursor at 13.
            edt_phone.setSelection(SharePreferenceUtil.getString(context, "login_phone", "").length() + 2);
        }

        // Opens the keyboard on the phone field 1500 ms after setup rather than at once.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                KeyBoardUtil.showInput(context, edt_phone);
            }
        }, 1500);

        mTitleBar.setLeftTextColor(R.color.black);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //获取验证码按钮
            case R.id.btn_catch_erifivcation_code:
                checkPhone();
                break;
            case R.id.llyt_click:
                KeyBoardUtil.hideInputMethod(context);
                break;
            case R.id.llyt_content:
                KeyBoardUtil.hideInputMethod(context);
                break;
            // The field is made focusable again here because keyBoardHide turns focusability off.
            // Tapping it re-enables focus, requests it and reopens the keyboard.
            case R.id.edt_phone:
                edt_phone.setFocusable(true);
                edt_phone.setFocusableInTouchMode(true);
                edt_phone.requestFocus();
                KeyBoardUtil.showInput(context, edt_phone);
                break;
        }
    }

    /**
     * 检测程序更新状态
     */
    private void checkForUpdates() {
        // Code 0 means the app is current, so no dialog appears. Any other code goes to
        // checkForUpdataDialog.
        RoomClient.getInstance().checkForUpdate(this, RoomClient.webServer, new CheckForUpdateCallBack() {

            @Override
            public void callBack(int code) {
                if (code != 0) {
                    checkForUpdataDialog(RegisteNewActivity.this, code);
                }
            }
        });
    }

    /**
     * 升级更新对话框
     *
     * @param code 更新状态，0 表示已是最新
     */
    public void checkForUpdataDialog(final Activity activity, int code) {
        // Only codes 1 and 2 set a message: 1 urges an immediate upgrade and 2 recommends one. Any
        // other non-zero code shows the dialog with an empty message.
        String msg = "";

        if (code == 1) {
            msg = "为了获得完整的学习体验，请您立即完成版本升级";
        } else if (code == 2) {
            msg = "为了达到最佳使用体验，建议您立即完成版本升级";
        }

        final OptionMaterialDialog mMaterialDialog = new OptionMaterialDialog(this);
        mMaterialDialog.setTitle("已有新版本可用").setMessage(msg).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the update leads into the permission check, which either starts the
                // download or waits for onRequestPermissionsResult.
                loginrequestPermissions();
                mMaterialDialog.dismiss();
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        }).setCanceledOnTouchOutside(true).show();
    }

    /**
     * 检测手机号
     */
    private void checkPhone() {
        // Spaces are stripped before validation, so a formatted entry such as "138 0013 8000" is
        // checked and sent as eleven plain digits.
        if (edt_phone.getText() != null) {
            String phone = edt_phone.getText().toString().replaceAll(" ", "");
            if (StringUtil.isEmpty(phone)) {
                ToastUtils.showToast(context, "请先输入手机号哦");
                return;
            }

            if (!RegularUtils.isMobile(phone)) {
                ToastUtils.showToast(context, "手机号格式错误");
                return;
            }

            // Only numbers that are non-empty and pass RegularUtils.isMobile reach the network
            // request; the other cases end with a toast.
            getIdencode(phone);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears any progress indicator still showing from getIdencode when this screen comes back
        // into view, for example on return from the password screen.
        dismissProgress();
    }


    public void getIdencode(final String phone) {
        // No request, progress indicator or message happens when AsyncHttpUtil.getNewword returns
        // false.
        if (AsyncHttpUtil.getNewword(this)) {
            showProgress();
            AsyncHttpClient client = AsyncHttpUtil.getintacehttps();
            RequestParams params = new RequestParams();
            params.put("cellphone", phone);
            client.post(Urls.GETIDENCODE, params, new JsonHttpResponseHandler() {


                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        dismissProgress();
                        int code = response.getInt("code");
                        // Both "message" and "data" are read with getString. A reply missing
                        // either key throws JSONException, which the catch below only logs, so no
                        // toast or navigation follows.
                        response.getString("message");
                        String data = response.getString("data");

                        // data 可能不是对象（如错误提示文本）
                        if (response.optJSONObject("data") != null) {
                            exist = response.optJSONObject("data").getString("exist");
                            codeVer = response.optJSONObject("data").getString("code");
                        }

                        // On code 200 the number is saved for prefill and the next screen gets
                        // phone, codeVer and exist. Any other code shows the data string as the
                        // error text.
                        if (code == 200) {
                            ToastUtils.showToast(context, "获取成功");
                            SharePreferenceUtil.putString(context, "login_phone", phone);

                            Intent intent = new Intent(context, InputPwdActicity.class);
                            intent.putExtra("phone", phone);
                            intent.putExtra("codeVer", codeVer);
                            intent.putExtra("exist", exist);
                            startActivity(intent);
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
                    if (JSONUtil.isJson(responseString)) {
                        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(responseString);
                        ToastUtils.showToast(context, jsonObject.getString("message"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // JSON error bodies are turned into a string and passed to the string
                    // overload, so both failure paths share the same toast logic.
                    onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
                }
            });
        }
    }

    /**
     * 服务协议，隐私条款设置
     */
    private void initService() {
        // Builds the agreement text with two clickable ranges. Characters 5 to 15 open
        // RegisetprotocolActivity with type "1" and characters 15 to 21 open it with type "2";
        // both ranges are coloured and shown without an underline.
        SpannableString spannableString = new SpannableString(getString(R.string.login_service_new));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, RegisetprotocolActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);//去掉下划线
            }
        };

        if (!"zh-CN".equals(GetSystenLanguageUtil.getSysytemLanguage(this)) && !"zh-TW".equals(GetSystenLanguageUtil.getSysytemLanguage(this))) {
            spannableString.setSpan(clickableSpan, 5, 15, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_5e73ff));
            spannableString.setSpan(foregroundColorSpan, 5, 15, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            spannableString.setSpan(clickableSpan, 5, 15, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_5e73ff));
            spannableString.setSpan(foregroundColorSpan, 5, 15, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        ClickableSpan clickableSpan2 = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, RegisetprotocolActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); //去掉下划线
            }
        };

        if (!"zh-CN".equals(GetSystenLanguageUtil.getSysytemLanguage(this)) && !"zh-TW".equals(GetSystenLanguageUtil.getSysytemLanguage(this))) { //参数依次为样式、起始位置、终点位置、标志
            spannableString.setSpan(clickableSpan2, 15, 21, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_5e73ff));
            spannableString.setSpan(span, 15, 21, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            spannableString.setSpan(clickableSpan2, 15, 21, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_5e73ff));
            spannableString.setSpan(span, 15, 21, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        tv_desc.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would draw but ignore taps.
        tv_desc.setMovementMethod(LinkMovementMethod.getInstance());

        // The agreement dialog appears every time the "agree" preference is false; this screen
        // never sets that flag itself.
        if (!SharePreferenceUtil.getBoolean(this, "agree", false)) {
            if (serviceAgreementDialogFragment == null) {
                serviceAgreementDialogFragment = new ServiceAgreementDialogFragment();
            }
            serviceAgreementDialogFragment.show(getFragmentManager(), "serviceAgreementDialogFragment");
        }

    }

    private void loginrequestPermissions() {
        List<String> permissions = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the storage permissions not yet granted are gathered. When none are missing, or
            // the device is below API 23, the download starts at once.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (permissions.size() > 0) {
                String[] pers = permissions.toArray(new String[permissions.size()]);
                requestPermissions(pers, REQUEST_CODED);
            } else {
                RoomClient.getInstance().downLoadApp(this);
            }
        } else {
            RoomClient.getInstance().downLoadApp(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean hasAllGranted = true;

        if (requestCode == REQUEST_CODED) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasAllGranted = false;

                    // shouldShowRequestPermissionRationale returns false once the user has chosen
                    // not to be asked again, so the settings shortcut is the only remaining way to
                    // grant it.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(RegisteNewActivity.this, permissions[i])) {
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.remind))
                                .setMessage(getString(R.string.permissions_prompt))
                                .setPositiveButton(getString(R.string.Permissions_prompt), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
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
                                })
                                .show();
                    }
                    break;
                }

            }

            // The download starts only when every requested permission was granted. After a denial
            // nothing further happens until the user accepts the update dialog again.
            if (hasAllGranted) {
                RoomClient.getInstance().downLoadApp(this);
            }
        }
    }
}
