/*
 * Exercises the home screen after signIn: its three tab fragments looked up by the tags in TABS,
 * the classroom panel and banners, the timetable's expandable list, the user tab's links, logout,
 * and avatar picking. Image checks read what Glide was asked to load, through loaded, rather than
 * pixels. Screens the app opens are started with startNext, and stopping the stub server mid-test
 * brings up each fragment's no-network panel. The h1000dp qualifier makes the window 1000dp tall,
 * so more list rows and banners get child views for rows and the RecyclerView to count.
 */
package com.solrolin.plus.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.SingleRequest;
import com.solrolin.plus.AppTestBase;
import com.solrolin.plus.R;
import com.solrolin.plus.api.Urls;
import com.solrolin.plus.util.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

@Config(qualifiers = "h1000dp")
public class HomeTest extends AppTestBase {
    /**
     * Parallel arrays: index i gives the fragment tag and its tab button (0 classroom, 1
     * timetable, 2 user), as used by assertTab and in.
     */
    private static final String[] TABS = {"classroom", "timetable", "user"};
    private static final int[] TAB_BUTTONS = {R.id.tab_classroom, R.id.tab_timetable, R.id.tab_user};

    @Test
    public void signedInStartShowsClassroomAndEachTabReloadsWhenShown() throws IOException {
        MainActivity main = signIn("13800000001", "abc123");
        assertTab(main, 0);
        try {
            // The name is changed on the server before the user tab is shown, so seeing it shows
            // the tab reloads each time it is shown.
            renameOnServer("大明");
            main.findViewById(R.id.tab_user).performClick();
            waitUntil(() -> text(main, R.id.tv_username).equals("大明"));
            assertTab(main, 2);
            // With the server gone, showing the timetable tab makes that fragment's no-network
            // panel appear; the finally stop also runs if an assertion fails midway.
            StubServer.stop();
            main.findViewById(R.id.tab_timetable).performClick();
            waitUntil(() -> in(main, 1, R.id.rl_notwork).isShown());
            assertTab(main, 1);
        } finally {
            StubServer.stop();
        }
    }

    @Test
    public void classroomShowsNextRoomWithJoinButtonAndBanners() {
        MainActivity main = signIn("13800000001", "abc123");
        // The teacher line is awaited first, as a sign that room data arrived. The regex pins only
        // the format of the time: a four-digit year, month and day, an English weekday name, and
        // hh:mm.
        waitUntil(() -> text(main, R.id.tv_content2).startsWith("老师"));
        assertTrue(text(main, R.id.tv_content1).matches(
                "课堂名称：数学思维 第2课    上课时间：\\d{4}-\\d\\d-\\d\\d  [A-Z][a-z]+day \\d\\d:\\d\\d"));
        assertEquals("老师：李老师   课程形式：1对4", text(main, R.id.tv_content2));
        assertTrue(main.findViewById(R.id.piv_classroom_jion).isEnabled());
        RecyclerView banners = main.findViewById(R.id.rv_list);
        // Banners bind and load on their own, so the count and each Glide request are awaited
        // separately; the i-th banner must be HOST/banner/(i+1).png, so order is checked too.
        waitUntil(() -> banners.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            View banner = banners.getChildAt(i);
            waitUntil(() -> loaded(banner) != null);
            assertEquals(Urls.HOST + "/banner/" + (i + 1) + ".png", loaded(banner));
        }
    }

    @Test
    public void userWithoutRoomsSeesNoneBookedAndEmptyTimetableGroups() {
        MainActivity main = signIn("13800000002", "abc123");
        // This account has no rooms: the classroom shows the none-booked text and hides the second
        // line.
        waitUntil(() -> text(main, R.id.tv_content1).equals("您最近没有预约课堂"));
        assertFalse(main.findViewById(R.id.tv_content2).isShown());
        main.findViewById(R.id.tab_timetable).performClick();
        ExpandableListView list = main.findViewById(R.id.timetable_elv);
        // Two group rows come first; after both groups are expanded, each shows its placeholder
        // row right under its header, giving four rows.
        waitUntil(() -> rows(list).size() == 2);
        tap(list, 1);
        tap(list, 0);
        waitUntil(() -> rows(list).equals(asList("未上课程 0/0", "您还没有预约课程", "已上课程 0/0", "您还未上过课")));
    }

