/*
 * Tests Home in MainActivity for seed user 20: the search box, column video players that pause
 * when left, and the recommend list. That list has a banner row at 0, a specials row at 1 and an
 * albums row at 2, then one row per Store.homePage entry in the same order. Each test logs in and
 * starts MainActivity through SceneTest.startMain, and tearDown destroys the same controller. The
 * expected values come from the stub server's Store, and clicks are checked through the next
 * started intent.
 */
package com.taltero.app;

import static com.taltero.app.SceneTest.openColumn;
import static com.taltero.app.SceneTest.player;
import static com.taltero.app.SceneTest.startMain;
import static com.taltero.app.TestSupport.login;
import static com.taltero.app.TestSupport.nextStarted;
import static com.taltero.app.TestSupport.server;
import static com.taltero.app.TestSupport.text;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taltero.app.bean.RecommendData;
import com.taltero.app.ui.activity.AlbumDetailActivity;
import com.taltero.app.ui.activity.AlbumListActivity;
import com.taltero.app.ui.activity.ArticleDetailActivity;
import com.taltero.app.ui.activity.FilmDetailActivity;
import com.taltero.app.ui.activity.HorizontalDetailActivity;
import com.taltero.app.ui.activity.ListPlayerActivity;
import com.taltero.app.ui.activity.LoginActivity;
import com.taltero.app.ui.activity.MainActivity;
import com.taltero.app.ui.activity.SearchActivity;
import com.taltero.app.ui.activity.WebPlayActivity;
import com.taltero.app.ui.adapter.RecommendAdapter;
import com.taltero.stub.Store;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Issue 6, HomeFragment HO2-HO3 and the "推荐" tab RE1-RE5 (HO1 is MainActivityTest's first test). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The controller is kept so tearDown can destroy the activity that setUp started.
     */
    private ActivityController<MainActivity> main;
    private MainActivity activity;

    @Before
    public void setUp() {
        login(20);
        main = startMain();
        activity = main.get();
    }

    @After
    public void tearDown() {
        main.destroy();
    }

    /** The recommend list once its three answers are in: a header row found before its answer is replaced. */
    private RecyclerView recommend() {
        // The recommend list lives on page 0 of Home.
        RecyclerView rv = SceneTest.page(activity, 0).findViewById(R.id.rv_recommend);
        // More than three rows alone is not enough, because the three header rows exist before
        // their answers. The wait also needs the banner and album lists filled.
        waitFor(() -> rv.getAdapter().getItemCount() > 3 && !((RecommendAdapter) rv.getAdapter()).getBannerList().isEmpty()
                && !((RecommendAdapter) rv.getAdapter()).getAlbumList().isEmpty());
        return rv;
    }

    /** Scrolls the list to {@code position} and gives back that row's view. */
    private static View show(RecyclerView rv, int position) {
        // Scrolling binds the row; the wait lasts until its holder exists before its view is
        // returned.
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent opened(Class<?> screen) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void searchBoxOpensSearch() {
        activity.findViewById(R.id.fl_search).performClick();
        opened(SearchActivity.class);
    }

    /** HO3: the selected column plays, the one left is paused; hiding Home pauses; going back to an early tab works. */
    @Test
    public void switchingChannelsPausesTheOthers() {
        // Opening column 3 must start its player and pause column 2's.
        AliyunVodPlayerView second = player(openColumn(activity, 2));
        waitFor(second::isPlaying);
        AliyunVodPlayerView third = player(openColumn(activity, 3));
        waitFor(third::isPlaying);
        assertFalse(second.isPlaying());

        // Switching to the library tab hides Home, which pauses the playing column; switching back
        // resumes it.
        activity.findViewById(R.id.library_rb).performClick();
        waitFor(() -> !third.isPlaying());
        activity.findViewById(R.id.main_rb).performClick();
        waitFor(third::isPlaying);

        // Leaving for column 1 pauses column 3. Reopening column 3 must still list every video id
        // of that column.
        openColumn(activity, 1);
        assertFalse(third.isPlaying());
        RecyclerView back = openColumn(activity, 3);
        assertEquals(SceneTest.column(3).videoIds.size(), back.getAdapter().getItemCount());
    }

    /** RE1: banner, specials, albums, then the feed of videos and articles in the server's order. */
    @Test
    public void recommendFeedShowsEverything() {
        RecyclerView rv = recommend();
        Store s = server().store;
        // The three header rows come first, then one row per home entry.
        assertEquals(3 + s.homePage.size(), rv.getAdapter().getItemCount());
        Banner<?, ?> banner = show(rv, 0).findViewById(R.id.banner);
        waitFor(() -> banner.getRealCount() > 0);
        int banners = 0;
        // Only banners whose type is 2 are expected in the Home banner.
        for (Store.Banner b : s.banners.values()) {
            if (b.type == 2) banners++;
        }
        assertEquals(banners, banner.getRealCount());

        String specials = text(show(rv, 1));
        for (Store.Album a : s.albums.values()) {
            if (a.special) assertTrue(specials.contains(a.albumName));
        }
        String albums = text(show(rv, 2));
        // The albums row must show the album stored under key 1.
        assertTrue(albums.contains(s.albums.get(1).albumName));

        // The feed starts with a video, shown at row 3 and matched by its description.
        Store.HomeRef first = s.homePage.get(0);
        assertEquals("video", first.kind);
        assertTrue(text(show(rv, 3)).contains(s.videos.get(first.id).descrip));
        // This finds the first article entry; its row is 3 rows further down.
        int article = 0;
        while (!"article".equals(s.homePage.get(article).kind)) article++;
        assertTrue(text(show(rv, 3 + article)).contains(s.articles.get(s.homePage.get(article).id).newsTitle));
    }

    /** RE1, a recycled row: the late bitmap of the item bound before does not size the cover of the one bound now. */
    @Test
    public void recycledCoverKeepsItsOwnProportions() {
        RecyclerView rv = recommend();
        RecommendAdapter adapter = (RecommendAdapter) rv.getAdapter();
        // The row holder at position 4 is reused for both binds below.
        RecommendAdapter.RecommendVH row = (RecommendAdapter.RecommendVH) rv.getChildViewHolder(show(rv, 4));
        RecommendData first = adapter.getItemList().get(0);
        // The item is copied through Gson with ratio set to 0 and replaces feed item 0, so only
        // that entry needs its bitmap to size the cover.
        JsonObject json = new Gson().toJsonTree(first).getAsJsonObject();
        json.addProperty("ratio", 0); // unknown: the cover is sized from its bitmap
        adapter.getItemList().set(0, new Gson().fromJson(json, RecommendData.class));
        // Adapter position 3 is feed item 0, because of the three header rows.
        adapter.bindViewHolder(row, 3); // starts the bitmap load of item 0
        adapter.bindViewHolder(row, 4); // item 1, of known ratio, before that bitmap arrives
        // This is the height set by item 1's known ratio, before item 0's bitmap arrives.
        int height = row.getIv_recommend().getLayoutParams().height;
        boolean[] loaded = {false}; // joins the same load, so it is told after the row's own target
        Glide.with(activity).asBitmap().load(first.getFirstFrame()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                loaded[0] = true;
            }
        });
        // Once the second target has its bitmap, the row's earlier target for item 0 has also been
        // told. The height must not have changed.
        waitFor(() -> loaded[0]);
        assertEquals(height, row.getIv_recommend().getLayoutParams().height);
    }

    /** RE2: a banner opens its page with a token, Login without one. */
    @Test
    public void bannerOpensPageOrLogin() {
        RecyclerView rv = recommend();
        Banner<?, ?> banner = show(rv, 0).findViewById(R.id.banner);
        waitFor(() -> banner.getRealCount() > 0);
        List<Store.Banner> home = new ArrayList<>();
        for (Store.Banner b : server().store.banners.values()) {
            if (b.type == 2) home.add(b);
        }
        // Sorting by sort puts the banners in the order the Banner shows them.
        home.sort(Comparator.comparingInt(b -> b.sort));
        // The ViewPager2's first child is its RecyclerView of pages.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        int current = banner.getCurrentItem();
        waitFor(() -> pages.findViewHolderForAdapterPosition(current) != null);
        // getRealPosition maps the Banner's current item to an index in the sorted list.
        String url = home.get(banner.getAdapter().getRealPosition(current)).url;
        assertFalse(url.isEmpty());

        pages.findViewHolderForAdapterPosition(current).itemView.performClick();
        // Logged in, the click opens WebPlayActivity with the banner's url as bannerUrl.
        assertEquals(url, opened(WebPlayActivity.class).getStringExtra("bannerUrl"));
        TestSupport.logout();
        // After logout, the same page opens LoginActivity instead.
        pages.findViewHolderForAdapterPosition(current).itemView.performClick();
        opened(LoginActivity.class);
    }

    /** RE3: a landscape video opens HorizontalDetail, a vertical one ListPlayer (type 5), an article ArticleDetail. */
    @Test
    public void feedCardsOpenTheirScreens() {
        RecyclerView rv = recommend();
        Store s = server().store;
        // These hold the first index in homePage of an article, of a video with videoType 0
        // (landscape) and of any other video (vertical).
        int landscape = -1, vertical = -1, article = -1;
        for (int i = 0; i < s.homePage.size(); i++) {
            Store.HomeRef h = s.homePage.get(i);
            if ("article".equals(h.kind)) {
                if (article < 0) article = i;
            } else if (s.videos.get(h.id).videoType == 0) {
                if (landscape < 0) landscape = i;
            } else if (vertical < 0) {
                vertical = i;
            }
        }
        show(rv, 3 + landscape).performClick();
        assertEquals(s.homePage.get(landscape).id, opened(HorizontalDetailActivity.class).getIntExtra("id", 0));
        show(rv, 3 + vertical).performClick();
        Intent list = opened(ListPlayerActivity.class);
        assertEquals(s.homePage.get(vertical).id, list.getIntExtra("id", 0));
        // Vertical videos open ListPlayerActivity with type 5.
        assertEquals(5, list.getIntExtra("type", 0));
        show(rv, 3 + article).performClick();
        assertEquals(s.homePage.get(article).id, opened(ArticleDetailActivity.class).getIntExtra("id", 0));
    }

    /** RE4 and RE5: a special's work and its "more", an album and all albums. */
    @Test
    public void specialsAndAlbumsOpenTheirScreens() {
        RecyclerView rv = recommend();
        Store s = server().store;
        Store.Album special = null;
        for (Store.Album a : s.albums.values()) {
            // This takes the first special in the iteration order of albums.values().
            if (a.special && special == null) special = a;
        }
        RecyclerView specials = show(rv, 1).findViewById(R.id.rv_subject);
        // Each special row holds its own list of works.
        RecyclerView works = show(specials, 0).findViewById(R.id.rv_subject_item);
        show(works, 0).performClick();
        Intent film = opened(FilmDetailActivity.class);
        Store.Work work = s.works.get(special.workIds.get(0));
        assertEquals(work.id, film.getIntExtra("workId", 0));
        assertEquals(work.wordCode, film.getStringExtra("wordCode"));
        // The last item of the works list is the "more" entry, which opens the special's
        // AlbumDetailActivity.
        show(works, works.getAdapter().getItemCount() - 1).performClick();
        assertEquals(special.id, opened(AlbumDetailActivity.class).getIntExtra("albumId", 0));

        RecyclerView albums = show(rv, 2).findViewById(R.id.rv_album);
        // The albums row shows three items. Index 0 opens the album with id 1, and index 2 opens
        // the full AlbumListActivity.
        assertEquals(3, albums.getAdapter().getItemCount());
        show(albums, 0).performClick();
        assertEquals(1, opened(AlbumDetailActivity.class).getIntExtra("albumId", 0));
        show(albums, 2).performClick();
        opened(AlbumListActivity.class);
    }
}
