// Replacement for the app's HTTP API, written from ApiService.kt and the beans; keeps its state in memory.
// ContentApi: home (columns, banners, albums/specials, recommend feed, column feeds), works and the library, search,
// video details and player lists, articles, a user's dynamic / reviews / videos.
package com.taltero.stub;

import com.taltero.stub.ApiServer.Req;
import com.taltero.stub.Store.Album;
import com.taltero.stub.Store.Article;
import com.taltero.stub.Store.Comment;
import com.taltero.stub.Store.HomeRef;
import com.taltero.stub.Store.User;
import com.taltero.stub.Store.Video;
import com.taltero.stub.Store.Work;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.taltero.stub.ApiServer.badParam;
import static com.taltero.stub.ApiServer.notFound;
import static com.taltero.stub.Views.obj;
import static com.taltero.stub.Views.paged;
import static com.taltero.stub.Views.slice;

final class ContentApi {
    /** Items answered per call by the cursor-style player lists (detailsList, detailsListForType). */
    static final int PLAYER_BATCH = 10;
    private final Store s;
    private final Views v;

    ContentApi(Store s, Views v) { this.s = s; this.v = v; }

    void register(ApiServer a) {
        a.get("app/home/listColumn", this::columns);
        a.get("app/home/bannerList", this::banners);
        a.get("app/video/work/album", this::albums);
        a.pattern("GET", "app/video/work/album/", this::albumDetail);
        a.get("app/home/homePage", this::homePage);
        a.get("app/home/columnForList", this::columnForList);
        a.get("app/video/work/subjectList", this::subjects);
        a.get("app/video/work/workList", this::workList);
        a.pattern("GET", "app/video/work/", this::work);
        a.post("app/video/work/listWorkForVideo", this::workVideos);
        a.post("app/video/work/listWordForNews", this::workArticles);
        a.get("app/home/searchWorks", this::searchWorks);
        a.get("app/home/videoDetails", r -> v.videoListItem(video(r.required("videoId")), r.user));
        a.get("app/home/detailsList", this::detailsList);
        a.get("app/home/detailsListForType", this::detailsListForType);
        a.get("app/home/videoList", r -> v.worksPage(s.videosOf(r.me().id), r.page(), r.num()));
        a.get("app/home/authVideoList", r -> v.worksPage(s.videosOf(user(r.required("userId")).id), r.page(), r.num()));
        a.post("app/video/news/news", this::newsList);
        a.pattern("GET", "app/video/news/", this::article);
        a.get("app/video/user/dynamic", r -> dynamic(r, r.p("userId") == null ? r.me() : user(r.required("userId"))));
        a.get("app/video/user/myDynamic", r -> dynamic(r, r.me()));
        a.get("app/video/interact/commentPlay", r -> reviews(r, r.p("userId") == null ? r.me() : user(r.required("userId"))));
        a.get("app/video/interact/myCommentPlay", r -> reviews(r, r.me()));
    }

    private Video video(int id) {
        Video x = s.videos.get(id);
        if (x == null) throw notFound("视频不存在或已删除");
        return x;
    }

    private User user(int id) {
        User u = s.users.get(id);
        if (u == null) throw notFound("用户不存在");
        return u;
    }

    private Work work(String code) {
        Work w = s.workByCode(code);
        if (code == null || code.trim().isEmpty()) throw badParam("缺少参数：wordCode");
        if (w == null) throw notFound("作品不存在");
        return w;
    }

    private static int pathInt(Req r) {
        try { return Integer.parseInt(r.pathVar); } catch (NumberFormatException e) { throw badParam("参数错误"); }
    }

    // ---------------------------------------------------------------- home

    private Object columns(Req r) {
        List<Store.Column> l = new ArrayList<>(s.columns.values());
        l.sort(Comparator.comparingInt(c -> c.sort));
        List<Object> out = new ArrayList<>();
        for (Store.Column c : l) out.add(Views.column(c));
        return out;
    }

    /** GET app/home/bannerList?type= (2 home, 4 mine page). */
    private Object banners(Req r) {
        int type = r.i("type", 0);
        List<Store.Banner> l = new ArrayList<>();
        for (Store.Banner b : s.banners.values()) if (b.type == type) l.add(b);
        l.sort(Comparator.comparingInt(b -> b.sort));
        List<Object> out = new ArrayList<>();
        for (Store.Banner b : l) out.add(Views.banner(b));
        return out;
    }

    private Object albums(Req r) {
        List<Object> albums = new ArrayList<>(), specials = new ArrayList<>();
        for (Album a : s.albums.values()) {
            if (a.special) specials.add(v.special(a, r.user));
            else albums.add(v.album(a));
        }
        return obj("albumList", albums, "specialList", specials);
    }