    @Test
    public void classroomWithoutServerShowsNoNetworkPanelThatReloads() {
        MainActivity main = signIn("13800000001", "abc123");
        // The panel is taken before loading, and the first load is awaited, so the panel only
        // appears because iv_refresh failed with the server stopped.
        View panel = in(main, 0, R.id.rl_notwork);
        waitUntil(() -> text(main, R.id.tv_content2).startsWith("老师"));
        StubServer.stop();
        main.findViewById(R.id.iv_refresh).performClick();
        waitUntil(panel::isShown);
        // With the server back, renewload reloads the classroom and hides the panel.
        StubServer.start(80);
        panel.findViewById(R.id.renewload).performClick();
        waitUntil(() -> !panel.isShown());
        assertTrue(text(main, R.id.tv_content1).startsWith("课堂名称：数学思维 第2课"));
    }

    @Test
    public void timetableListsComingSoonestFirstAndPastLatestFirstTogglingOnTap() {
        MainActivity main = signIn("13800000001", "abc123");
        main.findViewById(R.id.tab_timetable).performClick();
        ExpandableListView list = main.findViewById(R.id.timetable_elv);
        // The group counts read 7 upcoming and 3 past of 10 rooms. Group 0 is expanded and its
        // first four rooms are checked soonest first; after it collapses, group 1, the last group,
        // shows its three rooms latest first after both headers.
        waitUntil(() -> rows(list).equals(asList("未上课程 7/10", "已上课程 3/10")));
        tap(list, 0);
        waitUntil(() -> rows(list).size() > 2);
        assertEquals(asList("未上课程 7/10", "数学思维 第2课", "拼音启蒙 第2课", "英语绘本 第1课", "体验课：科学小实验"),
                rows(list).subList(0, 5));
        tap(list, 0);
        waitUntil(() -> rows(list).size() == 2);
        tap(list, 1);
        waitUntil(() -> rows(list).equals(
                asList("未上课程 7/10", "已上课程 3/10", "数学思维 第1课", "体验课：英语绘本", "拼音启蒙 第1课")));
    }

    @Test
    public void meTabShowsUserOpensLinksAndLogsOutOnlyWhenConfirmed() throws IOException {
        MainActivity main = signIn("13800000001", "abc123");
        main.findViewById(R.id.tab_user).performClick();
        View head = main.findViewById(R.id.img_head);
        // Until imgPath is stored, the head shows the default mipmap, passed to Glide as a
        // resource id. Storing a path and then switching tabs away and back makes the head load
        // that path.
        waitUntil(() -> Integer.valueOf(R.mipmap.def_headimg).equals(loaded(head)));
        assertEquals("小明", text(main, R.id.tv_username));
        assertEquals("版本1.0.0", text(main, R.id.app_version));
        String stored = picture(main).getPath();
        SpUtils.setParam("imgPath", stored);
        main.findViewById(R.id.tab_classroom).performClick();
        main.findViewById(R.id.tab_user).performClick();
        waitUntil(() -> stored.equals(loaded(head)));

        // The privacy link sends type "2" and the user agreement link type "1", the same values
        // AccountScreensTest uses for those pages. startNext takes each request, so the next check
        // sees the one that follows.
        main.findViewById(R.id.app_protocol).performClick();
        assertEquals("2", startNext(RegisetprotocolActivity.class).getIntent().getStringExtra("type"));
        main.findViewById(R.id.app_user).performClick();
        assertEquals("1", startNext(RegisetprotocolActivity.class).getIntent().getStringExtra("type"));
        main.findViewById(R.id.iv_userinfo_btn).performClick();
        startNext(AccountInfomationActivity.class);
        main.findViewById(R.id.iv_aboutus_btn).performClick();
        startNext(AboutUsActivity.class);

        // Cancel leaves the home screen running. Confirm finishes it, stores isLogin as false (the
        // default true is passed, so false must have been stored) and asks for RegisteNewActivity.
        // A new home screen then finishes at once and asks for LoginActivity.
        main.findViewById(R.id.iv_finish_login).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
        assertFalse(main.isFinishing());
        main.findViewById(R.id.iv_finish_login).performClick();
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(withText(ask, "确定要退出登录吗？"));
        withText(ask, "确定").performClick();
        assertTrue(main.isFinishing());
        assertFalse((Boolean) SpUtils.getParam("isLogin", true));
        startNext(RegisteNewActivity.class);
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
        startNext(LoginActivity.class);
    }

