/*
 * Tests MainActivity under Robolectric: the first-run agreement dialog and its links, the bottom
 * tabs, the permission request, full-screen column video and double-back exit. Each test builds
 * and destroys its own controller. State between launches is carried only by SpUtil's "isFirstRun"
 * flag, which tests set to true before starting when they need the dialog. Helpers from SceneTest
 * and TestSupport log in, start the activity, open a column and advance the clock.
 */
package com.taltero.app;

import static com.taltero.app.SceneTest.idleFor;
import static com.taltero.app.SceneTest.openColumn;
import static com.taltero.app.SceneTest.player;
import static com.taltero.app.SceneTest.startMain;
import static com.taltero.app.TestSupport.dialog;
import static com.taltero.app.TestSupport.login;
import static com.taltero.app.TestSupport.toast;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.google.android.material.tabs.TabLayout;
import com.taltero.app.ui.activity.MainActivity;
import com.taltero.app.ui.fragment.HomeFragment;
import com.taltero.app.ui.fragment.LibrariesFragment;
import com.taltero.app.ui.fragment.MineFragment;
import com.taltero.app.util.SpUtil;
import com.taltero.stub.ApiServer;
import com.taltero.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 5: the app starts from MainActivity, the agreement is accepted, the home tab shows the columns (MA1, HO1).
 * Issue 6: MA1 cancel, MA2-MA6 and SC9.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startAcceptAgreementAndShowColumns() {
        ApiServer server = TestSupport.server();
        // Set before building the activity, so the agreement dialog shows on this launch.
        SpUtil.getInstance().editBoolean("isFirstRun", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        // getBoolean defaults to true here, so the check below passes only if agreeing stored
        // false.
        agreement.findViewById(R.id.card_agree).performClick();
        assertFalse(agreement.isShowing());
        assertFalse(SpUtil.getInstance().getBoolean("isFirstRun", true));

        TabLayout tabs = activity.findViewById(R.id.tab_layout_home);
        // Waits until the columns have loaded, that is, until there is more than the fixed first
        // tab.
        waitFor(() -> tabs.getTabCount() > 1);
        // The expected order is the fixed "推荐" (recommended) tab first, then the column names in
        // the order the store's map yields them.
        List<String> expected = new ArrayList<>();
        expected.add("推荐");
        for (Store.Column column : server.store.columns.values()) {
            expected.add(column.columnName);
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns the tab's CharSequence text into a String, so the lists compare
            // by content.
            shown.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(expected, shown);
        controller.destroy();
    }

    /** MA1 (cancel): declining closes the app and keeps the flag, so the next launch asks again. */
    @Test
    public void declinedAgreementIsAskedAgain() {
        TestSupport.server();
        SpUtil.getInstance().editBoolean("isFirstRun", true);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog agreement = dialog();
        // Cancelling dismisses the dialog and finishes the activity but leaves the flag true.
        agreement.findViewById(R.id.card_cancel).performClick();
        assertFalse(agreement.isShowing());
        assertTrue(first.get().isFinishing());
        assertTrue(SpUtil.getInstance().getBoolean("isFirstRun", true));
        first.destroy();

        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        // A second launch builds a new dialog instance rather than reusing the first one, and
        // shows it.
        assertTrue(dialog() != agreement && dialog().isShowing());
        // Agreeing here stores false for the flag, as in the first test.
        dialog().findViewById(R.id.card_agree).performClick();
        again.destroy();
    }

    /** MA2: the two links in the agreement open the privacy policy and the user agreement from assets. */
    @Test
    public void agreementLinksShowTheTexts() {
        TestSupport.server();
        SpUtil.getInstance().editBoolean("isFirstRun", true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog agreement = dialog();
        TextView content = agreement.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        String[] titles = {"《用户隐私政策》", "《用户许可协议》"};
        String[] shown = {"Taltero 隐私政策", "Taltero 用户服务协议"};
        for (int i = 0; i < 2; i++) {
            // The +1 lands inside the title, and the one-character range returns only spans that
            // cover it; exactly one is expected.
            int at = text.toString().indexOf(titles[i]) + 1;
            ClickableSpan[] link = text.getSpans(at, at + 1, ClickableSpan.class);
            assertEquals(1, link.length);
            link[0].onClick(content);
            Dialog page = dialog();
            assertTrue(page.isShowing());
            // Only the first line of the page text is compared, since it holds the heading.
            assertEquals(shown[i], ((TextView) page.findViewById(R.id.tv_content)).getText().toString().split("\n")[0]);
            page.findViewById(R.id.fl_close).performClick();
            assertFalse(page.isShowing());
        }
        agreement.findViewById(R.id.card_agree).performClick();
        c.destroy();
    }

    /** MA3: the bottom tabs show Home, Library and Mine, one at a time. */
    @Test
    public void bottomTabsSwitchScreens() {
        login(20);
        ActivityController<MainActivity> c = startMain();
        MainActivity a = c.get();
        // The order library, mine, home ends on the home tab. Fragments are tagged with their
        // radio button id as a string.
        int[] tabs = {R.id.library_rb, R.id.mine_rb, R.id.main_rb};
        Class<?>[] screens = {LibrariesFragment.class, MineFragment.class, HomeFragment.class};
        for (int i = 0; i < 3; i++) {
            a.findViewById(tabs[i]).performClick();
            waitFor(() -> true);
            for (int j = 0; j < 3; j++) {
                Fragment f = a.getSupportFragmentManager().findFragmentByTag(String.valueOf(tabs[j]));
                // Only the clicked tab's fragment may be visible; the others may not exist yet
                // (null) or be hidden.
                assertEquals(j == i, f != null && f.isVisible());
                if (f != null) assertEquals(screens[j], f.getClass());
            }
        }
        c.destroy();
    }

    /** MA4: storage and camera are asked for at start. */
    @Test
    public void permissionsAreRequested() {
        // No login is needed here; the request made at start is checked directly.
        ActivityController<MainActivity> c = startMain();
        ShadowActivity.PermissionsRequest request = shadowOf(c.get()).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList(request.requestedPermissions));
        // Both permissions go in one request with request code 0, in this order.
        assertEquals(0, request.requestCode);
        c.destroy();
    }

    /**
     * MA5, SC9 and MA6 (while playing): the column player's full-screen button hides the list and the bars and the
     * overlay goes on from the same position in reverse landscape; back returns to the list at the overlay's position.
     */
    @Test
    public void columnVideoGoesFullScreenAndBack() {
        login(20);
        ActivityController<MainActivity> c = startMain();
        MainActivity a = c.get();
        RecyclerView rv = openColumn(a, 1);
        AliyunVodPlayerView small = player(rv);
        waitFor(small::isPlaying);
        // Advancing 3 s of playback makes the saved position at least 3000 ms before switching.
        idleFor(3000);
        // The full-screen control is found as the child TextView with the text "全屏" (full screen).
        for (int i = 0; i < small.getChildCount(); i++) {
            View child = small.getChildAt(i);
            if (child instanceof TextView && "全屏".contentEquals(((TextView) child).getText())) child.performClick();
        }
        AliyunVodPlayerView full = a.findViewById(R.id.mAliyunVodPlayerView);
        View top = a.findViewById(R.id.fl_top);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fl_bottom).getVisibility());
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals(View.GONE, top.getVisibility());
        // FLAG_FULLSCREEN is a bit in the window flags, so it is masked rather than compared.
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, a.getRequestedOrientation());
        assertFalse(small.isPlaying());
        // The list player is paused, and the full-screen player must resume at or after its
        // position.
        long at = small.getmCurrentPosition();
        assertTrue(at >= 3000);
        waitFor(full::isPlaying);
        assertTrue(full.getmCurrentPosition() >= at);

        idleFor(2000);
        long fullAt = full.getmCurrentPosition();
        // Back in full screen restores the list layout and portrait orientation instead of
        // starting the exit prompt, so the activity keeps running.
        a.onBackPressed();
        assertEquals(View.GONE, full.getVisibility());
        assertFalse(full.isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_bottom).getVisibility());
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        // The list player resumes at or after where the full-screen player stopped, and plays
        // again.
        assertTrue(small.getmCurrentPosition() >= fullAt);
        assertTrue(small.isPlaying());
        assertFalse(a.isFinishing());
        c.destroy();
    }

    /** MA6: back asks once more; a second press within 2 s finishes, a later one asks again. */
    @Test
    public void doubleBackExits() {
        ActivityController<MainActivity> c = startMain();
        MainActivity a = c.get();
        // Counting toasts from a baseline shows that each press made its own toast.
        int toasts = ShadowToast.shownToastCount();
        a.onBackPressed();
        assertEquals("再按一次后退键退出程序", toast());
        // 2100 ms is past the 2 s window, so the next press is a first press again: a second toast
        // and no finish.
        idleFor(2100);
        a.onBackPressed();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        // This press comes within 2 s of the previous one, so the activity finishes.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        c.destroy();
    }
}
