/*
 * Shows a bottom sheet that offers to take a photo or to pick one from the album, through one
 * shared instance. showPopupWindow stores the calling activity and wires both choices to
 * classrequestPermission. That method either asks for storage and camera permissions, or opens the
 * camera or album through PhotoUtils and closes the sheet. The stored activity and the reused
 * popup window persist across calls, so classrequestPermission relies on showPopupWindow having
 * run first.
 */
package com.zalnotra.viewutils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.tools.PhotoUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectPopupWindow {
    /**
     * Created eagerly. Every caller gets this one object, so the activity passed to the latest
     * showPopupWindow call is the one used.
     */
    private static SelectPopupWindow instance = new SelectPopupWindow();
    private Activity activity;
    private PopupWindow popupWindow;

    public static SelectPopupWindow getInstance() {
        return instance;
    }

    public void showPopupWindow(final Activity activity, View view) {
        this.activity = activity;
        View contentView = LayoutInflater.from(activity)
                .inflate(R.layout.tk_selectpopupwindow, null);
        TextView takephoto = contentView.findViewById(R.id.tvTakePhoto);
        takephoto.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                classrequestPermission(0);
            }
        });
        TextView selectphoto = contentView.findViewById(R.id.tvSelectPhoto);
        selectphoto.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                classrequestPermission(1);
            }
        });
        // The window is built once and reused; only its content view is replaced on each call.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setContentView(contentView);
        // A background, together with the focusable and outside-touchable settings, lets a tap
        // outside the sheet close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Slides the content up from one parent height below to its final position over 200 ms.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 1,
                TranslateAnimation.RELATIVE_TO_PARENT, 0);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(200);
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        contentView.startAnimation(animation);
    }

    /**
     * A type of 0 opens the camera; any other value opens the album.
     */
    private void classrequestPermission(int type) {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissions.add(Manifest.permission.CAMERA);
            }
            // If any of the three permissions is missing, all the missing ones are requested under
            // request code 1 and nothing opens. The sheet stays up, and the result goes to the
            // activity. When nothing is missing, the chosen action runs and the sheet closes.
            if (permissions.size() > 0) {
                String[] pers = permissions.toArray(new String[permissions.size()]);
                activity.requestPermissions(pers, 1);
            } else {
                if (type == 0) {
                    PhotoUtils.openCamera(activity);
                } else {
                    PhotoUtils.openAlbum(activity);
                }
                popupWindow.dismiss();
            }
        } else {
            // Below Android 6.0 permissions are granted at install, so the chosen action runs
            // directly.
            if (type == 0) {
                PhotoUtils.openCamera(activity);
            } else {
                PhotoUtils.openAlbum(activity);
            }
            popupWindow.dismiss();
        }
    }
}