    private Object albumDetail(Req r) {
        Album a = s.albums.get(pathInt(r));
        if (a == null) throw notFound("专辑不存在");
        return v.albumDetail(a, r.user);
    }

    /** GET app/home/homePage: the recommend feed (videos and articles listed in seed.json's homePage). */
    private Object homePage(Req r) {
        List<Object> out = new ArrayList<>();
        for (HomeRef h : s.homePage) {
            if ("article".equals(h.kind)) {
                Article a = s.articles.get(h.id);
                if (a != null) out.add(v.recommendArticle(a, r.user));
            } else {
                Video x = s.videos.get(h.id);
                if (x != null) out.add(v.recommendVideo(x, r.user));
            }
        }
        return out;
    }

    private Object columnForList(Req r) {
        Store.Column c = s.columns.get(r.required("columnId"));
        if (c == null) throw notFound("栏目不存在");
        List<Object> out = new ArrayList<>();
        for (int id : c.videoIds) {
            Video x = s.videos.get(id);
            if (x != null) out.add(v.columnItem(x, r.user));
        }
        return out;
    }

    // ---------------------------------------------------------------- works and library

    private Object subjects(Req r) {
        List<Object> out = new ArrayList<>();
        for (Store.Genre g : s.genres.values()) out.add(obj("id", g.id, "name", g.name));
        return out;
    }

    /**
     * GET app/video/work/workList: the library (name, tagName = genre) and the work search (workName) share this path;
     * the items carry SearchWork's fields, which include all of Library's.
     */
    private Object workList(Req r) {
        String name = r.s("workName", r.s("name", "")).trim().toLowerCase(Locale.ROOT);
        String tag = r.s("tagName", "").trim();
        List<Work> found = new ArrayList<>();
        for (Work w : s.works.values()) {
            if (!name.isEmpty() && !w.workName.toLowerCase(Locale.ROOT).contains(name)) continue;
            if (!tag.isEmpty() && !tag.equals("全部类型") && !w.genres.contains(tag)) continue;
            found.add(w);
        }
        List<Object> l = new ArrayList<>();
        for (Work w : slice(found, r.page(), r.num())) l.add(v.searchWork(w, r.user));
        return paged(l, r.page(), r.num(), found.size());
    }

    private Object work(Req r) { return v.workData(work(r.pathVar), r.user); }

    /** POST app/video/work/listWorkForVideo (form wordCode, page, num): the work's videos. */
    private Object workVideos(Req r) {
        Work w = work(r.p("wordCode"));
        List<Video> l = new ArrayList<>();
        for (Video x : s.videos.values()) if (x.wordCode.equals(w.wordCode)) l.add(x);
        l.sort(Store.byTime(x -> x.createTime, x -> x.id));
        List<Object> out = new ArrayList<>();
        for (Video x : slice(l, r.page(), r.num())) out.add(v.filmVideo(x, r.user));
        return out;
    }

    /** POST app/video/work/listWordForNews (form wordCode, page, num): the work's articles. */
    private Object workArticles(Req r) {
        Work w = work(r.p("wordCode"));
        List<Article> l = new ArrayList<>();
        for (Article a : s.articles.values()) if (a.wordCode.equals(w.wordCode)) l.add(a);
        l.sort(Store.byTime(a -> a.createTime, a -> a.id));
        List<Object> out = new ArrayList<>();
        for (Article a : slice(l, r.page(), r.num())) out.add(v.news(a, r.user));
        return out;
    }

    // ---------------------------------------------------------------- search

    /** GET app/home/searchWorks?descrip=: videos whose description, work name or author name contains the text. */
    private Object searchWorks(Req r) {
        String q = r.s("descrip", "").trim().toLowerCase(Locale.ROOT);
        List<Video> found = new ArrayList<>();
        for (Video x : allVideos()) {
            Work w = s.workByCode(x.wordCode);
            User a = s.users.get(x.userId);
            if (x.descrip.toLowerCase(Locale.ROOT).contains(q)
                    || (w != null && w.workName.toLowerCase(Locale.ROOT).contains(q))
                    || (a != null && a.nickName.toLowerCase(Locale.ROOT).contains(q))) found.add(x);
        }
        List<Object> out = new ArrayList<>();
        for (Video x : slice(found, r.page(), r.num())) out.add(v.recommendVideo(x, r.user));
        return out;
    }

    // ---------------------------------------------------------------- player lists

    private List<Video> allVideos() {
        List<Video> l = new ArrayList<>(s.videos.values());
        l.sort(Store.byTime(x -> x.createTime, x -> x.id));
        return l;
    }

