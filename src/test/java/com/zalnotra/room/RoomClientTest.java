/*
 * Robolectric tests that drive the classroom client through sign-in, joining a room with
 * RoomClient, the classroom screen, its background notification service, the update dialog and the
 * rule for publishing the class-begin message. Each test reads and changes shared singletons:
 * RoomClient, TKRoomManager, the renderer pool and the static RoomSession.isClassBegin flag. The
 * order matters: permissions are granted before sign-in, and a join comes before the classroom
 * activity is built from the screen intent that the join starts. The last test swaps the engine
 * inside TKRoomManager for a recorder and puts the original back afterwards.
 */
package com.zalnotra.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrolin.plus.AppTestBase;
import com.solrolin.plus.activity.LoginActivity;
import com.solrolin.plus.activity.MainActivity;
import com.solrolin.plus.activity.RegisteNewActivity;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.TKRoomManagerImpl;
import com.zalnotra.R;
import com.zalnotra.tools.MonitorService;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.ui.OneToManyActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.tkwebrtc.SurfaceViewRenderer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomClientTest extends AppTestBase {

    /**
     * Shadow of the test application, used to grant permissions and to read which services were
     * started or stopped.
     */
    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Camera, microphone and storage permissions are granted before signing in, so the later join
     * and publish steps do not stop at a permission request. The method returns only after the
     * main screen's first content line shows the expected lesson title.
     */
    private static MainActivity signInWithPermissions() {
        app().grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = signIn("13800000001", "abc123");
        TextView content = main.findViewById(com.solrolin.plus.R.id.tv_content1);
        waitUntil(() -> content.getText().toString().contains("数学思维 第2课"));
        return main;
    }

    /**
     * Builds the map that joinRoom reads. The userid is "t" plus the role, so role 0 gives "t0",
     * the id that the first test evicts. The engine's joinRoom asks /room/check on this host and
     * port for the given serial.
     */
    private static void join(Activity activity, String serial, int role) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("host", RoomClient.webServer);
        map.put("port", 80);
        map.put("serial", serial);
        map.put("nickname", "李老师");
        map.put("userid", "t" + role);
        map.put("clientType", "2");
        map.put("userrole", role);
        RoomClient.getInstance().joinRoom(activity, map);
    }

    private static ViewGroup videos(Activity room) {
        return room.findViewById(R.id.video_container);
    }

    /**
     * The dialog is matched by its heading and then by the given message. The message is what
     * tells the optional-update text from the forced-update text.
     */
    private static Dialog updateDialog(String message) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已有新版本可用") != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(withText(dialog.getWindow().getDecorView(), message) != null);
        return dialog;
    }

    @Test
    public void teacherBeginsClassAndClassroomPlaysPublishedVideoUntilDismissedEvictedOrLeft() throws Exception {
        MainActivity main = signInWithPermissions();
        // Role 0 is the teacher case; the last test shows that role 2 never begins class.
        join(main, "1845670004", 0);
        // The activity is built from the screen intent that the join started, so it gets the
        // extras RoomClient put there.
        ActivityController<OneToManyActivity> room = Robolectric.buildActivity(OneToManyActivity.class, nextScreen()).setup();
        waitUntil(() -> videos(room.get()).getChildCount() == 1);
        assertTrue(videos(room.get()).getChildAt(0) instanceof SurfaceViewRenderer);
        assertTrue(RoomSession.isClassBegin);
        assertEquals("上课啦", ShadowToast.getTextOfLatestToast());
        // Another user who publishes video (publishState 2) is fed straight to the activity. After
        // layout, both views must have a width and the first must end before the second begins, so
        // they sit side by side.
        RoomUser other = new RoomUser("s1", 2);
        other.publishState = 2;
        room.get().onUserJoined(other);
        idle(100);
        View first = videos(room.get()).getChildAt(0);
        View second = videos(room.get()).getChildAt(1);
        assertTrue(first.getWidth() > 0 && first.getRight() <= second.getLeft() && second.getWidth() > 0);

        // Rotating recreates the activity. No service may start, because a rotation must not count
        // as going to the background. The engine's user list holds only this client, so the new
        // screen shows only one view.
        Configuration landscape = new Configuration(room.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        OneToManyActivity teacher = room.configurationChange(landscape).get();
        assertNull(app().getNextStartedService());
        waitUntil(() -> videos(teacher).getChildCount() == 1);
        // The engine echoes a deletion sent to "__all" back as onRemoteDelMsg, which ends the
        // class: the flag clears, the end toast shows, the teacher's view goes and its
        // publishstate returns to 0.
        TKRoomManager.getInstance().delMsg("ClassBegin", "ClassBegin", "__all", new HashMap<String, Object>());
        waitUntil(() -> !RoomSession.isClassBegin);
        assertEquals("下课啦，课堂已结束", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> videos(teacher).getChildCount() == 0);
        assertEquals(0, TKRoomManager.getInstance().getMySelf().publishState);
        // Evicting oneself clears the engine's room and reports onKickedout with this reason. The
        // screen must finish and show the duplicate-login toast.
        TKRoomManager.getInstance().evictUser("t0", RoomClient.Kickout_Repeat);
        waitUntil(teacher::isFinishing);
        assertEquals("您的账号已在其他设备进入课堂", ShadowToast.getTextOfLatestToast());
        // Neither peer id may stay bound in the renderer pool after the screen closes.
        assertFalse(boundRenderers().contains("s1") || boundRenderers().contains("t0"));

        // Joining again from the main screen while class is not on shows no video until this
        // client publishes. publishVideo sets bit 2 of its own publishstate through a property
        // change.
        main.findViewById(com.solrolin.plus.R.id.piv_classroom_jion).performClick();
        OneToManyActivity student = Robolectric.buildActivity(OneToManyActivity.class, nextScreen()).setup().get();
        idle(100);
        assertFalse(RoomSession.isClassBegin);
        assertEquals(0, videos(student).getChildCount());
        TKRoomManager.getInstance().publishVideo();
        waitUntil(() -> videos(student).getChildCount() == 1);
        // Going back leaves the room. The views are cleared, and getMySelf returns null because
        // the engine's leaveRoom empties its room.
        student.onBackPressed();
        assertTrue(student.isFinishing());
        assertEquals(0, videos(student).getChildCount());
        assertNull(TKRoomManager.getInstance().getMySelf());
    }

    @Test
    public void classroomInBackgroundShowsNotificationUntilItReturnsOrCloses() {
        MainActivity main = signInWithPermissions();
        main.findViewById(com.solrolin.plus.R.id.piv_classroom_jion).performClick();
        ActivityController<OneToManyActivity> room = Robolectric.buildActivity(OneToManyActivity.class, nextScreen()).setup();
        // Stopping the classroom must start MonitorService. The test starts that service by hand
        // with the captured intent to check its foreground notification.
        room.pause().stop();
        Intent started = app().getNextStartedService();
        assertEquals(MonitorService.class.getName(), started.getComponent().getClassName());
        ServiceController<MonitorService> service = Robolectric.buildService(MonitorService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("学习 Plus", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("学习 Plus 正在后台运行，点击返回课堂", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A tap on the notification must reopen OneToManyActivity.
        assertEquals(OneToManyActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Coming back to the foreground must stop the service. Destroying the service must also
        // remove its notification.
        room.restart().resume();
        assertEquals(MonitorService.class.getName(), app().getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(shadowOf(service.get()).getNotificationShouldRemoved());

        // After the leave button, stopping the activity must not start the service again; only a
        // stop is issued.
        room.get().findViewById(R.id.tk_leave).performClick();
        room.pause().stop().destroy();
        assertNull(app().getNextStartedService());
        assertEquals(MonitorService.class.getName(), app().getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void newerVersionOffersUpdateWhoseConfirmDownloadsAndOpensTheInstaller() {
        try {
            // The version properties are cleared in finally, so a failing assertion does not leave
            // an update offer for later tests.
            System.setProperty("stub.version.newest", "1.1.0");
            Robolectric.buildActivity(LoginActivity.class).setup();
            Dialog mayUpdate = updateDialog("为了达到最佳使用体验，建议您立即完成版本升级");
            withText(mayUpdate.getWindow().getDecorView(), "取消").performClick();
            assertFalse(mayUpdate.isShowing());
            // Cancelling the optional update starts nothing.
            assertNull(nextStarted());

            // With a lowest version also set, the forced message shows. Confirming asks for two
            // storage permissions through Robolectric's permission-request intent.
            System.setProperty("stub.version.oldest", "1.0.5");
            RegisteNewActivity register = Robolectric.buildActivity(RegisteNewActivity.class).setup().get();
            Dialog mustUpdate = updateDialog("为了获得完整的学习体验，请您立即完成版本升级");
            withText(mustUpdate.getWindow().getDecorView(), "确定").performClick();
            assertFalse(mustUpdate.isShowing());
            String[] storage = nextStarted().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            assertEquals(2, storage.length);
            app().grantPermissions(storage);
            // Request code 1 and two zeros (PERMISSION_GRANTED) report both permissions granted,
            // which lets the download go on. The install intent must then open a non-empty app.apk
            // from the files directory through the file provider URI.
            register.onRequestPermissionsResult(1, storage, new int[]{0, 0});
            Intent install = nextScreen();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content://com.solrolin.plus.fileprovider/download/app.apk", install.getDataString());
            assertTrue(new File(register.getFilesDir(), "download/app.apk").length() > 0);
        } finally {
            System.clearProperty("stub.version.newest");
            System.clearProperty("stub.version.oldest");
        }
    }

    @Test
    public void onlyATeacherInAnAutoRoomOutsideCompany10035BeginsClassUntilEndtimePlus300() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> sent = new ArrayList<String>();
        // Records each message call and still passes it on to the real stub behaviour. pubMsg logs
        // "name to expiresabs" and delMsg logs "name to", so two words mean a deletion and three
        // mean a publish. expiresabs is logged here because the engine's own pubMsg drops it.
        TKRoomManagerImpl recorder = new TKRoomManagerImpl() {
            @Override
            public int pubMsg(String name, String id, String to, Object data, boolean save, long expiresabs) {
                sent.add(name + " " + to + " " + expiresabs);
                return super.pubMsg(name, id, to, data, save, expiresabs);
            }

            @Override
            public int delMsg(String name, String id, String to, Object data) {
                sent.add(name + " " + to);
                return super.delMsg(name, id, to, data);
            }
        };
        // The private manager field of TKRoomManager is replaced with the recorder. The original
        // engine is kept and put back in finally, so later tests use the normal engine.
        Field manager = TKRoomManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        Object engine = manager.get(TKRoomManager.getInstance());
        manager.set(TKRoomManager.getInstance(), recorder);
        RoomClient.getInstance().regiestInterface(null, null);
        try {
            // Each begin call joins a room, changes one room property and reports what
            // beforeClassMode sent. "[]" means nothing was sent: the first serial, the second with
            // every property kept, role 2, and an endtime that was removed.
            assertEquals("[]", begin(host, sent, "1845679035", 0, null, null));
            assertEquals("[]", begin(host, sent, "1845670002", 0, null, null));
            assertEquals("[]", begin(host, sent, "1845670004", 2, null, null));
            assertEquals("[]", begin(host, sent, "1845670004", 0, "endtime", null));
            // Removing companyid from the second serial's room is the one case here that sends
            // ClassBegin to "__all". Its absolute expiry is endtime plus 300.
            String sentWithoutCompany = begin(host, sent, "1845670002", 0, "companyid", null);
            assertEquals("[ClassBegin __all " + endPlus300() + "]", sentWithoutCompany);
            assertTrue(RoomSession.isClassBegin);
            // Once class has begun, a second beforeClassMode sends nothing.
            OtherCompanyLogic.getInstance().beforeClassMode();
            assertTrue(sent.isEmpty());
            // With notLeaveAfterClass true, a deletion of __AllAll aimed at "__none" is sent
            // before the usual ClassBegin.
            String sentNotLeaving = begin(host, sent, "1845670004", 0, null, "notLeaveAfterClass");
            assertEquals("[__AllAll __none, ClassBegin __all " + endPlus300() + "]", sentNotLeaving);
        } finally {
            manager.set(TKRoomManager.getInstance(), engine);
        }
    }

    /**
     * Reads the pool's private rendererArrayList field. Despite its name, it is a map whose values
     * are the peer ids bound to renderers.
     */
    private static Collection<String> boundRenderers() throws Exception {
        Field pool = TkVideoViewCatchUtils.class.getDeclaredField("rendererArrayList");
        pool.setAccessible(true);
        return ((Map<?, String>) pool.get(TkVideoViewCatchUtils.getmInstance())).values();
    }

    /**
     * Expected expiry for ClassBegin, taken from the room just joined: an endtime of 1000 gives
     * 1300.
     */
    private static long endPlus300() throws Exception {
        return TKRoomManager.getInstance().getRoomProperties().getLong("endtime") + 300;
    }

    private static String begin(Activity host, List<String> sent, String serial, int role, String drop,
            String setTrue) throws Exception {
        join(host, serial, role);
        // The started screen intent is taken but no activity is built from it; beforeClassMode is
        // called directly instead.
        nextScreen();
        JSONObject room = TKRoomManager.getInstance().getRoomProperties();
        // A null drop removes nothing, because org.json's remove on an absent name returns null.
        room.remove(drop);
        if (setTrue != null) {
            room.put(setTrue, true);
        }
        OtherCompanyLogic.getInstance().beforeClassMode();
        idle(0);
        // The log is read and then emptied, so each call reports only its own messages.
        String result = sent.toString();
        sent.clear();
        return result;
    }
}
