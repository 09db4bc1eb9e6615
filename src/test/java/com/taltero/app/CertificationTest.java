/*
 * Tests the creator certification screens: the center, the application form, the certified-info
 * screen and the result screen. Each test makes a fresh user with newUser, so no test's
 * application affects another's. The isAuth intent extra selects which state a screen shows.
 * applied() writes a finished application straight into the store for the info and result tests,
 * while the form test submits through the real form. It then checks that the server's stored files
 * match the picked image bytes.
 */
package com.taltero.app;

import static com.taltero.app.AccountSupport.*;
import static com.taltero.app.TestSupport.login;
import static com.taltero.app.TestSupport.toast;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.taltero.app.ui.activity.*;
import com.taltero.stub.ApiServer;
import com.taltero.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Issue 9: creator certification (CC1, CA1-CA4, CI1, CR1-CR2), each test on a new user of its own. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {
    private final ApiServer server = TestSupport.server();

    /**
     * Builds and resumes the screen with isAuth set; the center and result screens choose their
     * branch from it.
     */
    private static <T extends Activity> T open(Class<T> screen, int isAuth) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("isAuth", isAuth)).setup().get();
    }

    private static void enter(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String field(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** A new user who applied once and whose application is now in the given state. */
    private Store.User applied(int state) {
        int id = newUser();
        Store.User user = server.store.users.get(id);
        // Locks the store like the server does while setting the fields that the result and info
        // screens later show or prefill.
        synchronized (server.store) {
            user.profile = "记录每一部好剧";
            user.realName = "林认证";
            user.idCard = "33010119950505123X";
        }
        // The reason string is the one the rejected result screen is expected to show.
        server.store.setAuthState(id, state, "身份证照片不清晰，请重新上传");
        login(id);
        return user;
    }

    @Test
    public void centerOpensTheScreenOfTheState() {
        // The array index is the state: 0 opens the form, 1 the info screen, 2 and 3 the result
        // screen.
        Class<?>[] screens = {CertificationActivity.class, CertificationInfoActivity.class,
                CertificationResultActivity.class, CertificationResultActivity.class};
        for (int state = 0; state < screens.length; state++) {
            open(CertificationCenterActivity.class, state).findViewById(R.id.iv_center).performClick();
            Intent next = started();
            assertOpens(screens[state], next);
            // State 1 opens the info screen without an isAuth extra, so the default -1 comes back;
            // the other states pass it through.
            assertEquals(state == 1 ? -1 : state, next.getIntExtra("isAuth", -1));
        }
    }

    @Test
    public void applyWithFiveUploadedImages() throws Exception {
        int id = newUser();
        login(id);
        CertificationActivity form = open(CertificationActivity.class, 0);
        // The form refuses in a fixed order (account name, then profile, then avatar), each step
        // filling the field the previous refusal named.
        form.findViewById(R.id.fl_submit).performClick();
        assertEquals("请填写账号名称", toast());
        enter(form, R.id.et_name, "认证号" + id);
        form.findViewById(R.id.fl_submit).performClick();
        assertEquals("请填写账号简介", toast());
        enter(form, R.id.et_profile, "只聊好剧");
        form.findViewById(R.id.fl_submit).performClick();
        assertEquals("请上传用户头像", toast());
        enter(form, R.id.et_real_name, "王申请");
        // A ten-character id number passes the form, but the server refuses it after the images
        // are uploaded.
        enter(form, R.id.et_idcard, "1101011990");
        int[] slots = {R.id.iv_head, R.id.iv_card1, R.id.iv_card2, R.id.iv_card3, R.id.iv_card4};
        File[] picked = new File[slots.length];
        for (int i = 0; i < slots.length; i++) {
            View slot = form.findViewById(slots[i]);
            // The last argument is true only for the first card slot.
            picked[i] = pickImage(form, slots[i], i == 1);
            // the returned URL is shown with Glide, whose request is then tagged on the view
            waitFor(() -> slot.getTag(R.id.glide_custom_view_target_tag) != null);
        }
        form.findViewById(R.id.fl_submit).performClick();
        waitFor(() -> "身份证号格式不正确".equals(toast()));
        // The refused submit must leave the user unapplied, with isAuth still 0.
        assertEquals(0, server.store.users.get(id).isAuth);

        enter(form, R.id.et_idcard, "110101199001011234");
        form.findViewById(R.id.fl_submit).performClick();
        waitFor(form::isFinishing);
        Intent result = started();
        assertOpens(CertificationResultActivity.class, result);
        // After a valid submit the form finishes and the result screen opens in state 2, pending
        // review.
        assertEquals(2, result.getIntExtra("isAuth", -1));
        Store.User user = server.store.users.get(id);
        assertEquals(2, user.isAuth);
        // Concatenated so that one assertion checks both the account name and the real name.
        assertEquals("认证号" + id + "王申请", user.authName + user.realName);
        List<String> urls = new ArrayList<>(user.authImages);
        // The avatar URL goes first so the list lines up with slots, whose first entry is the head
        // image.
        urls.add(0, user.imageUrl);
        for (int i = 0; i < slots.length; i++) {
            String url = urls.get(i);
            // The store keys files by the part after the last slash, so a URL ending in /abc.jpg
            // is looked up as abc.jpg.
            assertArrayEquals(Files.readAllBytes(picked[i].toPath()),
                    server.store.files.get(url.substring(url.lastIndexOf('/') + 1)).data);
        }
    }

    @Test
    public void agreementTextsAndBox() {
        CertificationActivity form = open(CertificationActivity.class, 0);
        assertTextDialog(form.findViewById(R.id.tv_agreement)::performClick, "Taltero 用户服务协议");
        assertTextDialog(form.findViewById(R.id.tv_privacy)::performClick, "Taltero 隐私政策");
        CheckBox box = form.findViewById(R.id.cb_agree);
        // Works from either starting state: tapping the row must flip the box.
        boolean was = box.isChecked();
        form.findViewById(R.id.ll_agreement).performClick();
        assertEquals(!was, box.isChecked());
    }

    @Test
    public void pendingResultGoesBack() {
        applied(2);
        CertificationResultActivity result = open(CertificationResultActivity.class, 2);
        assertEquals("认证信息提交成功，等待审核", shown(result, R.id.tv_state));
        assertEquals("提交成功后，系统将在0～3个工作日内完成审核", shown(result, R.id.tv_content));
        result.findViewById(R.id.fl_back).performClick();
        assertTrue(result.isFinishing());
        // The pending screen only closes, so no other screen may have been started.
        assertNull(started());
    }

    @Test
    public void rejectedShowsReasonAndReapplyIsPrefilled() {
        Store.User user = applied(3);
        CertificationResultActivity result = open(CertificationResultActivity.class, 3);
        assertEquals("认证信息审核不通过，请重新提交认证", shown(result, R.id.tv_state));
        // The reason comes from the server, so the test waits for it, while the fixed state text
        // is there at once.
        waitFor(() -> "身份证照片不清晰，请重新上传".equals(shown(result, R.id.tv_content)));
        assertEquals("重新认证", shown(result, R.id.tv_back));
        result.findViewById(R.id.fl_back).performClick();
        assertTrue(result.isFinishing());
        Intent again = started();
        assertOpens(CertificationActivity.class, again);
        // Builds the form from the intent the result screen started, so it sees the same extras a
        // real launch would.
        CertificationActivity form = Robolectric.buildActivity(CertificationActivity.class, again).setup().get();
        waitFor(() -> "林认证".equals(field(form, R.id.et_real_name)));
        assertEquals(user.nickName, field(form, R.id.et_name));
        assertEquals("记录每一部好剧", field(form, R.id.et_profile));
        assertEquals("33010119950505123X", field(form, R.id.et_idcard));
        form.findViewById(R.id.fl_submit).performClick();
        assertEquals("请上传用户头像", toast()); // the images are not prefilled
    }

    @Test
    public void certifiedInfoShowsNameAndIdNumber() {
        applied(1);
        // Opened without an isAuth extra; the name and id number arrive from the server, hence the
        // wait.
        CertificationInfoActivity info = Robolectric.buildActivity(CertificationInfoActivity.class).setup().get();
        waitFor(() -> "林认证".equals(shown(info, R.id.tv_real_name)));
        assertEquals("33010119950505123X", shown(info, R.id.tv_idcard));
    }
}
