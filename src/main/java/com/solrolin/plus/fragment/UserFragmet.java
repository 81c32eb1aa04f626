/*
 * Drives the "my" page, which shows the user's head image, name and app version plus links to
 * account, about, agreement and logout screens. initView binds views and click handling, and
 * initData fills them from SpUtils preferences. queryUserInfo fetches fresh user data, stores it,
 * and reruns initData unless the stored image URL already matches. The head frame opens a
 * SelectPopupWindow. classrequestPermission asks for storage and camera permissions under request
 * code 1, and onRequestPermissionsResult answers that code by opening the camera only when
 * everything was granted. setHeadImage loads an arbitrary path into the head view.
 */
package com.solrolin.plus.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zalnotra.tools.PhotoUtils;
import com.zalnotra.viewutils.SelectPopupWindow;
import com.solrolin.plus.R;
import com.solrolin.plus.activity.AboutUsActivity;
import com.solrolin.plus.activity.AccountInfomationActivity;
import com.solrolin.plus.activity.RegisetprotocolActivity;
import com.solrolin.plus.activity.RegisteNewActivity;
import com.solrolin.plus.base.BaseFragment;
import com.solrolin.plus.base.HttpCallBack;
import com.solrolin.plus.model.RoomObjectBean;
import com.solrolin.plus.model.UserBean;
import com.solrolin.plus.util.AsyncHttpUtil;
import com.solrolin.plus.util.SpUtils;
import com.solrolin.plus.util.StringUtil;
import com.longsh.optionframelibrary.OptionMaterialDialog;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户界面Fragment
 */

public class UserFragmet extends BaseFragment implements View.OnClickListener {
    private ImageView userinfo_btn;//用户信息按钮
    private ImageView aboutus_btn;//关于我们按钮
    private ImageView finishlogin;
    private TextView tvusername;
    /**
     * Holds the image URL read by initData; queryUserInfo compares the server's URL against it.
     */
    public String imgUrl = "";
    private FrameLayout fl_head;
    private ImageView img_head;
    private TextView appProtocol;
    private TextView appUser;


    private TextView appviesion; //软件版本

    @Override
    protected int setLayoutResourceID() {
        return R.layout.fragment_user;
    }

    @Override
    protected void initView() {
        mTitleBar.setTitle("我的");
        fl_head = getContentView().findViewById(R.id.fl_head);
        fl_head.setOnClickListener(this);
        img_head = getContentView().findViewById(R.id.img_head);
        userinfo_btn = getContentView().findViewById(R.id.iv_userinfo_btn);
        userinfo_btn.setOnClickListener(this);
        aboutus_btn = getContentView().findViewById(R.id.iv_aboutus_btn);
        aboutus_btn.setOnClickListener(this);
        finishlogin = getContentView().findViewById(R.id.iv_finish_login);
        finishlogin.setOnClickListener(this);
        tvusername = getContentView().findViewById(R.id.tv_username);
        appviesion = getContentView().findViewById(R.id.app_version);
        appProtocol = getContentView().findViewById(R.id.app_protocol);
        appUser = getContentView().findViewById(R.id.app_user);
        appProtocol.setOnClickListener(this);
        appUser.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Corner radius 26 and a 300 x 300 override match setHeadImage, so every head-image source
        // renders the same way.
        RoundedCorners roundedCorners = new RoundedCorners(26);
        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).override(300, 300);
        String imgPath = (String) SpUtils.getParam("imgPath", "");
        imgUrl = (String) SpUtils.getParam("imgUrl", "");
        // Priority is the stored remote URL, then the local image path, then the bundled default
        // image.
        if (imgUrl != null && !TextUtils.isEmpty(imgUrl)) {
            Glide.with(getActivity()).load(imgUrl).apply(options).into(img_head);
        } else if (imgPath != null && !TextUtils.isEmpty(imgPath)) {
            Glide.with(getActivity()).load(imgPath).apply(options).into(img_head);
        } else {
            Glide.with(getActivity()).load(R.mipmap.def_headimg).apply(options).into(img_head);
        }

        String username = (String) SpUtils.getParam("userName", "");
        // When no name is stored, the TextView keeps its layout text.
        if (!StringUtil.isEmpty(username)) {
            tvusername.setText(username);
        }

        // If getAppVersionName returns "", the label shows only the prefix.
        appviesion.setText("版本" + getAppVersionName(getActivity()));
        // setFlags replaces all paint flags with only the underline flag, which is why
        // anti-aliasing has to be switched back on next.
        appProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        appProtocol.getPaint().setAntiAlias(true);//抗锯齿

