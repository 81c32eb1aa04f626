/*
 * Sends the user to the login screen unless the preferences mark a login; otherwise it creates the
 * three tab fragments once and shows one at a time. initData first looks the fragments up by tag,
 * so when the activity is recreated and the manager has kept them, they are reused instead of a
 * second set being added. Permission answers and picture results go to the me tab, which gets a
 * file path for a camera shot or a content URI string for an album pick.
 */
package com.solrolin.plus.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.solrolin.plus.R;
import com.solrolin.plus.base.BaseActivity;
import com.solrolin.plus.fragment.ClassRoomFragmet;
import com.solrolin.plus.fragment.TimeTableFragmet;
import com.solrolin.plus.fragment.UserFragmet;
import com.solrolin.plus.util.SpUtils;
import com.zalnotra.tools.PhotoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The launcher. Without a stored login it opens LoginActivity; otherwise it hosts the
 * classroom, timetable and me tabs, switched by hide/show. It also takes the head picture that
 * the camera or the album returns and hands it to the me tab.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tags under which the fragment manager keeps the three tabs, so they can be found again after
     * recreation.
     */
    private static final String TAG_CLASSROOM = "classroom";
    private static final String TAG_TIMETABLE = "timetable";
    private static final String TAG_USER = "user";

    private TextView tabClassroom, tabTimetable, tabUser;
    private ClassRoomFragmet classRoomFragmet;
    private TimeTableFragmet timeTableFragmet;
    private UserFragmet userFragmet;

    @Override
    public int intiLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        tabClassroom = findViewById(R.id.tab_classroom);
        tabTimetable = findViewById(R.id.tab_timetable);
        tabUser = findViewById(R.id.tab_user);
        tabClassroom.setOnClickListener(this);
        tabTimetable.setOnClickListener(this);
        tabUser.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The flag is read with a Boolean default, so getParam returns a Boolean and the cast
        // holds; finish keeps Back from returning to this screen.
        if (!(Boolean) SpUtils.getParam("isLogin", false)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        FragmentManager fm = getFragmentManager();
        classRoomFragmet = (ClassRoomFragmet) fm.findFragmentByTag(TAG_CLASSROOM);
        timeTableFragmet = (TimeTableFragmet) fm.findFragmentByTag(TAG_TIMETABLE);
        userFragmet = (UserFragmet) fm.findFragmentByTag(TAG_USER);
        // Only the classroom fragment is checked because the three are added together in one
        // transaction, so they exist or are absent as a set.
        if (classRoomFragmet == null) {
            classRoomFragmet = new ClassRoomFragmet();
            timeTableFragmet = new TimeTableFragmet();
            userFragmet = new UserFragmet();
            fm.beginTransaction()
                    .add(R.id.fl_content, classRoomFragmet, TAG_CLASSROOM)
                    .add(R.id.fl_content, timeTableFragmet, TAG_TIMETABLE)
                    .add(R.id.fl_content, userFragmet, TAG_USER)
                    .commit();
        }
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_classroom:
                showTab(0);
                break;
            case R.id.tab_timetable:
                showTab(1);
                break;
            case R.id.tab_user:
                showTab(2);
                break;
        }
    }

    /**
     * Index 0 shows the classroom tab, 1 the timetable tab and any other value the me tab. Hiding
     * all three first leaves exactly one visible, and every visit to the me tab asks for fresh
     * user details.
     */
    private void showTab(int index) {
        getFragmentManager().beginTransaction()
                .hide(classRoomFragmet)
                .hide(timeTableFragmet)
                .hide(userFragmet)
                .show(index == 0 ? classRoomFragmet : index == 1 ? timeTableFragmet : userFragmet)
                .commit();
        tabClassroom.setSelected(index == 0);
        tabTimetable.setSelected(index == 1);
        tabUser.setSelected(index == 2);
        if (index == 2) {
            userFragmet.queryUserInfo();
        }
    }

    /**
     * SelectPopupWindow asks for the photo permissions through this activity; the me tab takes
     * the answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        userFragmet.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without an intent leaves the head picture unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PhotoUtils.REQUEST_CAMERA) {
            // The camera returns a small bitmap in the "data" extra, which is written as a JPEG at
            // quality 90 into the cache directory. The current milliseconds in the file name keep
            // successive shots from overwriting each other.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            File file = new File(getCacheDir(), "head_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                e.printStackTrace();
                // If writing fails, the me tab is not told, so no path to an incomplete file is
                // passed on.
                return;
            }
            userFragmet.setHeadImage(file.getAbsolutePath());
        } else if (requestCode == PhotoUtils.REQUEST_ALBUM) {
            userFragmet.setHeadImage(data.getData().toString());
        }
    }
}
