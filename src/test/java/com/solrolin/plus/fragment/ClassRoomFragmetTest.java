/*
 * Signs in, waits until the classroom fragment shows the expected room and every load has settled,
 * then taps join and checks the result. Covered are the permission request, the settings dialog
 * after a denial, the popups for refused joins, the classroom screen that opens and the room
 * serial held by TKRoomManager. The stub server is stopped after each test, and one test stops it
 * midway so that join fails as if offline. callBack is also driven directly with each join result
 * code.
 */
package com.solrolin.plus.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrolin.plus.AppTestBase;
import com.solrolin.plus.R;
import com.solrolin.plus.activity.MainActivity;
import com.solrolin.plus.model.ClassRoomBean;
import com.solrolin.plus.util.AsyncHttpUtil;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.ui.OneToManyActivity;
import com.zalnotra.ui.OneToOne;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.server.StubServer;

public class ClassRoomFragmetTest extends AppTestBase {
    /**
     * The four permissions join asks for; the first test checks that all four are requested.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set by signInAndLoad, which must run before fragment() or text() is used.
     */
    private MainActivity main;

    @After
    public void freshServer() {
        StubServer.stop();
    }

    private MainActivity signInAndLoad(String phone, String roomName) {
        main = signIn(phone, "abc123");
        TextView content = main.findViewById(R.id.tv_content1);
        // The start loads the list twice, and each answer is parsed on a thread of its own: all of
        // them are handed on before the test goes on, so that none lands after a later load's.
        waitUntil(() -> content.getText().toString().contains(roomName) && loaded());
        return main;
    }

