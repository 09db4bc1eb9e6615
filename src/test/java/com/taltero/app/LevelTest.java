/*
 * Robolectric tests drive the level screen and the membership screen against the stub API server,
 * reading and seeding its store. Each test makes a fresh user, raises it to level 3 and logs it
 * in. It then opens LevelActivity and waits for the explanation text before checking that the
 * banner pages, the radio rail and the rail labels move together. The level-2 card opens
 * VideoMemberActivity, while the level-1 and level-4 cards open nothing. On the membership screen
 * the rows, the confirm dialog, the claimed code, the clipboard and the redeem page are checked
 * against the store.
 */
package com.taltero.app;

import static com.taltero.app.AccountSupport.*;
import static com.taltero.app.TestSupport.login;
import static com.taltero.app.TestSupport.toast;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.taltero.app.ui.activity.*;
import com.taltero.stub.ApiServer;
import com.taltero.stub.Store;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 9: my level and the memberships of a level (LV1-LV3, VM1-VM4), on new level-3 users. */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {
    /**
     * Server whose store holds the data these screens load; tests compare against it and seed it
     * directly.
     */
    private final ApiServer server = TestSupport.server();

    /**
     * The level is written to the store before login, so it is in place before any screen asks for
     * it. The id is returned so tests can look up this user's codes.
     */
    private int levelThreeUser() {
        int id = newUser();
        server.store.setLevel(id, 3);
        login(id);
        return id;
    }

    private LevelActivity openLevels() {
        LevelActivity activity = Robolectric.buildActivity(LevelActivity.class).setup().get();
        // setup() only starts the load. A non-empty explanation is taken as the sign that the
        // level answer has been applied and the banner filled.
        waitFor(() -> !shown(activity, R.id.tv_level_explain).isEmpty());
        return activity;
    }

    /**
     * Page is 0-based. Exactly the matching radio must be checked and its label at alpha 1, and
     * every other label at 0.4. For example, page 2 means radio_3 checked and tv_3 opaque, with
     * tv_1, tv_2 and tv_4 to tv_6 faded.
     */
    private static void assertPage(LevelActivity activity, int page) {
        int[] radios = {R.id.radio_1, R.id.radio_2, R.id.radio_3, R.id.radio_4, R.id.radio_5, R.id.radio_6};
        int[] labels = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6};
        assertEquals(page, ((Banner<?, ?>) activity.findViewById(R.id.banner_level)).getCurrentItem());
        for (int i = 0; i < radios.length; i++) {
            assertEquals(i == page, ((RadioButton) activity.findViewById(radios[i])).isChecked());
            // Floats are compared with a 0.001 tolerance.
            assertEquals(i == page ? 1f : 0.4f, activity.findViewById(labels[i]).getAlpha(), 0.001f);
        }
    }

    /** The level card of a page, shown; its ll_video_member leads to the membership. */
    private static View card(LevelActivity activity, int page) {
        Banner<?, ?> banner = activity.findViewById(R.id.banner_level);
        // Jumps without smooth scrolling, then lays out, so the pager's RecyclerView has bound a
        // holder at that position. findViewHolderForAdapterPosition returns null for an unbound
        // position.
        banner.setCurrentItem(page, false);
        layout(activity);
        return ((RecyclerView) banner.getViewPager2().getChildAt(0)).findViewHolderForAdapterPosition(page).itemView;
    }

    @Test
    public void myLevelShowsItsCardAndRail() {
        levelThreeUser();
        LevelActivity activity = openLevels();
        // A level-3 user lands on page 2, since pages are 0-based, and that card reads Lv.3.
        assertEquals(server.store.texts.get("levelExplain"), shown(activity, R.id.tv_level_explain));
        Banner<?, ?> banner = activity.findViewById(R.id.banner_level);
        assertEquals(server.store.levels.size(), banner.getAdapter().getRealCount());
        assertPage(activity, 2);
        assertEquals("Lv.3", shown(card(activity, 2), R.id.tv_level));

        // A fresh user whose level was never set gets only a toast; the activity itself is not
        // inspected.
        login(newUser());
        Robolectric.buildActivity(LevelActivity.class).setup();
        waitFor(() -> "您还不是聚剧点评达人，快去发布点评吧".equals(toast()));
    }

    @Test
    public void railAndCardsStayInStep() {
        levelThreeUser();
        LevelActivity activity = openLevels();
        // Clicking a radio, clicking a label and setting the pager directly must each leave rail
        // and banner agreeing. radio_5 leads to page 4 and tv_2 to page 1.
        activity.findViewById(R.id.radio_5).performClick();
        assertPage(activity, 4);
        activity.findViewById(R.id.tv_2).performClick();
        assertPage(activity, 1);
        ((Banner<?, ?>) activity.findViewById(R.id.banner_level)).getViewPager2().setCurrentItem(5); // a swipe
        assertPage(activity, 5);
    }

    @Test
    public void membershipOpensOnlyForReachedLevels() {
        levelThreeUser();
        LevelActivity activity = openLevels();
        card(activity, 1).findViewById(R.id.ll_video_member).performClick();
        // Read right after the first click, so the level-2 intent is taken before the next two
        // clicks.
        Intent member = started();
        assertOpens(VideoMemberActivity.class, member);
        assertEquals(2, member.getIntExtra("levelId", 0));
        // memberType must match what the store holds for level 2.
        assertEquals(server.store.levelOf(2).memberType, member.getIntExtra("memberType", 0));
        card(activity, 3).findViewById(R.id.ll_video_member).performClick();
        card(activity, 0).findViewById(R.id.ll_video_member).performClick();
        // A null here means neither the level-4 card nor the level-1 card started an activity.
        assertNull(started());
    }

    private VideoMemberActivity openMembers(int levelId) {
        // Builds the intent the way a card click does: levelId plus that level's memberType from
        // the store.
        Intent intent = new Intent().putExtra("levelId", levelId)
                .putExtra("memberType", server.store.levelOf(levelId).memberType);
        VideoMemberActivity activity = Robolectric.buildActivity(VideoMemberActivity.class, intent).setup().get();
        RecyclerView rows = activity.findViewById(R.id.rv_video_member);
        // Three rows, one per platform, are expected before any row is used.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        return activity;
    }

    private static View row(VideoMemberActivity activity, int position) {
        // Layout first so the holder at that position is bound.
        layout(activity);
        RecyclerView rows = activity.findViewById(R.id.rv_video_member);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void rowsThenClaimOnePlatformOthersBlocked() {
        int id = levelThreeUser();
        VideoMemberActivity activity = openMembers(3);
        String[] titles = {"爱奇艺黄金会员", "腾讯视频VIP", "优酷会员"};
        for (int i = 0; i < titles.length; i++) {
            // Each row's title, level text and button text are concatenated and compared as one
            // string.
            assertEquals(titles[i] + "月卡会员立即领取", shown(row(activity, i), R.id.tv_title)
                    + shown(row(activity, i), R.id.tv_member_level) + shown(row(activity, i), R.id.tv_get));
        }
        row(activity, 1).findViewById(R.id.tv_get).performClick();
        Dialog ask = TestSupport.dialog();
        assertEquals("腾讯视频VIP？", shown(ask.getWindow().getDecorView(), R.id.tv_member_type));
        ask.findViewById(R.id.card_cancel).performClick();
        assertFalse(ask.isShowing());
        // Cancelling must close the dialog and store no code for this user and level.
        assertNull(server.store.memberCode(id, 3));

        row(activity, 1).findViewById(R.id.tv_get).performClick();
        TestSupport.dialog().findViewById(R.id.fl_confirm).performClick();
        // After confirming, the button's text changes once the claim answer arrives, and the
        // stored code has type 3.
        waitFor(() -> "查看兑换码".equals(shown(row(activity, 1), R.id.tv_get)));
        assertEquals(3, server.store.memberCode(id, 3).type);
        Dialog last = TestSupport.dialog();
        row(activity, 0).findViewById(R.id.tv_get).performClick();
        row(activity, 2).findViewById(R.id.tv_get).performClick();
        // With one claim made, taps on the other rows show no new dialog: the latest dialog is the
        // same object as before.
        assertSame(last, TestSupport.dialog());
    }

    @Test
    public void codeIsShownCopiedAndRedeemed() {
        Store.MemberCode claimed = new Store.MemberCode();
        claimed.userId = levelThreeUser();
        claimed.levelId = 2;
        claimed.type = 1;
        claimed.code = "YK-TEST-" + claimed.userId;
        // The store is changed under its own monitor, as everywhere these tests change it.
        synchronized (server.store) {
            server.store.memberCodes.add(claimed);
        }
        VideoMemberActivity activity = openMembers(2);
        // Row 2 is the row for the seeded claim, so its button opens the code dialog and not the
        // claim dialog.
        row(activity, 2).findViewById(R.id.tv_get).performClick();
        Dialog dialog = TestSupport.dialog();
        assertEquals(claimed.code, shown(dialog.getWindow().getDecorView(), R.id.tv_code));
        dialog.findViewById(R.id.tv_copy).performClick();
        assertEquals("成功复制到剪贴板", toast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The code must be the first item of the primary clip.
        assertEquals(claimed.code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dialog.findViewById(R.id.fl_confirm).performClick();
        assertFalse(dialog.isShowing());
        Intent web = started();
        // Confirming closes the dialog and opens PlatformWebActivity with the exchange page in
        // platformUrl.
        assertOpens(PlatformWebActivity.class, web);
        assertEquals("https://www.vip-portal.example/h5/qualification/exchange", web.getStringExtra("platformUrl"));
    }
}
