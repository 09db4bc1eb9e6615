/*
 * Drives the user page under Robolectric against the stub server's store: it logs in as a seed
 * user, then compares header text, tab labels and view visibility with counts read straight from
 * the store. The first test takes those counts under the store's lock, so they and the follow
 * state come from one moment, then taps the follow card twice and waits each time for the label
 * and the store to agree. The second test covers my own page and a missing user.
 */
package com.taltero.app;

import static com.taltero.app.TestSupport.login;
import static com.taltero.app.TestSupport.server;
import static com.taltero.app.TestSupport.toast;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.taltero.app.ui.activity.DoyenActivity;
import com.taltero.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Issue 10: DoyenActivity DO1-DO2. Seed user 12 views user 6; the follow is toggled twice, so it ends as it began. */
@RunWith(RobolectricTestRunner.class)
public class DoyenTest {

    /**
     * Reads the shown text of a view by id; the cast fails if the id is not a TextView.
     */
    private static String s(DoyenActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** DO1 and DO2: the header, level, counts and tabs of user 6, then follow and unfollow from the button. */
    @Test
    public void userPageShowsHeaderAndFollowToggles() {
        // The same store the stub server answers from, so what the app changes through requests
        // shows up here.
        Store st = server().store;
        login(12);
        DoyenActivity a = UserPages.open(DoyenActivity.class, "userId", 6, "videoId", 0).get();
        TabLayout tabs = a.findViewById(R.id.tab_person_page);
        // The four tabs appear only once the page's data has come back, so this wait puts every
        // later assertion after the load.
        waitFor(() -> tabs.getTabCount() == 4);
        boolean following;
        // Holding the store's lock keeps the server from changing it while the expected numbers
        // and the follow state are read.
        synchronized (st) {
            int v = st.videosOf(6).size(), n = st.articlesOf(6).size(), r = st.reviewsOf(6).size();
            following = st.isFollowing(12, 6);
            assertEquals(st.users.get(6).nickName, s(a, R.id.tv_nick_name));
            assertEquals("聚剧号：100006", s(a, R.id.tv_video_number));
            assertEquals(String.valueOf(st.fansOf(6).size()), s(a, R.id.tv_fans_num));
            assertEquals(String.valueOf(st.followingOf(6).size()), s(a, R.id.tv_followed_num));
            // Labels derive from the three counts: with 3 videos, 2 articles and 1 review the
            // first tab reads "动态 6".
            assertEquals(Arrays.asList("动态 " + (v + n + r), "点评 " + r, "文章 " + n, "视频 " + v), UserPages.tabs(tabs));
            assertEquals(st.users.get(6).level > 0 ? View.VISIBLE : View.INVISIBLE, a.findViewById(R.id.ll_level).getVisibility());
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_doyen_tag).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.card_edit_data).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_focus).getVisibility());
        assertEquals(following ? "已关注" : "+ 关注", s(a, R.id.tv_focus));

        // Two passes flip the follow and flip it back, so the store ends as it began; each pass
        // waits for the label before checking the store.
        for (int i = 0; i < 2; i++) {
            // A fresh local per pass, so the lambda below can capture it.
            boolean now = !following;
            a.findViewById(R.id.card_focus).performClick();
            waitFor(() -> (now ? "已关注" : "+ 关注").equals(s(a, R.id.tv_focus)));
            assertEquals(now, st.isFollowing(12, 6));
            following = now;
        }
    }

    /** On my own id the follow button is hidden; an unknown user shows the server's refusal. */
    @Test
    public void ownPageHidesFollowAndUnknownUserShowsMessage() {
        login(6);
        DoyenActivity own = UserPages.open(DoyenActivity.class, "userId", 6).get();
        waitFor(() -> s(own, R.id.tv_nick_name).length() > 0);
        assertEquals(View.GONE, own.findViewById(R.id.card_focus).getVisibility());

        // The controller is not kept; only the toast shows the refusal.
        UserPages.open(DoyenActivity.class, "userId", 9999);
        waitFor(() -> "用户不存在".equals(toast()));
    }
}
