/*
 * Drives the settings screen under Robolectric against the shared stub API server: a logout whose
 * confirmation is first cancelled and then accepted, the version row with its two text dialogs,
 * and the pair of network switches backed by the "allow_gms_display" preference. Each test builds
 * its own SettingActivity through open(). It then reads the outcome from SpUtil, the server's
 * store and the toasts, dialogs and started intents that Robolectric records. SpUtil outlives each
 * test, so a test that needs a session sets it itself.
 */
package com.taltero.app;

import static com.taltero.app.TestSupport.text;
import static com.taltero.app.TestSupport.toast;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;

import com.taltero.app.ui.activity.MainActivity;
import com.taltero.app.ui.activity.SettingActivity;
import com.taltero.app.util.SpUtil;
import com.taltero.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 9: the settings screen (ST1-ST5); logs out a fresh token of seed user 2. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * Calling server() at construction sets the base-URL system properties before the activity
     * first loads the network layer.
     */
    private final ApiServer server = TestSupport.server();

    private SettingActivity open() {
        // setup() takes the activity through create, start and resume to visible, so its views can
        // be clicked at once.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void logoutAfterConfirmEndsTheSession() {
        // A fresh token lets the test check later that the server no longer maps that exact token
        // to a user.
        String token = TestSupport.login(2);
        SettingActivity activity = open();
        activity.findViewById(R.id.fl_logout).performClick();
        Dialog dialog = TestSupport.dialog();
        assertTrue(text(dialog.getWindow().getDecorView()).contains("确定要退出当前账号吗？"));
        // Cancelling first proves that the dialog can close without the saved token changing.
        dialog.findViewById(R.id.card_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(token, SpUtil.getInstance().getString("token"));

        activity.findViewById(R.id.fl_logout).performClick();
        Dialog confirm = TestSupport.dialog();
        // The same id is looked up inside the dialog, so this reaches the dialog's confirm button
        // rather than the settings row.
        confirm.findViewById(R.id.fl_logout).performClick();
        assertFalse(confirm.isShowing());
        // The logout answer arrives off the main thread, so the toast is awaited; only after it
        // are the cleared token and the server's dropped session checked.
        waitFor(() -> "您已退出登录".equals(toast()));
        assertEquals("", SpUtil.getInstance().getString("token"));
        assertNull(server.store.userByToken(token));
        Intent main = TestSupport.nextStarted();
        AccountSupport.assertOpens(MainActivity.class, main);
        // Both flags together mean the main screen opens as a new task with the old back stack
        // cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }

    @Test
    public void versionUpdateAgreementAndPrivacy() {
        SettingActivity activity = open();
        assertEquals("1.0", text(activity.findViewById(R.id.tv_version)).trim());
        activity.findViewById(R.id.fl_version).performClick();
        assertEquals("已经是最新版本了", toast());
        // The method reference hands the click to the helper, which runs it and checks the dialog
        // it opens.
        AccountSupport.assertTextDialog(activity.findViewById(R.id.tv_agreement)::performClick, "Taltero 用户服务协议");
        AccountSupport.assertTextDialog(activity.findViewById(R.id.tv_privacy)::performClick, "Taltero 隐私政策");
    }

    @Test
    public void mobileDataSwitchesAreExclusiveAndKept() {
        // Starting from false means the wifi switch shows on and the mobile switch off.
        SpUtil.getInstance().editBoolean("allow_gms_display", false);
        SettingActivity activity = open();
        CompoundButton wifi = activity.findViewById(R.id.switch_wifi);
        CompoundButton mobile = activity.findViewById(R.id.switch_sms);
        assertTrue(wifi.isChecked());
        assertFalse(mobile.isChecked());
        mobile.performClick();
        assertTrue(mobile.isChecked());
        assertFalse(wifi.isChecked());
        // Reading with a default of false makes this pass only if true was actually written.
        assertTrue(SpUtil.getInstance().getBoolean("allow_gms_display", false));

        // A second activity reads the stored value, which shows the choice is kept; tapping wifi
        // then turns mobile off again.
        SettingActivity again = open();
        CompoundButton wifi2 = again.findViewById(R.id.switch_wifi);
        assertFalse(wifi2.isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_sms)).isChecked());
        wifi2.performClick();
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_sms)).isChecked());
        // A default of true here proves that false was stored, not merely absent.
        assertFalse(SpUtil.getInstance().getBoolean("allow_gms_display", true));
    }
}
