/*
 * Drives the agreement pages, the about screen and the account details screen through their views,
 * using AppTestBase's sign-in and text helpers against the stub server that startHost brings up
 * before each test. The agreement and about screens are checked through a shared title bar, read
 * by position in title and back. The details test signs in first, then enters edit mode, breaks
 * one field at a time to reach each validation toast, saves, and reopens the screen twice to show
 * the saved values are kept.
 */
package com.solrolin.plus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrolin.plus.AppTestBase;
import com.solrolin.plus.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubs.server.StubServer;

public class AccountScreensTest extends AppTestBase {

    /**
     * The details test changes the account on the server, so the server is stopped after each test
     * and the next startHost starts it again.
     */
    @After
    public void freshServer() {
        StubServer.stop();
    }

    @Test
    public void agreementPagesLoadTheirOwnAddressUnderTheirTitleAndCloseByTheBackIcon() {
        // Each row holds the "type" extra to send, the expected title, and the address the WebView
        // should be asked to load.
        String[][] pages = {{"1", "用户注册协议", "https://m.learning-site.example/appRegister"},
                {"2", "隐私政策", "https://m.learning-site.example/appSecret"}};
        for (String[] page : pages) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisetprotocolActivity.class);
            RegisetprotocolActivity screen = Robolectric.buildActivity(RegisetprotocolActivity.class,
                    intent.putExtra("type", page[0])).setup().get();
            assertEquals(page[1], title(screen));
            // getLastLoadedUrl reports the address last passed to loadUrl, so the check needs no
            // page content under Robolectric.
            assertEquals(page[2], shadowOf((WebView) screen.findViewById(R.id.regiset_wv)).getLastLoadedUrl());
            back(screen);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void aboutUsIsTitledAndClosesByTheBackIcon() {
        AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("关于我们", title(screen));
        back(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void accountDetailsAreEditedCheckedSavedToTheServerAndKept() {
        signIn("13800000002", "abc123");
        AccountInfomationActivity screen = Robolectric.buildActivity(AccountInfomationActivity.class).setup().get();
        // The stub account's age is shown as the current year minus 2018; if the current year is
        // 2025, this gives 7 and the text "7岁".
        int years = Calendar.getInstance().get(Calendar.YEAR) - 2018;
        assertDetails(screen, "小红", "女", years + "岁");

        // The first click on img_edit enters edit mode, which shows edt_name and hides username;
        // each later click tries to save.
        View edit = screen.findViewById(R.id.img_edit);
        edit.performClick();
        TextView name = screen.findViewById(R.id.edt_name);
        Spinner age = screen.findViewById(R.id.sp_age);
        Spinner sex = screen.findViewById(R.id.sp_sex);
        assertTrue(name.isShown());
        assertFalse(screen.findViewById(R.id.username).isShown());
        assertEquals("小红", name.getText().toString());
        assertEquals("女", sex.getSelectedItem());
        // Age index 12 is rejected, and after age index 4 is chosen, sex index 2 is rejected. Each
        // earlier field is made valid before the next one is broken, so the toasts come in the
        // order age, sex, name.
        age.setSelection(12);
        edit.performClick();
        assertEquals("请选择年龄", ShadowToast.getTextOfLatestToast());
        age.setSelection(4);
        sex.setSelection(2);
        edit.performClick();
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        sex.setSelection(1);
        // A name containing a space is refused with the name prompt.
        name.setText("红 红");
        edit.performClick();
        assertEquals("请输入正确姓名", ShadowToast.getTextOfLatestToast());
        name.setText("红红");
        edit.performClick();
        // Saving goes to the server, so the success toast arrives later; waitUntil runs the looper
        // until it shows.
        waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(name.isShown());
        // A successful save leaves edit mode; sex index 1 is shown as "男" and age index 4 as "7岁".
        assertDetails(screen, "红红", "男", "7岁");

        // A new screen, and a new one after signing in again, both show the saved values, so they
        // outlive the edited instance.
        assertDetails(Robolectric.buildActivity(AccountInfomationActivity.class).setup().get(), "红红", "男", "7岁");
        signIn("13800000002", "abc123");
        assertDetails(Robolectric.buildActivity(AccountInfomationActivity.class).setup().get(), "红红", "男", "7岁");
    }

    /**
     * The phone is fixed to the account that the details test signs in with.
     */
    private static void assertDetails(Activity screen, String name, String sex, String age) {
        assertEquals("13800000002", text(screen, R.id.cellphone));
        assertEquals(name, text(screen, R.id.username));
        assertEquals(sex, text(screen, R.id.tv_sex));
        assertEquals(age, text(screen, R.id.tv_age));
    }

    /**
     * By position, the title bar's child 1 is the title and child 0 the back control; reordering
     * that bar breaks both this and back.
     */
    private static String title(Activity screen) {
        return ((TextView) ((ViewGroup) screen.findViewById(R.id.title_bar)).getChildAt(1)).getText().toString();
    }

    private static void back(Activity screen) {
        ((ViewGroup) screen.findViewById(R.id.title_bar)).getChildAt(0).performClick();
    }
}
