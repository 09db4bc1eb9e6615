/*
 * Drives LoginActivity under Robolectric against the ApiServer stub. Each test types into the
 * activity's fields and clicks its views, then waits for a toast, a saved token or a started
 * activity. setUp clears the stored token before building the activity, so each test starts logged
 * out. The SMS tests read the code the stub stored for the phone. WeChat answers are fed in by
 * starting WXEntryActivity with a hand-built Intent. The 401 test calls NetWork's service directly
 * and only checks the token and the started activity afterwards.
 */
package com.taltero.app;

import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import com.taltero.app.net.NetWork;
import com.taltero.app.ui.activity.BindPhoneActivity;
import com.taltero.app.ui.activity.LoginActivity;
import com.taltero.app.ui.activity.MainActivity;
import com.taltero.app.wxapi.WXEntryActivity;
import com.taltero.app.util.SpUtil;
import com.taltero.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Issue 2: sending an SMS code, logging in with it, and the 401 path of NetWork's interceptor.
 * Issue 9: the countdown, WeChat and Weibo login, the agreement texts and closing (LO1-LO6);
 * WeChat seed user 6, Weibo seed user 7.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Stub whose store hands out SMS codes and tokens and maps a token back to its user; the tests
     * check results against it.
     */
    private ApiServer server;
    private LoginActivity activity;
    private ActivityController<LoginActivity> controller;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // Without this, a token left by an earlier test could pass the "token is empty" checks and
        // the waits for a new token.
        SpUtil.getInstance().editToken(null);
        // setup() runs create, start and resume, so the views exist before the first findViewById.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy(); // unregisters it from EventBus
        // weiboLoginOfKnownAccount sets a signed-in uid; resetting it means a later Weibo click
        // again ends as a cancelled sign-in, which that test expects on its first click.
        SsoHandler.setSignedInUid(null);
    }

    /**
     * Always looks in the activity built by setUp, not in one built later by a test.
     */
    private void enter(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void codeIsSentAndLoginSavesToken() {
        String phone = "13712340001";
        enter(R.id.et_phone, phone);
        activity.findViewById(R.id.tv_send_code).performClick();
        // The success toast shows that the stub has answered, so the countdown started by the
        // click can be timed from here.
        waitFor(() -> "验证码发送成功，请注意查收".equals(TestSupport.toast()));
        TextView send = activity.findViewById(R.id.tv_send_code);
        // After 100 ms the first tick shows 59 seconds left and the button is disabled for the
        // countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("59秒", send.getText().toString());
        assertFalse(send.isEnabled());
        // At about 57.1 s the countdown is still running, even though ticks arrive slightly late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(57));
        assertTrue(send.getText().toString().endsWith("秒")); // each tick runs a little late
        // At about 63.1 s, well past the 60 s countdown, the button shows the resend text and is
        // enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("重新获取", send.getText().toString());
        assertTrue(send.isEnabled());
        // Uses the code the stub actually stored for this phone, so the login below succeeds.
        enter(R.id.et_code, server.store.lastSmsCode(phone));
        // Without ticking the agreement the login click only shows a toast, as
        // loginNeedsAgreementTicked checks.
        activity.findViewById(R.id.ll_agreement).performClick();
        activity.findViewById(R.id.fl_login).performClick();
        // Polls until a login stores a non-empty token; the token must then map to the user with
        // this phone.
        waitFor(() -> !SpUtil.getInstance().getString("token").isEmpty());
        assertEquals(phone, server.store.userByToken(SpUtil.getInstance().getString("token")).phone);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongCodeIsRefusedWithServerMessage() {
        String phone = "13712340002";
        enter(R.id.et_phone, phone);
        activity.findViewById(R.id.tv_send_code).performClick();
        waitFor(() -> server.store.lastSmsCode(phone) != null);
        // Picks a code that cannot match the stored one: "111111" if the stub stored "000000",
        // otherwise "000000".
        enter(R.id.et_code, "000000".equals(server.store.lastSmsCode(phone)) ? "111111" : "000000");
        activity.findViewById(R.id.ll_agreement).performClick();
        activity.findViewById(R.id.fl_login).performClick();
        // The toast text comes from the stub's error answer, and the token must stay empty after
        // it.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SpUtil.getInstance().getString("token").isEmpty());
    }

    @Test
    public void loginNeedsAgreementTicked() {
        // The checks come in order: a 7-digit phone is refused on send, then an empty code on
        // login, then an unticked agreement.
        enter(R.id.et_phone, "1371234");
        activity.findViewById(R.id.tv_send_code).performClick();
        assertEquals("请先输入正确的手机号", TestSupport.toast());
        enter(R.id.et_phone, "13712340003");
        activity.findViewById(R.id.fl_login).performClick();
        assertEquals("请先输入验证码", TestSupport.toast());
        enter(R.id.et_code, "123456");
        activity.findViewById(R.id.fl_login).performClick();
        assertEquals("请同意用户协议与隐私政策", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endedTokenGets401WhichClearsTokenAndOpensLogin() {
        // Issues a token for seed user 5 and stores it as the app's token, so the next calls are
        // sent with it.
        String token = server.store.issueToken(5);
        SpUtil.getInstance().editToken(token);
        // blockingFirst waits for the logout answer, so the token is already ended when the next
        // request is sent.
        NetWork.INSTANCE.getService().logout().blockingFirst();
        // The flag is cleared before the call; the assertions below expect the 401 to clear the
        // token and start LoginActivity.
        NetWork.INSTANCE.setStartLogin(false);
        try {
            NetWork.INSTANCE.getService().personalInfo().blockingFirst();
        } catch (RuntimeException expected) {
            // retrofit's HttpException for the 401
        }
        assertEquals("", SpUtil.getInstance().getString("token"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** What WeChat sends back after a SendAuth request: an Intent to WXEntryActivity, checked by IWXAPI.handleIntent. */
    private static void weChatAnswers(int errCode, String code) {
        // Only errCode and code vary between calls; the rest of the response is fixed for every
        // call.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "app_wechat";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The content carries the app id from App, and the same content string is passed into the
        // checksum extra below.
        String content = "weixin://sendresp?appid=" + App.appId;
        // The checksum extra is built from the same content, SDK version and package that are
        // passed as separate extras, so changing one of them means changing the others too.
        Intent intent = new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 638058496)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, 638058496, "com.tencent.mm"));
        // setup() hands the Intent to WXEntryActivity, which passes the response on to the login
        // flow the test then waits on.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    @Test
    public void weChatLoginOfKnownAccountOthersGoToBindPhone() {
        // No WeChat client is installed under Robolectric, so the click only shows the
        // not-installed toast.
        activity.findViewById(R.id.iv_wechat).performClick();
        assertEquals("您还未安装微信客户端！", TestSupport.toast());

        // A cancelled answer ends in the failure toast and saves no login.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("微信登录失败", TestSupport.toast());

        // This code belongs to seed user 6, so the stub logs in an existing account and
        // LoginActivity finishes.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx_openid_changjingtou");
        waitFor(() -> "登录成功".equals(TestSupport.toast()));
        assertEquals(6, server.store.userByToken(SpUtil.getInstance().getString("token")).id);
        assertTrue(activity.isFinishing());

        // A fresh LoginActivity and an empty token are needed because the previous login finished
        // the first activity and saved a token.
        controller.destroy();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        SpUtil.getInstance().editToken(null);
        // An unknown openid finishes the login screen and opens BindPhoneActivity with type 1 and
        // that openid.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx_openid_new_9001");
        waitFor(() -> controller.get().isFinishing());
        Intent bind = TestSupport.nextStarted();
        AccountSupport.assertOpens(BindPhoneActivity.class, bind);
        assertEquals(1, bind.getIntExtra("type", 0));
        assertEquals("wx_openid_new_9001", bind.getStringExtra("openid"));
    }

    /** An unknown Weibo account goes to BindPhoneActivity: BindPhoneTest takes that path. */
    @Test
    public void weiboLoginOfKnownAccount() {
        // With no signed-in uid set, the Weibo sign-in ends as cancelled.
        activity.findViewById(R.id.iv_sina).performClick();
        assertEquals("用户取消", TestSupport.toast());
        // This uid belongs to seed user 7, so the next click logs that user in.
        SsoHandler.setSignedInUid("5678901234");
        activity.findViewById(R.id.iv_sina).performClick();
        waitFor(() -> "登录成功".equals(TestSupport.toast()));
        assertEquals(7, server.store.userByToken(SpUtil.getInstance().getString("token")).id);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementLinksShowTheTexts() {
        TextView view = activity.findViewById(R.id.tv_agreement);
        Spanned text = (Spanned) view.getText();
        String[][] links = {{"《用户协议》", "Taltero 用户服务协议"}, {"《隐私政策》", "Taltero 隐私政策"}};
        for (String[] link : links) {
            // Finds each title in the text; the clickable span over it must end exactly where the
            // title ends.
            int at = text.toString().indexOf(link[0]);
            ClickableSpan[] spans = text.getSpans(at, at + link[0].length(), ClickableSpan.class);
            assertEquals(at + link[0].length(), text.getSpanEnd(spans[0]));
            // Clicking the span must open a text dialog whose heading is the second entry of the
            // pair.
            AccountSupport.assertTextDialog(() -> spans[0].onClick(view), link[1]);
        }
    }

    @Test
    public void closeGoesBackOrToMainWhenOpenedFromMine() {
        // With the flag set, closing finishes the activity, starts nothing and clears the flag.
        NetWork.INSTANCE.setStartLogin(true);
        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
        assertNull(TestSupport.nextStarted());
        assertFalse(NetWork.INSTANCE.isStartLogin());
        controller.destroy();
        // Opened with isMine, closing starts MainActivity with exactly NEW_TASK and CLEAR_TASK,
        // which replaces the task.
        controller = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("isMine", true)).setup();
        controller.get().findViewById(R.id.iv_close).performClick();
        Intent main = TestSupport.nextStarted();
        AccountSupport.assertOpens(MainActivity.class, main);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }
}
