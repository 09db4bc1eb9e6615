/*
 * Checks the personal page against numbers computed from the stub server's Store: header labels,
 * follower, following and like totals, and tab titles. A video tab appears only when the user has
 * videos. The second test clicks the edit, following and fans entries and inspects the Intents
 * they start through nextStarted. Expected values are read inside synchronized(st), so they come
 * from one snapshot while server threads may write.
 */
package com.taltero.app;

import static com.taltero.app.TestSupport.login;
import static com.taltero.app.TestSupport.nextStarted;
import static com.taltero.app.TestSupport.server;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.taltero.app.ui.activity.FocusFansActivity;
import com.taltero.app.ui.activity.PersonDataActivity;
import com.taltero.app.ui.activity.PersonPageActivity;
import com.taltero.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Issue 10: PersonPageActivity PP1-PP3 (my page; seed user 1, read only, and user 5 for a page without videos). */
@RunWith(RobolectricTestRunner.class)
public class PersonPageTest {

    /**
     * Reads a TextView's text by id. An id that is not a TextView throws ClassCastException.
     */
    private static String s(PersonPageActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** PP1: header, counts and tab titles as the server computes them; no video tab without videos. */
    @Test
    public void myHeaderCountsAndTabs() {
        Store st = server().store;
        login(1);
        PersonPageActivity a = UserPages.open(PersonPageActivity.class).get();
        TabLayout tabs = a.findViewById(R.id.tab_person_page);
        // Four tabs means the page data has arrived and user 1 has videos; the header is checked
        // only after that.
        waitFor(() -> tabs.getTabCount() == 4);
        synchronized (st) {
            Store.User u = st.users.get(1);
            // great sums the likes on every video and article of the user, the total the header
            // shows. For example, videos with 3 and 1 likes and one article with 2 give 6.
            int v = st.videosOf(1).size(), n = st.articlesOf(1).size(), r = st.reviewsOf(1).size(), great = 0;
            for (Store.Video x : st.videosOf(1)) great += st.videoGood(x);
            for (Store.Article x : st.articlesOf(1)) great += st.articleGood(x);
            assertEquals(u.nickName, s(a, R.id.tv_nick_name));
            // The shown number is the user id plus 100000, so user 1 shows 100001.
            assertEquals("聚剧号：" + (100000 + u.id), s(a, R.id.tv_video_number));
            assertEquals(u.profile, s(a, R.id.tv_profile));
            assertEquals(String.valueOf(st.fansOf(1).size()), s(a, R.id.tv_fans_num));
            assertEquals(String.valueOf(st.followingOf(1).size()), s(a, R.id.tv_followed_num));
            assertEquals(String.valueOf(great), s(a, R.id.tv_great_num));
            // The first tab counts every item: videos plus articles plus reviews. For example,
            // v=2, n=1 and r=3 give "动态 6".
            assertEquals(Arrays.asList("动态 " + (v + n + r), "点评 " + r, "文章 " + n, "视频 " + v), UserPages.tabs(tabs));
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_sex).getVisibility());
        // On one's own page, the follow card and the tag row are hidden.
        assertEquals(View.GONE, a.findViewById(R.id.card_focus).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_doyen_tag).getVisibility());

        // User 5's counts are taken before the page opens, so the expected titles match what the
        // page loads.
        login(5); // no videos (and no upload flow makes any): three tabs, no "视频"
        int r5, n5;
        synchronized (st) {
            r5 = st.reviewsOf(5).size();
            n5 = st.articlesOf(5).size();
        }
        PersonPageActivity b = UserPages.open(PersonPageActivity.class).get();
        TabLayout tabs5 = b.findViewById(R.id.tab_person_page);
        // A non-empty nickname marks the loaded data, because a tab-count wait would not fit the
        // three-tab case.
        waitFor(() -> s(b, R.id.tv_nick_name).length() > 0);
        assertEquals(Arrays.asList("动态 " + (r5 + n5), "点评 " + r5, "文章 " + n5), UserPages.tabs(tabs5));
    }

    /** PP2 and PP3: edit profile, following and fans open their screens with index and my nickname. */
    @Test
    public void editFollowingAndFansOpenTheirScreens() {
        login(1);
        PersonPageActivity a = UserPages.open(PersonPageActivity.class).get();
        waitFor(() -> !s(a, R.id.tv_nick_name).isEmpty());
        // Takes any Intent already queued, so the next nextStarted returns the one started by the
        // click.
        nextStarted();
        a.findViewById(R.id.card_edit_data).performClick();
        assertEquals(PersonDataActivity.class.getName(), UserPages.started(nextStarted()));
        a.findViewById(R.id.ll_focus).performClick();
        Intent focus = nextStarted();
        assertEquals(FocusFansActivity.class.getName(), UserPages.started(focus));
        // Index 0 opens the following list and index 1 the fans list, and the name extra carries
        // the nickname shown on the page.
        assertEquals(0, focus.getIntExtra("index", -1));
        assertEquals(s(a, R.id.tv_nick_name), focus.getStringExtra("name"));
        a.findViewById(R.id.ll_fans).performClick();
        Intent fans = nextStarted();
        assertEquals(FocusFansActivity.class.getName(), UserPages.started(fans));
        assertEquals(1, fans.getIntExtra("index", -1));
        assertTrue(fans.getStringExtra("name").length() > 0);
    }
}
