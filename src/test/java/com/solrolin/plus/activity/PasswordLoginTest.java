/*
 * Walks the password sign-in, registration and password retrieval screens through validation,
 * server failures and success against the stub server. hintAfter clicks a button and reads one
 * hint TextView at once. failWith clears toasts so each sign-in attempt's own message is read.
 * server.lastCaptcha and server.lastSmsCode give the codes the stub last issued. answerAll puts in
 * a server that answers every request with one status, until startHost brings back the stub.
 */
package com.solrolin.plus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrolin.plus.AppTestBase;
import com.solrolin.plus.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

public class PasswordLoginTest extends AppTestBase {

    /**
     * Registration creates an account and retrieval changes a password, so the server is stopped
     * after each test and started again by the next startHost.
     */
    @After
    public void freshServer() {
        StubServer.stop();
    }

    @Test
    public void signedOutStartOpensPasswordLoginWhichChecksFieldsInOrderAndAsksForThePictureCodeFromTheThirdFailure() {
        // A signed-out start asks for the login screen; its agreement dialog is dismissed through
        // tk_service_agree before the screen is used.
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = startNext(LoginActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.tk_service_agree).performClick();
        // Forgot-password opens retrieval, whose register link asks for RegisetActivity; that
        // request is checked by class name only, without starting the screen.
        click(login, "忘记密码");
        click(startNext(RetrievePdwActivity.class), "注册账号");
        assertEquals(RegisetActivity.class.getName(), nextStarted().getComponent().getClassName());

        View button = login.findViewById(R.id.iv_login_btn);
        // Fields are checked phone first: with only a password, the phone hint shows and the
        // password hint stays empty, and a later click clears the hint of a field that is now
        // valid.
        type(login, R.id.password, "abc123");
        assertEquals("请输入账号", hintAfter(login, button, R.id.cellphone_hint));
        assertEquals("", text(login, R.id.password_hint));
        type(login, R.id.cellphone, "1380000");
        assertEquals("手机号格式不正确", hintAfter(login, button, R.id.cellphone_hint));
        type(login, R.id.cellphone, "13800000001");
        type(login, R.id.password, "");
        assertEquals("请输入密码", hintAfter(login, button, R.id.password_hint));
        assertEquals("", text(login, R.id.cellphone_hint));

        // After two wrong passwords and a failure with an unregistered phone, the code row is
        // still hidden; it appears after the next wrong password for the registered phone.
        type(login, R.id.password, "wrong1");
        failWith(login, "账号或密码错误");
        failWith(login, "账号或密码错误");
        type(login, R.id.cellphone, "13912342001");
        failWith(login, "该手机号未注册");
        assertFalse(login.findViewById(R.id.ll_yzm).isShown());
        type(login, R.id.cellphone, "13800000001");
        failWith(login, "账号或密码错误");
        assertTrue(login.findViewById(R.id.ll_yzm).isShown());

        // Tapping the picture fetches a new captcha: the Drawable object is replaced and the
        // stub's code changes.
        ImageView picture = login.findViewById(R.id.iv_login_yzm);
        Drawable shown = picture.getDrawable();
        assertNotNull(shown);
        String code = server.lastCaptcha();
        picture.performClick();
        waitUntil(() -> picture.getDrawable() != shown);
        assertNotEquals(code, server.lastCaptcha());

        // With the code row showing, an empty code is reported once phone and password pass; a
        // missing phone still comes first and clears the code hint.
        type(login, R.id.password, "abc123");
        assertEquals("请输入验证码", hintAfter(login, button, R.id.login_yzm_hint));
        type(login, R.id.cellphone, "");
        assertEquals("请输入账号", hintAfter(login, button, R.id.cellphone_hint));
        assertEquals("", text(login, R.id.login_yzm_hint));
        type(login, R.id.cellphone, "13800000001");
        // Picks a code sure to differ from the issued one: "1111" if the issued code is "0000",
        // else "0000".
        type(login, R.id.et_login_yzm, "0000".equals(server.lastCaptcha()) ? "1111" : "0000");
        failWith(login, "图片验证码错误");
        type(login, R.id.et_login_yzm, server.lastCaptcha());
        button.performClick();
        waitUntil(login::isFinishing);
        // After success, the home screen that was asked for stays open, and a new home screen no
        // longer redirects, so the sign-in was kept.
        assertFalse(startNext(MainActivity.class).isFinishing());
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }

