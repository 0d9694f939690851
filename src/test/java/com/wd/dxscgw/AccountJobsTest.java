/*
 * Robolectric tests of the account flows, driven through the real screens: SplashActivity's
 * automatic sign-in, LoginActivity, RegisterActivity in its register and password-recovery modes,
 * and CodeUtils' reply checks. They use helpers inherited from PortalTest (register, post,
 * smsCode, waitFor) and its portal. Results are read from started intents, toasts, Constant and
 * the "dxscgw" preferences. Outcomes that depend on a request are awaited with waitFor; checks
 * made before any request are asserted at once.
 */
package com.wd.dxscgw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.wd.dxscgw.ui.LoginActivity;
import com.wd.dxscgw.ui.MainActivity;
import com.wd.dxscgw.ui.RegisterActivity;
import com.wd.dxscgw.ui.SplashActivity;
import com.wd.dxscgw.utils.CodeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends PortalTest {

    /**
     * The same preferences file that Utils reads and writes, so tests can seed or inspect saved
     * credentials.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dxscgw", Context.MODE_PRIVATE);
    }

    /**
     * Starts SplashActivity and returns the screen it opens in its place.
     */
    private static String splashOpens() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        // The started intent goes into a one-slot array because a lambda can only capture
        // effectively final locals. Also waiting on isFinishing means the splash has finished
        // deciding where to go.
        waitFor(() -> splash.isFinishing() && (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /**
     * Fills the login form and clicks the button with id reg_btn, which logs in on this layout;
     * the result arrives asynchronously.
     */
    private static LoginActivity logIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.reg_btn).performClick();
        return login;
    }

    private static RegisterActivity registerScreen(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("title", title);
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    private void getCode(RegisterActivity screen, String mobile, String toast) {
        // Recorded toasts are reset first, so an identical toast from an earlier step can't
        // satisfy the wait.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.username)).setText(mobile);
        screen.findViewById(R.id.btn_code).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * On the register screen the code goes into the field with id password, and the new password
     * goes into confirm_password.
     */
    private void submit(RegisterActivity screen, String code, String password) {
        ((EditText) screen.findViewById(R.id.password)).setText(code);
        ((EditText) screen.findViewById(R.id.confirm_password)).setText(password);
        screen.findViewById(R.id.reg_btn).performClick();
    }

    @Test
    public void startWithNothingSavedAsksForALogIn() {
        assertEquals(LoginActivity.class.getName(), splashOpens());
        assertEquals("需要重新输入用户名或者密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startLogsInAgainWithSavedCredentials() throws Exception {
        String userid = register("13800000001", "secret");
        prefs().edit().putString("username", "13800000001").putString("userpass", "secret").commit();
        // Credentials the server accepts still lead to the login screen while the chat client
        // isn't signed in, yet Constant.userid is already filled.
        assertEquals(LoginActivity.class.getName(), splashOpens());
        assertEquals(userid, Constant.userid);

        EMClient.getInstance().login(userid, "secret", new EMCallBack() {
            @Override
            public void onSuccess() {
            }
        });
        // Clearing it after the chat sign-in lets the next assertion prove that the splash sets it
        // again on its way to MainActivity.
        Constant.userid = "";
        assertEquals(MainActivity.class.getName(), splashOpens());
        assertEquals(userid, Constant.userid);
    }

    @Test
    public void startWithRefusedCredentialsAsksForALogInAndOfflineOpensTheMainScreen() throws Exception {
        register("13800000004", "secret");
        prefs().edit().putString("username", "13800000004").putString("userpass", "old").commit();
        assertEquals(LoginActivity.class.getName(), splashOpens());
        // A stored password that no longer matches leaves Constant.userid empty.
        assertEquals("", Constant.userid);
        // With the portal stopped, the splash opens MainActivity instead.
        portal.stop();
        assertEquals(MainActivity.class.getName(), splashOpens());
    }

    @Test
    public void logInSavesTheCredentialsAndOpensTheMainScreen() throws Exception {
        String userid = register("13800000002", "secret");
        LoginActivity login = logIn("13800000002", "secret");
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(userid, Constant.userid);
        assertFalse(Constant.islogout);
        assertTrue(EMClient.getInstance().isLoggedInBefore());
        assertEquals("13800000002", prefs().getString("username", ""));
        assertEquals("secret", prefs().getString("userpass", ""));
        // A following start skips the login screen, because the credentials are saved and the chat
        // client is signed in.
        assertEquals(MainActivity.class.getName(), splashOpens());
    }

    @Test
    public void logInRefusesEmptyFieldsWrongPasswordAndUnknownNumber() throws Exception {
        register("13800000003", "secret");
        Activity login = logIn("", "secret");
        // Empty fields are refused before any request, so the toast is asserted without waiting.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        login = logIn("13800000003", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        login = logIn("13800000003", "wrong");
        waitFor(() -> "操作失败！".equals(ShadowToast.getTextOfLatestToast()));
        login = logIn("13900000000", "secret");
        waitFor(() -> "用户不存在！".equals(ShadowToast.getTextOfLatestToast()));
        // Only the last login screen is checked for a started activity, and Constant.userid is
        // still empty at the end.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", Constant.userid);
    }

    @Test
    public void registerWithTheTextedCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The button's own text becomes the title extra, so btn_1 opens the register mode.
        login.findViewById(R.id.btn_1).performClick();
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals("注册", opened.getStringExtra("title"));
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, opened).setup().get();

        // A too-short number gets its own toast; a valid number is texted a code.
        getCode(screen, "1380000", "请正确填写手机号");
        getCode(screen, "13800000004", "发送成功");
        Button button = (Button) screen.findViewById(R.id.btn_code);
        EditText mobile = (EditText) screen.findViewById(R.id.username);
        // While counting down, the button shows seconds and stops taking clicks, and the number
        // field stops taking focus.
        waitFor(() -> button.getText().toString().endsWith("秒"));
        assertFalse(button.isClickable());
        assertFalse(mobile.isFocusable());

        // Picks a code that can't be the texted one: "111111" if the texted code is "000000",
        // otherwise "000000".
        submit(screen, "000000".equals(smsCode("13800000004")) ? "111111" : "000000", "secret");
        waitFor(() -> "验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
        submit(screen, smsCode("13800000004"), "secret");
        waitFor(screen::isFinishing);
        // Logging in through the API with the new account returns code 200.
        assertEquals(200, JSON.parseObject(post("Person/login", "mobile=13800000004&password=secret")).getIntValue("code"));

        // the countdown's end gives the button and the number back
        Field index = RegisterActivity.class.getDeclaredField("index");
        index.setAccessible(true);
        // Reflection writes 2 into the screen's private int field index before the wait for the
        // countdown's end.
        index.setInt(screen, 2);
        waitFor(() -> button.getText().toString().equals("获取验证码"));
        assertTrue(button.isClickable());
        assertTrue(mobile.isFocusable());

        // A fresh register screen refuses the number that is now registered.
        getCode(registerScreen("注册"), "13800000004", "用户已存在！");
    }

    @Test
    public void recoverThePassword() throws Exception {
        register("13800000005", "old");
        RegisterActivity screen = registerScreen("找回密码");
        // In recovery mode the submit button carries the title text.
        assertEquals("找回密码", ((Button) screen.findViewById(R.id.reg_btn)).getText().toString());
        getCode(screen, "13900000000", "用户不存在存在！");
        screen = registerScreen("找回密码");
        getCode(screen, "13800000005", "发送成功");
        // Recovery sets the password typed into confirm_password.
        submit(screen, smsCode("13800000005"), "new");
        waitFor(screen::isFinishing);

        // Afterwards the old password is refused and the new one logs in.
        logIn("13800000005", "old");
        waitFor(() -> "操作失败！".equals(ShadowToast.getTextOfLatestToast()));
        LoginActivity login = logIn("13800000005", "new");
        waitFor(login::isFinishing);
    }

    @Test
    public void codeUtilsAcceptsOnly200AndToastsEachKnownRefusal() {
        Context context = RuntimeEnvironment.getApplication();
        String[][] cases = {{"303", "缺少参数！"}, {"304", "验证码错误！"}, {"305", "用户已存在！"}, {"306", "用户不存在！"}, {"404", "操作失败！"}};
        for (String[] c : cases) {
            assertFalse(CodeUtils.getDataIsTrue(context, JSON.parseObject("{\"code\":" + c[0] + "}")));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Toasts are reset so the count below covers only codes 500 and 200, and neither of them
        // toasts.
        ShadowToast.reset();
        assertFalse(CodeUtils.getDataIsTrue(context, JSON.parseObject("{\"code\":500}")));
        assertTrue(CodeUtils.getDataIsTrue(context, JSON.parseObject("{\"code\":200}")));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void registerChecksEachEmptyFieldBeforeSending() {
        RegisterActivity screen = registerScreen("注册");
        submit(screen, "123456", "secret");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.username)).setText("13800000006");
        submit(screen, "", "secret");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // An empty code field is refused and takes focus.
        assertTrue(screen.findViewById(R.id.password).hasFocus());
        submit(screen, "123456", "");
        // An empty confirm field takes focus too, and the screen stays open through every refusal.
        assertTrue(screen.findViewById(R.id.confirm_password).hasFocus());
        assertFalse(screen.isFinishing());
    }
}