    /** No request of the app's client runs, and no thread is left that parses an answer. */
    private static boolean loaded() {
        // The client's pool is read as a ThreadPoolExecutor with no active task. Threads made
        // without a name get Java's default "Thread-" prefix, so none being left means no parsing
        // thread is still running.
        return ((ThreadPoolExecutor) AsyncHttpUtil.getintacehttps().getThreadPool()).getActiveCount() == 0
                && Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().startsWith("Thread-"));
    }

    private ClassRoomFragmet fragment() {
        return (ClassRoomFragmet) main.getFragmentManager().findFragmentByTag("classroom");
    }

    private static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Waits for a showing popup other than last; passing null accepts any showing popup.
     */
    private static PopupWindow nextPopup(PopupWindow last) {
        waitUntil(() -> popup() != last && popup().isShowing());
        return popup();
    }

    private static String tip(PopupWindow popup) {
        return ((TextView) popup.getContentView().findViewById(R.id.tv_room_need_pwd)).getText().toString();
    }

    private String text(int id) {
        return main.getString(id);
    }

    private static void typeAndConfirm(PopupWindow popup, String password) throws InterruptedException {
        // Waits 1.1 s of real time, not looper time, before typing the password.
        Thread.sleep(1100);
        ((EditText) popup.getContentView().findViewById(R.id.et_psd)).setText(password);
        popup.getContentView().findViewById(R.id.room_needs_pwd_ok).performClick();
    }

    /**
     * Without permissions, join starts the system request for all four. A denied result for
     * request code 4 shows an alert whose confirm opens this app's settings page. Once everything
     * is granted, join opens the one-to-many classroom for the next room's serial.
     */
    @Test
    public void joinButtonAsksForPermissionsThenOpensTheNextRoomsClassroom() {
        signInAndLoad("13800000001", "数学思维 第2课");
        main.findViewById(R.id.piv_classroom_jion).performClick();
        Intent ask = nextStarted();
        assertEquals(4, ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES").length);

        fragment().onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted work, so the settings page start is queued before it is read.
        idle(0);
        Intent page = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:com.solrolin.plus", page.getDataString());

        grantAll();
        main.findViewById(R.id.piv_classroom_jion).performClick();
        assertEquals(OneToManyActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("1845670004", TKRoomManager.getInstance().getRoomProperties().optString("serial"));
    }

    /**
     * The first join is refused with the password tip and no error icon, and confirming an empty
     * password toasts and keeps the popup open. A wrong password brings the 4008 tip with the icon
     * shown, and the right one opens the one-to-one classroom. An unknown room gives the 4007 tip,
     * and confirming it reloads the list.
     */
    @Test
    public void refusedJoinsShowPasswordPopupRoomTipOrNetworkText() throws Exception {
        grantAll();
        signInAndLoad("13800000003", "拼音启蒙 第4课");
        main.findViewById(R.id.piv_classroom_jion).performClick();
        PopupWindow ask = nextPopup(null);
        assertEquals(text(R.string.checkmeeting_error_4110), tip(ask));
        assertEquals(View.GONE, ask.getContentView().findViewById(R.id.icon_error).getVisibility());
        ask.getContentView().findViewById(R.id.room_needs_pwd_ok).performClick();
        assertEquals(text(R.string.password_not_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isShowing());

        typeAndConfirm(ask, "111111");
        PopupWindow again = nextPopup(ask);
        assertEquals(text(R.string.checkmeeting_error_4008), tip(again));
        assertEquals(View.VISIBLE, again.getContentView().findViewById(R.id.icon_error).getVisibility());
        typeAndConfirm(again, "123456");
        assertEquals(OneToOne.class.getName(), nextScreen().getComponent().getClassName());

        ClassRoomBean unknown = new ClassRoomBean();
        // A room with only a third-party id and a name, set straight into the fragment.
        unknown.setRoomThirdId("1845600000");
        unknown.setRoomName("不存在的课");
        fragment().SetClassRoom(unknown);
        main.findViewById(R.id.piv_classroom_jion).performClick();
        PopupWindow tip = nextPopup(again);
        assertEquals(text(R.string.checkmeeting_error_4007), tip(tip));
        tip.getContentView().findViewById(R.id.room_needs_pwd_ok).performClick();
        TextView content = main.findViewById(R.id.tv_content1);
        waitUntil(() -> content.getText().toString().contains("拼音启蒙 第4课"));

        // With the server stopped, the next join shows the network text.
        StubServer.stop();
        main.findViewById(R.id.piv_classroom_jion).performClick();
        assertEquals(text(R.string.WaitingForNetwork), tip(nextPopup(tip)));
    }

    @Test
    public void cancelledBookingTurnsJoinOffAndTheTestRoomIconJoinsTheTestRoom() throws Exception {
        grantAll();
        signInAndLoad("13800000001", "数学思维 第2课");
        Field rooms = StubServer.class.getDeclaredField("rooms");
        rooms.setAccessible(true);
        // Clearing every room's bookedBy leaves this user with no booking after the refresh.
        for (Object room : (List<?>) rooms.get(server)) {
            Field bookedBy = room.getClass().getDeclaredField("bookedBy");
            bookedBy.setAccessible(true);
            bookedBy.set(room, "");
        }
        main.findViewById(R.id.iv_refresh).performClick();
        TextView content = main.findViewById(R.id.tv_content1);
        waitUntil(() -> content.getText().toString().contains("您最近没有预约课堂"));
        View join = main.findViewById(R.id.piv_classroom_jion);
        // With no booked room, join is disabled and shows no dialog; the test room icon still
        // opens its fixed room.
        assertFalse(join.isEnabled());
        join.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.iv_test_room).performClick();
        assertEquals("这是测试", ShadowToast.getTextOfLatestToast());
        assertEquals(OneToManyActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("1845671567", TKRoomManager.getInstance().getRoomProperties().optString("serial"));
    }

    @Test
    public void callBackMapsEachJoinCodeToItsDialog() {
        signInAndLoad("13800000002", "您最近没有预约课堂");
        ClassRoomFragmet fragment = fragment();
        PopupWindow last = popup();
        for (int code : new int[]{0, 100}) {
            fragment.callBack(code);
            assertSame(last, popup());
        }
        Object[][] dialogs = {{101, R.string.checkmeeting_error_5005, null}, {4007, R.string.checkmeeting_error_4007, null},
                {3001, R.string.checkmeeting_error_3001, null}, {3002, R.string.checkmeeting_error_3002, null},
                {3003, R.string.checkmeeting_error_3003, null}, {4109, R.string.checkmeeting_error_4109, null},
                {4103, R.string.checkmeeting_error_4103, null}, {10002, R.string.connectiontime, null},
                {-1, R.string.WaitingForNetwork, null}, {3, R.string.WaitingForNetwork, null},
                {4008, R.string.checkmeeting_error_4008, View.VISIBLE},
                {4012, R.string.checkmeeting_error_4008, View.VISIBLE},
                {4110, R.string.checkmeeting_error_4110, View.GONE}};
        for (Object[] row : dialogs) {
            fragment.callBack((Integer) row[0]);
            assertEquals("code " + row[0], text((Integer) row[1]), tip(popup()));
            View icon = popup().getContentView().findViewById(R.id.icon_error);
            assertEquals("code " + row[0], row[2], icon == null ? null : icon.getVisibility());
        }
        fragment.callBack(5000);
        assertEquals(text(R.string.WaitingForNetwork) + "(5000)", tip(popup()));
    }
}
