package com.taltero.app;

import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.taltero.app.net.NetWork;
import com.taltero.app.ui.activity.LoginActivity;
import com.taltero.app.util.SpUtil;
import com.taltero.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 2: sending an SMS code, logging in with it, and the 401 path of NetWork's interceptor. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private ApiServer server;
    private LoginActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.server();
        SpUtil.getInstance().editToken(null);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
    }

    private void enter(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void codeIsSentAndLoginSavesToken() {
        String phone = "13712340001";
        enter(R.id.et_phone, phone);
        activity.findViewById(R.id.tv_send_code).performClick();
        waitFor(() -> server.store.lastSmsCode(phone) != null);
        enter(R.id.et_code, server.store.lastSmsCode(phone));
        activity.findViewById(R.id.ll_agreement).performClick();
        activity.findViewById(R.id.fl_login).performClick();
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
        enter(R.id.et_code, "000000".equals(server.store.lastSmsCode(phone)) ? "111111" : "000000");
        activity.findViewById(R.id.ll_agreement).performClick();
        activity.findViewById(R.id.fl_login).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SpUtil.getInstance().getString("token").isEmpty());
    }

    @Test
    public void loginNeedsAgreementTicked() {
        enter(R.id.et_phone, "13712340003");
        enter(R.id.et_code, "123456");
        activity.findViewById(R.id.fl_login).performClick();
        assertEquals("请同意用户协议与隐私政策", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endedTokenGets401WhichClearsTokenAndOpensLogin() {
        String token = server.store.issueToken(5);
        SpUtil.getInstance().editToken(token);
        NetWork.INSTANCE.getService().logout().blockingFirst();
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
}