    /** The next PLAYER_BATCH items after videoId in the list (from the start if videoId is not in it). */
    private List<Object> after(List<Video> list, int videoId, User me) {
        int at = -1;
        for (int i = 0; i < list.size(); i++) if (list.get(i).id == videoId) at = i;
        List<Object> out = new ArrayList<>();
        for (int i = at + 1; i < list.size() && out.size() < PLAYER_BATCH; i++)
            if (list.get(i).id != videoId) out.add(v.videoListItem(list.get(i), me));
        return out;
    }

    /** GET app/home/detailsList?videoId=: the videos of the same orientation that follow this one in the feed. */
    private Object detailsList(Req r) {
        Video x = video(r.required("videoId"));
        List<Video> l = new ArrayList<>();
        for (Video o : allVideos()) if (o.videoType == x.videoType) l.add(o);
        return after(l, x.id, r.user);
    }

    /**
     * GET app/home/detailsListForType?videoId&type&userId&wordCode: the vertical videos after videoId in the list the
     * player was opened from: 0 my likes, 1 my collections, 2 my videos, 3 the user's videos, 4 the work's videos,
     * other types the whole vertical feed.
     */
    private Object detailsListForType(Req r) {
        int videoId = r.required("videoId");
        int type = r.i("type", 5);
        List<Video> source = new ArrayList<>();
        switch (type) {
            case 0: { User me = r.me(); for (Video x : allVideos()) if (x.likes.contains(me.id)) source.add(x); break; }
            case 1: { User me = r.me(); for (Video x : allVideos()) if (x.collects.contains(me.id)) source.add(x); break; }
            case 2: source.addAll(s.videosOf(r.me().id)); break;
            case 3: source.addAll(s.videosOf(r.p("userId") == null ? r.me().id : user(r.required("userId")).id)); break;
            case 4: {
                Work w = work(r.p("wordCode"));
                for (Video x : allVideos()) if (x.wordCode.equals(w.wordCode)) source.add(x);
                break;
            }
            default: source.addAll(allVideos());
        }
        List<Video> vertical = new ArrayList<>();
        for (Video x : source) if (x.videoType == 1) vertical.add(x);
        return after(vertical, videoId, r.user);
    }

    // ---------------------------------------------------------------- articles

    /** POST app/video/news/news?type&userId&page&num: 0 my liked, 1 my collected, 2 my own, 3 the user's articles. */
    private Object newsList(Req r) {
        int type = r.required("type");
        List<Article> l = new ArrayList<>();
        List<Article> all = new ArrayList<>(s.articles.values());
        all.sort(Store.byTime(a -> a.createTime, a -> a.id));
        switch (type) {
            case 0: { User me = r.me(); for (Article a : all) if (a.likes.contains(me.id)) l.add(a); break; }
            case 1: { User me = r.me(); for (Article a : all) if (a.collects.contains(me.id)) l.add(a); break; }
            case 2: l.addAll(s.articlesOf(r.me().id)); break;
            case 3: l.addAll(s.articlesOf(r.p("userId") == null ? r.me().id : user(r.required("userId")).id)); break;
            default: throw badParam("参数错误：type");
        }
        List<Object> out = new ArrayList<>();
        for (Article a : slice(l, r.page(), r.num())) out.add(v.news(a, r.user));
        return out;
    }

    private Object article(Req r) {
        Article a = s.articles.get(pathInt(r));
        if (a == null) throw notFound("文章不存在或已删除");
        return v.articleDetail(a, r.user);
    }

    // ---------------------------------------------------------------- a user's dynamic and reviews

    /** The user's videos (type 0), articles (type 1) and film reviews (type 3), newest first. */
    private Object dynamic(Req r, User u) {
        List<Object[]> items = new ArrayList<>(); // {createTime, id, view}
        for (Video x : s.videosOf(u.id)) items.add(new Object[]{x.createTime, x.id, v.dynamicVideo(x, r.user)});
        for (Article a : s.articlesOf(u.id)) items.add(new Object[]{a.createTime, a.id, v.dynamicArticle(a, r.user)});
        for (Comment c : s.reviewsOf(u.id)) items.add(new Object[]{c.createTime, c.id, v.dynamicReview(c, r.user)});
        items.sort((a, b) -> {
            int c = ((String) b[0]).compareTo((String) a[0]);
            return c != 0 ? c : Integer.compare((Integer) b[1], (Integer) a[1]);
        });
        List<Object> out = new ArrayList<>();
        for (Object[] it : slice(items, r.page(), r.num())) out.add(it[2]);
        return paged(out, r.page(), r.num(), items.size());
    }

    private Object reviews(Req r, User u) {
        List<Comment> l = s.reviewsOf(u.id);
        List<Object> out = new ArrayList<>();
        for (Comment c : slice(l, r.page(), r.num())) out.add(v.dynamicReview(c, r.user));
        return paged(out, r.page(), r.num(), l.size());
    }
}