    @Test
    public void registrationFormChecksFieldsAndAgreementAndPassesPictureCheckBeforeTheCode() throws Exception {
        String phone = "13912342002";
        RegisetActivity form = Robolectric.buildActivity(RegisetActivity.class).setup().get();
        // withText returns the last match, since a title can share the register button's text.
        View register = withText(form.getWindow().getDecorView(), "注册");
        assertEquals("请输入手机号码", hintAfter(form, register, R.id.cellphone_hint));
        type(form, R.id.cellphone, "139");
        assertEquals("手机号码格式不正确", hintAfter(form, register, R.id.cellphone_hint));
        type(form, R.id.cellphone, phone);
        assertEquals("请输入验证码", hintAfter(form, register, R.id.idencode_hint));
        // A two-digit code is refused with the same prompt as an empty one.
        type(form, R.id.idencode, "12");
        assertEquals("请输入验证码", hintAfter(form, register, R.id.idencode_hint));
        type(form, R.id.idencode, "1234");
        assertEquals("请选择年龄", hintAfter(form, register, R.id.birth_hint));
        ((Spinner) form.findViewById(R.id.sp_regiset)).setSelection(3);
        // idle(0) runs the looper, so the spinner's selection is handled before the next click
        // reads it.
        idle(0);
        assertEquals("请输入孩子姓名", hintAfter(form, register, R.id.username_hint));
        type(form, R.id.username, "小 明");
        assertEquals("请输入密码", hintAfter(form, register, R.id.password_hint));
        type(form, R.id.password, "ab");
        assertEquals("请输入正确的密码", hintAfter(form, register, R.id.password_hint));
        type(form, R.id.password, "abc456");
        // Unticking the agreement makes the click toast the agreement prompt; once it is ticked
        // again, the spaced name is refused, so the name format is checked after the agreement.
        form.findViewById(R.id.iv_regiset_cob).performClick();
        register.performClick();
        assertEquals("请先同意注册协议", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.iv_regiset_cob).performClick();
        assertEquals("请输入正确姓名", hintAfter(form, register, R.id.username_hint));
        type(form, R.id.username, "小明");

        TextView getCode = form.findViewById(R.id.iv_idencode_btn);
        // The busy server answers 503 with a JSON message. Both register and get-code (after its
        // dialog's confirm) show that message as a toast and close the dialog; ShadowToast.reset
        // lets the second wait see a new toast.
        answerAll(503, "{\"code\":503,\"message\":\"服务器忙\"}");
        register.performClick();
        waitUntil(() -> "服务器忙".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        getCode.performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        waitUntil(() -> "服务器忙".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // startHost stops the busy server and starts the stub again.
        startHost();
        passPictureCheck(getCode, phone);
        // After an SMS is issued, the button counts down from 59s while disabled; idle(60000)
        // moves the looper clock past the countdown, which restores the label and enables the
        // button.
        assertEquals("59s后重试", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        type(form, R.id.idencode, server.lastSmsCode(phone));
        register.performClick();
        waitUntil(form::isFinishing);
        // Registering finishes the form and asks for the login screen, where the new account signs
        // in with the password it was registered with.
        LoginActivity login = startNext(LoginActivity.class);
        idle(60000);
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        ShadowDialog.getLatestDialog().findViewById(R.id.tk_service_agree).performClick();
        type(login, R.id.cellphone, phone);
        type(login, R.id.password, "abc456");
        login.findViewById(R.id.iv_login_btn).performClick();
        waitUntil(login::isFinishing);
    }

    @Test
    public void retrievalChecksFieldsAndSetsANewPasswordThatSignsIn() throws Exception {
        String phone = "13800000002";
        ActivityController<RetrievePdwActivity> screen = Robolectric.buildActivity(RetrievePdwActivity.class).setup();
        RetrievePdwActivity retrieve = screen.get();
        View confirm = withText(retrieve.getWindow().getDecorView(), "确认修改");
        assertEquals("请输入手机号", hintAfter(retrieve, confirm, R.id.retrieve_mobile_error));
        type(retrieve, R.id.retrieve_mobile, "138");
        assertEquals("手机号格式不正确", hintAfter(retrieve, confirm, R.id.retrieve_mobile_error));
        type(retrieve, R.id.retrieve_mobile, phone);
        assertEquals("请输入验证码", hintAfter(retrieve, confirm, R.id.retrieve_code_error));
        type(retrieve, R.id.retrieve_code, "1234");
        assertEquals("请输入新密码", hintAfter(retrieve, confirm, R.id.retrieve_newpwd_error));
        type(retrieve, R.id.retrieve_newpwd, "new 78");
        assertEquals("输入密码格式不正确", hintAfter(retrieve, confirm, R.id.retrieve_newpwd_error));
        type(retrieve, R.id.retrieve_newpwd, "new789");
        // Pausing, stopping and resuming the screen keeps the typed code.
        screen.pause().stop().resume();
        assertEquals("1234", text(retrieve, R.id.retrieve_code));
        // Here the busy body is plain text; only the closing of the progress dialog is awaited.
        answerAll(503, "服务器忙");
        confirm.performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        startHost();

        TextView getCode = retrieve.findViewById(R.id.retrieve_tv_time);
        passPictureCheck(getCode, phone);
        assertEquals("59s后重试", getCode.getText().toString());
        type(retrieve, R.id.retrieve_code, server.lastSmsCode(phone));
        confirm.performClick();
        waitUntil(retrieve::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn(phone, "new789").isFinishing());
    }

    /**
     * Clicking get-code opens a picture-check dialog, and no SMS is issued while it is open (the
     * code is unchanged after 500 ms). Confirming issues a new code and shows the success toast.
     * For a new phone, before may be null.
     */
    private void passPictureCheck(View getCode, String phone) {
        String before = server.lastSmsCode(phone);
        getCode.performClick();
        Dialog check = ShadowDialog.getLatestDialog();
        assertTrue(check.isShowing());
        idle(500);
        assertEquals(before, server.lastSmsCode(phone));
        withText(check.getWindow().getDecorView(), "确认").performClick();
        waitUntil(() -> "获取成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(before, server.lastSmsCode(phone));
    }

    private static void failWith(Activity login, String message) {
        // Clearing toasts first stops an earlier toast with the same text from satisfying the
        // wait.
        ShadowToast.reset();
        login.findViewById(R.id.iv_login_btn).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The hint is read right after the click without running the looper, so validation must finish
     * within the click itself.
     */
    private static String hintAfter(Activity screen, View button, int hint) {
        button.performClick();
        return text(screen, hint);
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Clicks the last view under the screen's decor view whose text matches exactly.
     */
    private static void click(Activity screen, String text) {
        withText(screen.getWindow().getDecorView(), text).performClick();
    }
}