        appUser.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        appUser.getPaint().setAntiAlias(true);//抗锯齿

    }

    /**
     * Stores the returned user data and reloads the page only when the image looks different.
     * Non-200 responses are ignored.
     */
    public void queryUserInfo() {
        //查询个人头像
        AsyncHttpUtil.queryUserInfo(new HttpCallBack<RoomObjectBean<UserBean>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, RoomObjectBean<UserBean> response) {
                if (response.getCode() == 200) {
                    SpUtils.setUserData(response.getData());
                    //不相等就加载
                    int queryIndex = imgUrl.indexOf("?");
                    String imgUrlBase = queryIndex >= 0 ? imgUrl.substring(0, queryIndex) : imgUrl;
                    if (imgUrl.length() > 20 && response.getData().getImgUrl().contains(imgUrlBase)) {

                    } else {
                        // initData rereads the preferences that setUserData has just written.
                        initData();
                    }

                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the name is refreshed on resume; the head image is reloaded only by initData,
        // queryUserInfo or setHeadImage.
        String username = (String) SpUtils.getParam("userName", "");
        if (!StringUtil.isEmpty(username)) {
            tvusername.setText(username);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_userinfo_btn:
                startActivity(new Intent(getActivity(), AccountInfomationActivity.class));
                break;
            case R.id.iv_aboutus_btn:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.iv_finish_login:
                dialogfinish();
                break;
            case R.id.app_protocol:
                // The protocol label opens type "2" and the user label opens type "1", the same
                // values the agreement dialog's two links use.
                Intent intent = new Intent(getActivity(), RegisetprotocolActivity.class);
                intent.putExtra("type", "2");
                getActivity().startActivity(intent);
                break;
            case R.id.app_user:
                Intent intentUser = new Intent(getActivity(), RegisetprotocolActivity.class);
                intentUser.putExtra("type", "1");
                getActivity().startActivity(intentUser);
                break;
            case R.id.fl_head:
                // The popup is shown against this fragment's content view.
                SelectPopupWindow.getInstance().showPopupWindow(getActivity(), mContentView);
                break;

        }
    }

    /**
     * Asks for confirmation before logging out; tapping outside or "取消" only closes the dialog.
     */
    private void dialogfinish() {

        final OptionMaterialDialog mMaterialDialog = new OptionMaterialDialog(getActivity());
        mMaterialDialog
                .setTitle("提示")
                .setMessage("确定要退出登录吗？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The login flag is cleared before the next screen starts, and the host
                        // activity is finished so back cannot return to this page.
                        SpUtils.SetLogin(false);
                        startActivity(new Intent(getActivity(), RegisteNewActivity.class));
                        getActivity().finish();
                        mMaterialDialog.dismiss();

                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                })
                .setCanceledOnTouchOutside(true)
                .show();
        // These styling calls run after show() on the same dialog instance.
        mMaterialDialog.setTitleTextSize(20);
        mMaterialDialog.setMessageTextSize(16);
        mMaterialDialog.setMessageTextColor(R.color.color_89000000);
        mMaterialDialog.setPositiveButtonTextSize(14);
        mMaterialDialog.setNegativeButtonTextSize(14);
    }

    //获取当前软件版本号
    public static String getAppVersionName(Context context) {
        // Stays "" when the package lookup throws, and returns "" when the version name is null or
        // empty.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * Builds a list of only the permissions not yet granted. It requests them under code 1, or
     * opens the camera at once if none are missing.
     */
    private void classrequestPermission() {

        List<String> permissions = new ArrayList<String>();
        // Below Android 6.0 permissions are granted at install, so the camera opens without a
        // runtime request.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //sdk6.0才使用动态权限
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                permissions.add(Manifest.permission.CAMERA);
            }

            // An empty list means storage and camera are already granted. Otherwise the result
            // arrives in onRequestPermissionsResult with request code 1.
            if (permissions.size() > 0) {
                String[] pers = permissions.toArray(new String[permissions.size()]);
                requestPermissions(pers, 1);
            } else {

                PhotoUtils.openCamera(getActivity());
            }
        } else {
            // 6.0才用动态权限
            PhotoUtils.openCamera(getActivity());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled; any other code falls through with no action.
        if (requestCode == 1) {
            boolean hasAllGranted = true;
            // The loop stops at the first denial, so at most one prompt dialog is shown per
            // result.
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasAllGranted = false;
                    // shouldShowRequestPermissionRationale returns false once the user has chosen
                    // not to be asked again. Only then is the settings prompt offered; otherwise
                    // the denial passes silently.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.remind))
                                .setMessage(getString(R.string.permissions_prompt))
                                .setPositiveButton(getString(R.string.Permissions_prompt),

                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // A "package" URI with this app's name opens the
                                                // app's own details page in system settings.
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                                                Uri uri = Uri.fromParts("package", getActivity().getApplicationContext().getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);
                                            }
                                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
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
            // The camera opens only if no result in the array was a denial.
            if (hasAllGranted) {
                PhotoUtils.openCamera(getActivity());
            }
            return;
        }

    }

    /**
     * Uses the same rounding and size as initData, but writes nothing to preferences, so initData
     * will later reload from the stored values.
     */
    public void setHeadImage(String path) {
        RoundedCorners roundedCorners = new RoundedCorners(26);
        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).override(300, 300);
        Glide.with(getActivity()).load(path).apply(options).into(img_head);
    }


}
