/*
 * Shows the student's next booked classroom and a banner list fetched from a room-list endpoint,
 * and starts joining a room through the RoomClient singleton. initData requests the list on
 * resume, when the fragment is unhidden, and on refresh taps. setData passes the first test-list
 * entry to SetClassRoom, which stores it in classRoomBean and fills the two text lines. A join tap
 * builds the shared map of join parameters, then classrequestPermission asks for storage, camera
 * and microphone permissions on API 23 and up before PermissionJoinRoom hands the map to
 * RoomClient. The join result arrives in callBack, which does nothing, opens a password popup that
 * retries with the same map plus a password, or opens an error popup whose OK button reloads the
 * list.
 */
package com.solrolin.plus.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.classroomsdk.utils.Tools;
import com.classroomsdk.utils.VersionUtil;
import com.zalnotra.entity.Constant;
import com.zalnotra.interfaces.JoinmeetingCallBack;
import com.zalnotra.interfaces.MeetingNotify;
import com.zalnotra.room.RoomClient;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.utils.ButtonUtils;
import com.solrolin.plus.R;
import com.solrolin.plus.activity.AboutUsActivity;
import com.solrolin.plus.activity.AccountInfomationActivity;
import com.solrolin.plus.adapter.ClassRoomBannerAdapter;
import com.solrolin.plus.api.Urls;
import com.solrolin.plus.base.BaseFragment;
import com.solrolin.plus.base.HttpCallBack;
import com.solrolin.plus.custom.PressImageView;
import com.solrolin.plus.interfaces.ClassRoomInterface;
import com.solrolin.plus.model.BannerBean;
import com.solrolin.plus.model.ClassRoomBean;
import com.solrolin.plus.model.ComingRoomListBean;
import com.solrolin.plus.model.RoomObjectBean;
import com.solrolin.plus.util.AsyncHttpUtil;
import com.solrolin.plus.util.DateUtils;
import com.solrolin.plus.util.SpUtils;
import com.solrolin.plus.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassRoomFragmet extends BaseFragment implements View.OnClickListener, MeetingNotify, JoinmeetingCallBack, ClassRoomInterface {

    private static final String TAG = "ClassRoomFragmet";

    private RecyclerView mRecyclerView;
    private ClassRoomBannerAdapter mAdapter;
    private PressImageView pivjoinroom;
    private TextView content1, content2, renewload;
    private RelativeLayout rlnotwork;
    private ImageView ivnotwork, iv_test_room;
    private List<ClassRoomBean> roomlist;
    /**
     * Room chosen by SetClassRoom from the latest list; JoinRoom does nothing while it is null.
     */
    private ClassRoomBean classRoomBean;
    /**
     * Join parameters shared by TestRoom, JoinRoom, PermissionJoinRoom and the password popup; it
     * is created lazily and cleared before each fill, so a password from an earlier attempt does
     * not carry over to a new room.
     */
    private HashMap<String, Object> map = null;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private final int REQUEST_CODED = 4;
    private ImageView iv_refresh;
    /**
     * Serial of the room for the latest join attempt, kept so callBack can pass it to the password
     * popup.
     */
    String meetingid;


    @Override
    protected int setLayoutResourceID() {
        return R.layout.fragment_classroom;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e(TAG, "onAttach: ");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onAttach: ");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated: ");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: ");
    }

    @Override
    protected void initView() {
        mTitleBar.setTitle("教室");
        mRecyclerView = getContentView().findViewById(R.id.rv_list);
        pivjoinroom = getContentView().findViewById(R.id.piv_classroom_jion);
        content1 = getContentView().findViewById(R.id.tv_content1);
        content2 = getContentView().findViewById(R.id.tv_content2);
        rlnotwork = getContentView().findViewById(R.id.rl_notwork);
        ivnotwork = getContentView().findViewById(R.id.iv_notwork);
        iv_test_room = getContentView().findViewById(R.id.iv_test_room);
        renewload = getContentView().findViewById(R.id.renewload);
        iv_refresh = getContentView().findViewById(R.id.iv_refresh);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getMContext()));
        mAdapter = new ClassRoomBannerAdapter(getMContext());
        mRecyclerView.setAdapter(mAdapter);
        pivjoinroom.setOnClickListener(this);
        ivnotwork.setOnClickListener(this);
        iv_test_room.setOnClickListener(this);
        renewload.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        // Hands this fragment to the RoomClient singleton in both argument positions; the fragment
        // implements both callback interfaces, whose methods are overridden further down.
        RoomClient.getInstance().regiestInterface(this, this);
    }

    @Override
    protected void initData() {
        // The progress indicator shown here is dismissed by both the success and the failure
        // callback.
        showProgress();
        RequestParams params = new RequestParams();
        // The current time in milliseconds under "_" gives each request a distinct query string.
        params.put("_", System.currentTimeMillis());
        params.put("cellphone", SpUtils.getmobile());
        // The device value is a fixed prefix plus the app version name, with a pad prefix on
        // tablets and an app prefix otherwise.
        if (Tools.isTablet(getContext()))
            params.put("device", "tuoke_android_pad_v" + VersionUtil.getAppVersionName(getContext()));
        else
            params.put("device", "tuoke_android_app_v" + VersionUtil.getAppVersionName(getContext()));
        String url = Urls.COMINGROOMLIST;
        AsyncHttpClient client = AsyncHttpUtil.getintacehttps();
        client.get(url, params, new HttpCallBack<RoomObjectBean<ComingRoomListBean>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, RoomObjectBean<ComingRoomListBean> response) {
                // Any HTTP success hides the no-network panel, but the list is applied only when
                // the body's code is 200; any other code leaves the previously shown room and
                // banners in place.
                rlnotwork.setVisibility(View.GONE);
                dismissProgress();
                if (response.getCode() == 200)
                    setData(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, RoomObjectBean<ComingRoomListBean> errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                dismissProgress();
                // The no-network panel holds the renewload button, which calls initData again.
                rlnotwork.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setData(RoomObjectBean<ComingRoomListBean> roomlist) {
        // Only the first test-list entry is shown; a null or empty list clears the room through
        // SetClassRoom(null), which also disables the join button, so enabling the button has to
        // happen here instead of inside SetClassRoom.
        List<ClassRoomBean> testList = roomlist.getData().getTestList();
        if (testList != null && testList.size() > 0) {
            SetClassRoom(testList.get(0));
            pivjoinroom.setImageResource(R.mipmap.iv_classroom_inroombtn);
            pivjoinroom.setEnabled(true);
        } else {
            SetClassRoom(null);
        }
        // Banners go to the adapter as received, and the list is made visible even when it holds
        // no items.
        List<BannerBean> beanList = roomlist.getData().getBannerList();
        mRecyclerView.setVisibility(View.VISIBLE);
        mAdapter.SetDate(beanList);
    }


    @Override
    public void onClick(View view) {
        // Both refresh targets reload the list in the same way, and the join button goes through
        // JoinRoom and the permission check.
        switch (view.getId()) {
            case R.id.iv_aboutus_btn:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.iv_userinfo_btn:
                startActivity(new Intent(getActivity(), AccountInfomationActivity.class));
                break;
            case R.id.piv_classroom_jion:
                JoinRoom();
                break;
            case R.id.renewload:
                initData();
                break;
            case R.id.iv_refresh:
                initData();
                break;
            case R.id.iv_test_room:
                // Joins a room with a fixed serial and also shows a toast.
                TestRoom();
                ToastUtils.showToast(getMContext(), "这是测试");
            default:
                break;
        }
    }

    /**
     * Fills the join map like JoinRoom but with a fixed serial in place of the stored room, so it
     * works even while classRoomBean is null.
     */
    private void TestRoom() {
        if (map == null)
            map = new HashMap<String, Object>();
        map.clear();
        meetingid = "1845671567";
        map.put("host", RoomClient.webServer);
        map.put("port", 80);
        map.put("serial", meetingid);
        // Nickname is the stored userName, falling back to "student"; userid is the stored mobile
        // number.
        String studentname = (String) SpUtils.getParam("userName", "student");
        map.put("nickname", studentname);
        String mobile = SpUtils.getmobile();
        map.put("userid", mobile);
        // clientType and userrole are set to the same fixed values that JoinRoom sends.
        map.put("clientType", "2");
        map.put("userrole", Constant.USERROLE_STUDENT);
        classrequestPermission();
    }

    private void JoinRoom() {
        // Creates the map on the first join; when no room is stored nothing else happens, and the
        // map keeps whatever it held.
        if (map == null) {
            map = new HashMap<String, Object>();
        }
        if (classRoomBean != null) {
            map.clear();
            map.put("host", RoomClient.webServer);
            map.put("port", 80);
            // The serial is also copied to meetingid because the password popup needs it after the
            // join result comes back.
            meetingid = classRoomBean.getRoomThirdId();
            map.put("serial", classRoomBean.getRoomThirdId());
            String studentname = (String) SpUtils.getParam("userName", "student");
            map.put("nickname", studentname);
            String mobile = SpUtils.getmobile();
            map.put("userid", mobile);
            map.put("clientType", "2");
            map.put("userrole", Constant.USERROLE_STUDENT);
            classrequestPermission();
        }
    }

    private void PermissionJoinRoom() {
        // Runs only after permissions are granted or not needed; the progress indicator stays up
        // until callBack or onPause dismisses it.
        showProgress();
        RoomClient.getInstance().joinRoom(getActivity(), map);
    }


    @Override
    public void callBack(int nRet) {
        // Turns the join result code into a tip. Codes 0 and 100 show nothing. Codes 4008 and 4012
        // open the password popup with the 4008 message in the red error style (type 1), and 4110
        // opens it in the plain style (type 0). Codes -1 and 3 show the waiting-for-network text,
        // and any code without its own branch shows that text with the code appended: 4200 gives
        // the text followed by "(4200)".
        dismissProgress();
        if (nRet == 0 || nRet == 100) {
            // no tip is shown for these results
        } else if (nRet == 101) {
            errorTipDialog(getActivity(), getString(R.string.checkmeeting_error_5005));
        } else if (nRet == 4008) {
            inputMeetingPassward(getActivity(), R.string.checkmeeting_error_4008, meetingid, 1);
        } else if (nRet == 4110) {
            inputMeetingPassward(getActivity(), R.string.checkmeeting_error_4110, meetingid, 0);
        } else if (nRet == 4007) {
            errorTipDialog(getActivity(), getString(R.string.checkmeeting_error_4007));
        } else if (nRet == 3001) {
            errorTipDialog(getActivity(), getString(R.string.checkmeeting_error_3001));
        } else if (nRet == 3002) {
            errorTipDialog(getActivity(), getString(R.string.checkmeeting_error_3002));
        } else if (nRet == 3003) {
            errorTipDialog(getActivity(), getString(R.string.checkmeeting_error_3003));
        } else if (nRet == 4109) {
            errorTipDialog(getActivity(), getString(R.string.checkmeeting_error_4109));
        } else if (nRet == 4103) {
            errorTipDialog(getActivity(), getString(R.string.checkmeeting_error_4103));
        } else if (nRet == 4012) {
            inputMeetingPassward(getActivity(), R.string.checkmeeting_error_4008, meetingid, 1);
        } else if (nRet == 10002) {
            errorTipDialog(getActivity(), getString(R.string.connectiontime));
        } else if (nRet == -1 || nRet == 3) {
            errorTipDialog(getActivity(), getString(R.string.WaitingForNetwork));
        } else {
            errorTipDialog(getActivity(), getString(R.string.WaitingForNetwork) + "(" + nRet + ")");
        }
    }

    @Override
    public void onWarning(int param) {

    }

    @Override
    public void onKickOut(int reason) {
        // Only these two reasons raise a toast; any other kick-out reason is ignored.
        if (reason == RoomClient.Kickout_Repeat) {
            ToastUtils.showToast(getActivity(), getString(R.string.kick_out_tip));
        }
        if (reason == RoomClient.Kickout_ChairmanKickout) {
            ToastUtils.showToast(getActivity(), getString(R.string.chairman_kick_out));
        }
    }

    @Override
    public void onClassBegin() {
        // getString throws once the fragment is no longer attached, so the toast is skipped in
        // that state; onClassDismiss uses the same guard.
        if (getActivity() != null && isAdded())
            ToastUtils.showToast(getActivity(), getString(R.string.class_started));
    }

    @Override
    public void onClassDismiss() {
        if (getActivity() != null && isAdded())
            ToastUtils.showToast(getActivity(), getString(R.string.class_closeed));
    }

    /**
     * Collects whichever of storage write, storage read, camera and record audio are not yet
     * granted. If any are missing it asks for them with REQUEST_CODED, and the join continues in
     * onRequestPermissionsResult. Otherwise, or below API 23 where runtime permissions do not
     * exist, it joins at once.
     */
    private void classrequestPermission() {
        List<String> permissions = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }

            // An empty list means every permission is already granted, so no system dialog is
            // shown.
            if (permissions.size() > 0) {
                String[] pers = permissions.toArray(new String[permissions.size()]);
                requestPermissions(pers, REQUEST_CODED);
            } else {
                PermissionJoinRoom();
            }
        } else {
            PermissionJoinRoom();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Hides the progress indicator whenever the page pauses, including one that a pending join
        // left showing.
        dismissProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
        // Reloads the list on every resume, so the room and banners are fetched again each time
        // the page comes back to the foreground.
        initData();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop: ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "onDetach: ");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Starts as true and becomes false at the first denied permission, after which the loop
        // stops; the join goes ahead only if it is still true.
        boolean hasAllGranted = true;
        if (requestCode == REQUEST_CODED) {
            for (int z = 0; z < grantResults.length; z++) {
                // Only an explicit denial changes the flag.
                if (grantResults[z] != PackageManager.PERMISSION_DENIED) {
                } else {
                    hasAllGranted = false;
                    String permission = permissions[z];
                    // A false rationale result after a denial usually means the user chose not to
                    // be asked again, so the only path left is the app settings screen, which this
                    // dialog offers; cancelling it does nothing.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.remind)).setMessage(getString(R.string.permissions_prompt))
                                .setPositiveButton(getString(R.string.Permissions_prompt),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Opens the system details page for this app's own
                                                // package, where the user can grant the permission
                                                // by hand.
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", getActivity().getApplicationContext().getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);

                                            }
                                        })
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        }).show();
                    }
                    break;
                }
            }
            if (hasAllGranted) {
                PermissionJoinRoom();
            }
        }
    }

    @Override
    public void SetClassRoom(ClassRoomBean roomBean) {
        // A non-null room is stored and both text lines are shown; the join button is enabled by
        // setData, not here.
        if (roomBean != null) {
            this.classRoomBean = roomBean;
            content1.setVisibility(View.VISIBLE);
            content2.setVisibility(View.VISIBLE);
            int type = roomBean.getRoomType();
            String typename = "";
            // Room types map to seat labels such as 4 giving "1对4"; types 3 and 7 match no branch
            // and leave the label empty.
            if (type == 1)
                typename = "1对1";
            if (type == 2)
                typename = "1对2";
            if (type == 4)
                typename = "1对4";
            if (type == 5)
                typename = "1对5";
            if (type == 6)
                typename = "1对6";
            // The first three parts of stampToDate for the start time are joined with single
            // spaces after the room name.
            content1.setText("课堂名称：" + roomBean.getRoomName() + "    上课时间：" + DateUtils.stampToDate(roomBean.getStartTime())[0] + " " + DateUtils.stampToDate(roomBean.getStartTime())[1] + " " + DateUtils.stampToDate(roomBean.getStartTime())[2]);
            // A null teacher name becomes an empty string, so the word null is never printed.
            String s = roomBean.getTeacherName() == null ? "" : roomBean.getTeacherName();
            content2.setText("老师：" + s + "   课程形式：" + typename);
        } else {
            // With no room, the join button shows the no-room image and is disabled, and the
            // second line is set INVISIBLE, which keeps its space in the layout.
            this.classRoomBean = null;
            pivjoinroom.setImageResource(R.mipmap.iv_classroom_notromm);
            pivjoinroom.setEnabled(false);
            content1.setVisibility(View.VISIBLE);
            content2.setVisibility(View.INVISIBLE);
            content1.setText("您最近没有预约课堂");
        }
    }

    public void inputMeetingPassward(final Activity activity, int nTipID, String mid, int type) {
        // Builds a centred popup asking for the room password. Type 1 shows the error icon and red
        // tip text, type 0 hides the icon, and other values leave the layout defaults.
        @SuppressLint("InflateParams")
        View contentView = LayoutInflater.from(activity).inflate(R.layout
                .meeting_password, null);
        final PopupWindow error_popupWindow = new PopupWindow(activity);
        error_popupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.dp_170));
        error_popupWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.dp_140));

        final EditText etpsd = contentView.findViewById(R.id.et_psd);
        TextView tv_room_need_pwd = contentView.findViewById(R.id.tv_room_need_pwd);
        ImageView icon_error = contentView.findViewById(R.id.icon_error);
        CheckBox cb_control_pwd = contentView.findViewById(R.id.cb_control_pwd);
        cb_control_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked gives a masked numeric field and unchecked a plain numeric one.
                if (isChecked) {
                    // Checked means a masked numeric field and unchecked a plain numeric one.
                    etpsd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etpsd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    etpsd.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etpsd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end of the text, since changing the input type and
                // transformation can reset the selection.
                etpsd.setSelection(etpsd.getEditableText().length());
            }
        });
        tv_room_need_pwd.setText(getString(nTipID));
        if (type == 0) {
            icon_error.setVisibility(View.GONE);
        } else if (type == 1) {
            icon_error.setVisibility(View.VISIBLE);
            tv_room_need_pwd.setTextColor(Color.RED);
        }
        contentView.findViewById(R.id.iv_close_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (error_popupWindow != null)
                    error_popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.room_needs_pwd_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ButtonUtils.isFast2DoubleClick flags for this view id are ignored.
                if (!ButtonUtils.isFast2DoubleClick(v.getId())) {
                    String meetingpwd = etpsd.getText().toString();
                    // An empty password only shows a toast and leaves the popup open for another
                    // try.
                    if (TextUtils.isEmpty(meetingpwd)) {
                        ToastUtils.showToast(getActivity(), getString(R.string.password_not_empty));
                    } else {
                        showProgress();
                        // The password is added to the same map the first join used, so the retry
                        // sends the same host, serial and user fields, and its result comes back
                        // through callBack again.
                        if (map != null) {
                            map.put("password", meetingpwd);
                            RoomClient.getInstance().joinRoom(getActivity(), map);
                            KeyBoardUtil.hideKeyBoard(getActivity(), etpsd);
                        }
                        error_popupWindow.dismiss();
                    }
                }
            }
        });
        error_popupWindow.setContentView(contentView);
        error_popupWindow.setFocusable(true);
        error_popupWindow.setTouchable(true);
        error_popupWindow.setOutsideTouchable(false);
        error_popupWindow.setBackgroundDrawable(new BitmapDrawable());
        error_popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        error_popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        // Dims the activity window to 40% while the popup is open; the dismiss listener below sets
        // it back to full opacity.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);
        error_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    public void errorTipDialog(Activity activity, String errorTip) {
        // Shows the tip only when the activity is non-null, not finishing and not destroyed;
        // otherwise the tip is dropped without any message.
        boolean res;
        if (activity == null) {
            res = false;
        } else {
            res = !activity.isFinishing() && !activity.isDestroyed();
        }
        if (res) {
            @SuppressLint("InflateParams")
            View contentView = LayoutInflater.from(activity).inflate(R.layout
                    .layout_login_error_dialog, null);
            final PopupWindow error_tip_popupWindow = new PopupWindow(activity);
            error_tip_popupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.dp_150));
            error_tip_popupWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.dp_115));
            TextView tv_room_need_pwd = contentView.findViewById(R.id.tv_room_need_pwd);
            tv_room_need_pwd.setText(errorTip);
            contentView.findViewById(R.id.iv_close_popup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (error_tip_popupWindow != null)
                        error_tip_popupWindow.dismiss();
                }
            });
            contentView.findViewById(R.id.room_needs_pwd_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK reloads the room list before closing, while the close icon only dismisses
                    // the popup.
                    initData();
                    error_tip_popupWindow.dismiss();
                }
            });
            error_tip_popupWindow.setContentView(contentView);
            error_tip_popupWindow.setFocusable(true);
            error_tip_popupWindow.setTouchable(true);
            error_tip_popupWindow.setOutsideTouchable(false);
            error_tip_popupWindow.setBackgroundDrawable(new BitmapDrawable());
            error_tip_popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            error_tip_popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
            // Dimming goes through getActivity() rather than the activity argument; callBack
            // passes getActivity(), so both refer to the same window there.
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 0.4f;
            getActivity().getWindow().setAttributes(lp);
            error_tip_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A fragment that is shown again after being hidden gets no onResume, so the list is
        // reloaded here instead.
        if (!hidden) {
            initData();
        }
    }

}
