/*
 * Tests the screen that binds a phone number to a Weibo or WeChat account unknown to the server.
 * The Weibo test starts on the login screen with a stubbed SSO uid, takes the intent that screen
 * starts and opens it. It then sends an SMS code that it reads back from the store, logs in, and
 * checks that the same uid next time logs in without binding. The other tests build the bind
 * intent by hand from a type and an openid. tearDown clears the static stub uid so it cannot leak
 * into later tests.
 */
package com.taltero.app;

import static com.taltero.app.AccountSupport.assertOpens;
import static com.taltero.app.TestSupport.toast;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.taltero.app.net.NetWork;
import com.taltero.app.ui.activity.*;
import com.taltero.app.util.SpUtil;
import com.taltero.stub.ApiServer;
import com.taltero.stub.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Issue 9: binding a phone to a Weibo / WeChat account the server does not know yet (BP1-BP4). */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {
    private final ApiServer server = TestSupport.server();
    private BindPhoneActivity activity;

    @After
    public void tearDown() {
        SsoHandler.setSignedInUid(null);
    }

    private void open(Intent intent) {
        // Logging out before every open means any token asserted later can only come from this
        // screen.
        TestSupport.logout();
        activity = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
    }

    private void enter(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Waits for the success toast, then reads the code the server stored for that phone, so
     * callers can enter the real code.
     */
    private String sendCode(String phone) {
        enter(R.id.et_phone, phone);
        activity.findViewById(R.id.tv_send_code).performClick();
        waitFor(() -> "验证码发送成功，请注意查收".equals(toast()));
        return server.store.lastSmsCode(phone);
    }

    private void assertBackToMain() {
        // The main screen must start as a new task that clears the old one; the flags are compared
        // exactly, so any extra flag fails.
        Intent main = TestSupport.nextStarted();
        assertOpens(MainActivity.class, main);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }

    @Test
    public void weiboAccountIsBoundToNewPhoneAndLogsIn() {
        // A uid built from the clock, such as 55 followed by up to eight digits, so the store does
        // not know this Weibo account yet.
        String uid = "55" + System.nanoTime() % 100_000_000;
        TestSupport.logout();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("isMine", true)).setup();
        SsoHandler.setSignedInUid(uid);
        login.get().findViewById(R.id.iv_sina).performClick();
        waitFor(() -> login.get().isFinishing());
        login.destroy();
        // The login screen finished after starting the bind screen; its intent is opened here with
        // the extras the login screen set.
        open(TestSupport.nextStarted());
        String phone = "13756780100";
        // Tries 13756780100, then 137567 + 80101 = 13756780101 and so on, until a number has no
        // user in the store.
        for (int n = 101; server.store.userByPhone(phone) != null; n++) {
            phone = "137567" + (80000 + n);
        }
        enter(R.id.et_code, sendCode(phone));
        TextView send = activity.findViewById(R.id.tv_send_code);
        // Advances the main looper by 1.1 seconds, enough for one countdown tick after the code
        // was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("58秒", send.getText().toString()); // the countdown, as on the login screen
        assertFalse(send.isEnabled());
        // Accepts the agreement, without which the login button only refuses, as the refusal test
        // shows.
        activity.findViewById(R.id.ll_agreement).performClick();
        activity.findViewById(R.id.fl_login).performClick();
        waitFor(() -> "登录成功".equals(toast()));
        Store.User user = server.store.userByPhone(phone);
        assertEquals(uid, user.weiboId);
        // The token saved in preferences must resolve on the server to the new user, and the saved
        // user id must match it.
        assertEquals(user.id, server.store.userByToken(SpUtil.getInstance().getString("token")).id);
        assertEquals(user.id, SpUtil.getInstance().getInt("userId"));
        assertBackToMain();

        TestSupport.logout(); // that Weibo account now logs in at once
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.iv_sina).performClick();
        waitFor(again::isFinishing);
        assertEquals(user.id, server.store.userByToken(SpUtil.getInstance().getString("token")).id);
    }

    @Test
    public void bindChecksFieldsAndShowsRefusal() {
        // Type 1 with an openid the seeded store treats as already bound, so the last attempt ends
        // in a refusal.
        open(new Intent().putExtra("type", 1).putExtra("openid", "wx_openid_changjingtou"));
        enter(R.id.et_phone, "137");
        // Refusals come in a fixed order: phone first, then code, then agreement; each check here
        // passes the previous one.
        activity.findViewById(R.id.fl_login).performClick();
        assertEquals("请先输入正确的手机号", toast());
        String code = sendCode("13756780002");
        activity.findViewById(R.id.fl_login).performClick();
        assertEquals("请先输入验证码", toast());
        enter(R.id.et_code, code);
        activity.findViewById(R.id.fl_login).performClick();
        assertEquals("请同意用户协议与隐私政策", toast());
        activity.findViewById(R.id.ll_agreement).performClick();
        activity.findViewById(R.id.fl_login).performClick();
        waitFor(() -> "该微信已绑定其他手机号".equals(toast()));
        // An empty saved token shows the refusal logged nobody in, and the screen stays open for
        // another try.
        assertEquals("", SpUtil.getInstance().getString("token"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void agreementTextsAndBack() {
        open(new Intent().putExtra("type", 2).putExtra("openid", "1"));
        AccountSupport.assertTextDialog(activity.findViewById(R.id.tv_agreement)::performClick, "Taltero 用户服务协议");
        AccountSupport.assertTextDialog(activity.findViewById(R.id.tv_privacy)::performClick, "Taltero 隐私政策");
        // Sets the start-login flag so the test can see that the back button clears it.
        NetWork.INSTANCE.setStartLogin(true);
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(NetWork.INSTANCE.isStartLogin());
        // With isMine set, back leads to the main screen as a new task instead of only finishing.
        open(new Intent().putExtra("type", 2).putExtra("openid", "1").putExtra("isMine", true));
        activity.findViewById(R.id.back_btn).performClick();
        assertBackToMain();
    }
}
