/*
 * Robolectric tests that drive the sign-in flow screen by screen, from the consent dialog through
 * phone entry, SMS code, age and name, and check the toasts, dialogs, started activities and
 * stored preferences at each step. Each screen is handed on with the base class's startNext,
 * nextStarted and waitUntil, and the stub server `server` supplies the codes the app sent.
 * phoneScreen and codeScreen build the path up to the phone and code screens. expireCode ages a
 * stored code through reflection so that expiry can be tested without waiting.
 */
package com.solrolin.plus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrolin.plus.AppTestBase;
import com.solrolin.plus.R;
import com.solrolin.plus.util.SharePreferenceUtil;
import com.solrolin.plus.util.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import stubs.server.StubServer;

public class SignInTest extends AppTestBase {

    /**
     * Disagreeing swaps the first panel for a second one, and agree2 brings the first back.
     * Disagreeing on both panels closes the dialog without storing the flag. Agreeing later stores
     * it, and the two links in the text open the agreement screen with type "1" and "2".
     */
    @Test
    public void consentDialogStoresAgreementOnlyOnAgreeAndLinksToBothAgreements() {
        Robolectric.buildActivity(MainActivity.class).setup();
        startNext(LoginActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tk_service_disagree).performClick();
        assertFalse(dialog.findViewById(R.id.service_agreement_cl1).isShown());
        assertTrue(dialog.findViewById(R.id.service_agreement_cl2).isShown());
        dialog.findViewById(R.id.tk_service_agree2).performClick();
        assertTrue(dialog.findViewById(R.id.service_agreement_cl1).isShown());
        dialog.findViewById(R.id.tk_service_disagree).performClick();
        dialog.findViewById(R.id.tk_service_disagree2).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(agreed());

        // No agreement was stored, so a new login screen shows the consent dialog again.
        Robolectric.buildActivity(LoginActivity.class).setup();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.tk_service_content);
        // The content text carries the two agreement links as clickable spans, taken here in text
        // order.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        Intent agreement = nextStarted();
        assertEquals(RegisetprotocolActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("1", agreement.getStringExtra("type"));
        links[1].onClick(text);
        assertEquals("2", nextStarted().getStringExtra("type"));
        dialog.findViewById(R.id.tk_service_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(agreed());

        // Once agreement is stored, the sign-up screen opens no dialog, so the latest dialog is
        // still the consent one.
        Robolectric.buildActivity(RegisteNewActivity.class).setup();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /**
     * Walks a number the server does not know through the whole sign-up: phone checks, countdown,
     * a wrong code, a cancelled back dialog, then age and name, and ends logged in on the main
     * screen.
     */
    @Test
    public void newPhoneSignsUpWithCodeAgeAndNameAndOpensHomeLoggedIn() {
        String phone = "13912341001";
        RegisteNewActivity start = phoneScreen();
        View next = start.findViewById(R.id.btn_catch_erifivcation_code);
        EditText field = start.findViewById(R.id.edt_phone);
        next.performClick();
        assertEquals("请先输入手机号哦", toast());
        field.setText("1391234");
        next.performClick();
        assertEquals("手机号格式错误", toast());
        field.setText(phone);
        // The field groups the eleven digits 3-4-4 with spaces as they are set.
        assertEquals("139 1234 1001", field.getText().toString());
        next.performClick();
        // The code request is answered asynchronously, so the test waits until the next screen is
        // queued before taking it.
        waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);

        InputPwdActicity code = startNext(InputPwdActicity.class);
        assertTrue(text(code, R.id.tv_desc).endsWith(phone));
        assertEquals("59s后重新获取", text(code, R.id.tv_get_code_desc));
        assertFalse(code.findViewById(R.id.tv_get_code).isShown());
        // Running the clock past the 59-second countdown swaps the countdown text for the retry
        // link.
        idle(60000);
        assertTrue(code.findViewById(R.id.tv_get_code).isShown());
        assertFalse(code.findViewById(R.id.tv_get_code_desc).isShown());
        // wrong() yields a four-digit code that differs from the one the server issued.
        enterCode(code, wrong(server.lastSmsCode(phone)));
        waitUntil(() -> "验证码错误".equals(toast()));
        // A wrong code empties every box, so the next entry starts from the first box.
        assertEquals("", codeBoxes(code));
        code.findViewById(R.id.llyt_back).performClick();
        Dialog back = ShadowDialog.getLatestDialog();
        assertNotNull(withText(back.getWindow().getDecorView(), "确定返回？"));
        // Cancelling the back dialog closes it and leaves the code screen open.
        withText(back.getWindow().getDecorView(), "取消").performClick();
        assertFalse(back.isShowing());
        assertFalse(code.isFinishing());
        enterCode(code, server.lastSmsCode(phone));
        waitUntil(() -> shadowOf(code).peekNextStartedActivity() != null);

        AgeSelectedActivity age = startNext(AgeSelectedActivity.class);
        age.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择宝贝年龄", toast());
        assertNull(nextStarted());
        ((ViewGroup) age.findViewById(R.id.flow_layout)).getChildAt(3).performClick();
        // The option picked is the one at index 3 of the flow layout, and the age stored at the
        // end is "6".
        age.findViewById(R.id.btn_confirm).performClick();

        InputNameActivity name = startNext(InputNameActivity.class);
        name.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入宝贝的名字", toast());
        ((EditText) name.findViewById(R.id.edt_name)).setText("豆豆");
        name.findViewById(R.id.btn_confirm).performClick();
        // The name screen finishes only after the sign-up answer arrives, so the wait must come
        // before the main screen is taken.
        waitUntil(name::isFinishing);

        assertFalse(startNext(MainActivity.class).isFinishing());
        assertEquals(true, SpUtils.getParam("isLogin", false));
        assertEquals(phone, SpUtils.getParam("cellphone", ""));
        assertEquals("豆豆", SpUtils.getParam("userName", ""));
        assertEquals("6", SpUtils.getParam("age", ""));
    }

    /**
     * A number the server already knows logs in straight after the code check and skips age and
     * name; the stored user name comes from the server's record.
     */
    @Test
    public void knownPhoneLogsInWithCodeAfterAWrongOne() {
        String phone = "13800000002";
        InputPwdActicity code = codeScreen(phone);
        enterCode(code, wrong(server.lastSmsCode(phone)));
        waitUntil(() -> "验证码错误".equals(toast()));
        assertEquals("", codeBoxes(code));
        enterCode(code, server.lastSmsCode(phone));
        waitUntil(code::isFinishing);
        assertEquals("登录成功", toast());
        assertFalse(startNext(MainActivity.class).isFinishing());
        assertEquals("小红", SpUtils.getParam("userName", ""));
    }

    /**
     * The first two wrong codes only toast. The third shows a dialog whose confirm requests a new
     * code, clears the boxes and restarts the countdown. An expired code shows the expiry dialog,
     * both for a known number and for a new one, and the new one moves to no further screen.
     */
    @Test
    public void codeTriedWrongThriceOrExpiredShowsDialogWhoseConfirmRequestsANewCode() throws Exception {
        String phone = "13800000001";
        InputPwdActicity code = codeScreen(phone);
        String first = server.lastSmsCode(phone);
        for (int i = 0; i < 2; i++) {
            // Each wrong entry toasts the same text, so the toast is reset first; otherwise the
            // wait would match the previous round's toast.
            ShadowToast.reset();
            enterCode(code, wrong(first));
            waitUntil(() -> "验证码错误".equals(toast()));
        }
        enterCode(code, wrong(first));
        waitUntil(() -> "验证码错误多次，请重新获取".equals(dialogMessage()));
        idle(20000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "获取成功".equals(toast()));
        assertFalse(first.equals(server.lastSmsCode(phone)));
        assertEquals("", codeBoxes(code));
        assertEquals("59s后重新获取", text(code, R.id.tv_get_code_desc));

        // The code just issued is aged past its lifetime, so entering it is refused as expired.
        expireCode(phone);
        enterCode(code, server.lastSmsCode(phone));
        waitUntil(() -> "验证码已过期，请重新获取".equals(dialogMessage()));

        String newPhone = "13912341002";
        InputPwdActicity signUp = codeScreen(newPhone);
        expireCode(newPhone);
        enterCode(signUp, server.lastSmsCode(newPhone));
        waitUntil(() -> "验证码已过期，请重新获取".equals(dialogMessage()));
        assertNull(nextStarted());

        // A second code screen is built from signUp's intent, so it works on the same new number.
        ActivityController<InputPwdActicity> left = Robolectric.buildActivity(InputPwdActicity.class, signUp.getIntent()).setup();
        ShadowToast.reset();
        left.get().findViewById(R.id.tv_get_code).performClick();
        // The screen is destroyed before the answer arrives, and the success toast must still
        // appear.
        left.pause().stop().destroy();
        waitUntil(() -> "获取成功".equals(toast()));
    }

    /**
     * A name screen started without extras has no stored code; skipping the name still sends the
     * login, and the server's refusal is shown as a toast.
     */
    @Test
    public void skippingTheNameWithNoStoredCodeSendsTheLoginAndShowsTheAnswer() {
        InputNameActivity name = Robolectric.buildActivity(InputNameActivity.class).setup().get();
        name.findViewById(R.id.tv_ignore).performClick();
        waitUntil(() -> "该手机号未注册".equals(toast()));
    }

    /**
     * Goes from the main screen to the sign-up screen. The consent dialog is accepted only while
     * the agree flag is unset, and the code login entry is found by its text.
     */
    private RegisteNewActivity phoneScreen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = startNext(LoginActivity.class);
        if (!agreed()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.tk_service_agree).performClick();
        }
        withText(login.getWindow().getDecorView(), "验证码登录/注册").performClick();
        return startNext(RegisteNewActivity.class);
    }

    /**
     * Enters the phone, requests a code and returns the code screen once the request has been
     * answered.
     */
    private InputPwdActicity codeScreen(String phone) {
        RegisteNewActivity screen = phoneScreen();
        ((EditText) screen.findViewById(R.id.edt_phone)).setText(phone);
        screen.findViewById(R.id.btn_catch_erifivcation_code).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return startNext(InputPwdActicity.class);
    }

    /**
     * Reads the stub server's private smsCodes map and moves that number's issuedAt back by 6 * 60
     * * 1000 = 360000 ms, so the code looks six minutes older. The phone must already have a code,
     * or the lookup returns null.
     */
    private void expireCode(String phone) throws Exception {
        Field codes = StubServer.class.getDeclaredField("smsCodes");
        codes.setAccessible(true);
        Object code = ((Map<?, ?>) codes.get(server)).get(phone);
        Field issuedAt = code.getClass().getDeclaredField("issuedAt");
        issuedAt.setAccessible(true);
        issuedAt.setLong(code, issuedAt.getLong(code) - 6 * 60 * 1000L);
    }

    /**
     * Sets one digit in each of the first four boxes; the code must have at least four characters,
     * or substring throws.
     */
    private static void enterCode(Activity screen, String code) {
        ViewGroup boxes = screen.findViewById(R.id.verificationcodeview);
        for (int i = 0; i < 4; i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    /**
     * Joins the text of every box, giving "" when all boxes are empty.
     */
    private static String codeBoxes(Activity screen) {
        ViewGroup boxes = screen.findViewById(R.id.verificationcodeview);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < boxes.getChildCount(); i++) {
            code.append(((EditText) boxes.getChildAt(i)).getText());
        }
        return code.toString();
    }

    /**
     * Gives "1111", or "2222" when the code itself is "1111", so the result never equals the code.
     */
    private static String wrong(String code) {
        return "1111".equals(code) ? "2222" : "1111";
    }

    /**
     * Null when there is no alert dialog or it is no longer showing, so waits never match the
     * message of a dismissed dialog.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    private static boolean agreed() {
        return SharePreferenceUtil.getBoolean(RuntimeEnvironment.getApplication(), "agree", false);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