    @Test
    public void avatarAsksForPermissionsThenShowsTheCameraOrAlbumPicture() throws IOException {
        MainActivity main = signIn("13800000002", "abc123");
        main.findViewById(R.id.tab_user).performClick();
        long shown = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() - shown > 1000);
        ShadowActivity shadow = shadowOf(main);
        View head = main.findViewById(R.id.img_head);
        main.findViewById(R.id.fl_head).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tvTakePhoto).performClick();
        // The first take-photo tap only asks for storage and camera permissions; the popup stays
        // open and no image-capture intent is started yet.
        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        assertEquals(asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA), asList(asked));
        assertTrue(popup.isShowing());
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadow.getNextStartedActivityForResult().intent.getAction());
        // The grant is delivered by calling onRequestPermissionsResult directly with request code
        // 1 and all three granted, after which the camera intent is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries a 60x60 bitmap in "data"; the app writes it to a non-empty
        // file in the cache directory and gives that path to Glide as a String.
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitUntil(() -> loaded(head) instanceof String);
        File taken = new File((String) loaded(head));
        assertEquals(main.getCacheDir(), taken.getParentFile());
        assertTrue(taken.length() > 0);

        main.findViewById(R.id.fl_head).performClick();
        popup.getContentView().findViewById(R.id.tvSelectPhoto).performClick();
        assertFalse(popup.isShowing());
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());
        Uri picked = Uri.fromFile(picture(main));
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitUntil(() -> picked.toString().equals(loaded(head)));
    }

    /**
     * For each tab, exactly the shown one has its button selected and its fragment view visible.
     */
    private static void assertTab(MainActivity main, int shown) {
        for (int i = 0; i < 3; i++) {
            assertEquals(i == shown, main.findViewById(TAB_BUTTONS[i]).isSelected());
            assertEquals(i == shown, main.getFragmentManager().findFragmentByTag(TABS[i]).getView().isShown());
        }
    }

    /**
     * Looks views up inside one tab's fragment, because ids such as rl_notwork exist in both the
     * classroom and timetable fragments.
     */
    private static View in(MainActivity main, int tab, int id) {
        return main.getFragmentManager().findFragmentByTag(TABS[tab]).getView().findViewById(id);
    }

    /** The group rows as "name count/total", the room rows as the room name, placeholders as their text. */
    private static List<String> rows(ExpandableListView list) {
        // Only rows that have child views are read. A row with a name view is a group header;
        // otherwise a visible tv_emp is a placeholder; otherwise it is a room row.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.name);
            TextView empty = row.findViewById(R.id.tv_emp);
            if (name != null) {
                rows.add(name.getText() + " " + ((TextView) row.findViewById(R.id.countOrsum)).getText());
            } else if (empty.isShown()) {
                rows.add(empty.getText().toString());
            } else {
                // A room row's name is tv_content1 up to the first run of three or more spaces,
                // minus its first five characters. For example, "课堂名称：数学思维 第2课    上课时间：…" gives
                // "数学思维 第2课".
                rows.add(((TextView) row.findViewById(R.id.tv_content1)).getText().toString().split(" {3,}")[0].substring(5));
            }
        }
        return rows;
    }

    private static void tap(ExpandableListView list, int group) {
        // Turns the group index into a flat position, which counts the expanded children above it.
        // Clicking the child view there toggles the group, and idle(100) lets the list lay out
        // again.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(list.getChildAt(position), position, 0);
        idle(100);
    }

    /**
     * What Glide loaded into the view, once its request is complete, else null. Robolectric's
     * default graphics draw no pixels, so this checks what the app handed Glide.
     */
    private static Object loaded(View view) {
        // Glide keeps its request as the view's tag; model is a private field of SingleRequest, so
        // it is read by reflection, and null is returned until the request is complete.
        Request request = (Request) view.getTag();
        try {
            Field model = SingleRequest.class.getDeclaredField("model");
            model.setAccessible(true);
            return request != null && request.isComplete() ? model.get(request) : null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes a 60x60 PNG to the cache directory; nanoTime in the name keeps files from repeated
     * calls apart.
     */
    private static File picture(Activity activity) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        File file = new File(activity.getCacheDir(), "picture" + System.nanoTime() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Another device renames the signed-in user on the server. */
    private static void renameOnServer(String name) throws IOException {
        // Posts a JSON update for the stored user id straight to UPDATE_USERINFO, without going
        // through the app. The name goes into the JSON as is, so it must not contain quotes.
        // getInputStream sends the request and waits for the reply.
        HttpURLConnection connection = (HttpURLConnection) new URL(Urls.UPDATE_USERINFO).openConnection();
        connection.setDoOutput(true);
        String body = "{\"userId\":\"" + SpUtils.getParam("id", "") + "\",\"userName\":\"" + name + "\"}";
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        connection.getInputStream().close();
    }
}
