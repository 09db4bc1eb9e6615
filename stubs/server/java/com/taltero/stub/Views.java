// Replacement for the app's HTTP API, written from ApiService.kt and the beans; keeps its state in memory.
// Views: builds the JSON objects of each bean (field names and JSON types mirrored from src/main/.../bean),
// computed from the store for a given viewer (null = logged out) so flags like follow/great/collection are per user.
package com.taltero.stub;

import com.taltero.stub.Store.Album;
import com.taltero.stub.Store.Article;
import com.taltero.stub.Store.Comment;
import com.taltero.stub.Store.Follow;
import com.taltero.stub.Store.Level;
import com.taltero.stub.Store.MyPlay;
import com.taltero.stub.Store.Platform;
import com.taltero.stub.Store.Reply;
import com.taltero.stub.Store.User;
import com.taltero.stub.Store.Video;
import com.taltero.stub.Store.Work;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Turns the in-memory Store records into insertion-ordered maps that serve as the JSON bodies of
 * responses, each computed for an optional viewer. Most shapes come from one "full" builder per
 * record kind (workFull, videoFull, articleFull, userFull), which computes every field once; pick
 * then copies the subset named by a key array. pick throws IllegalStateException when a key array
 * names a field its full builder does not produce, so a new key needs a matching entry in the
 * builder. With a null viewer, has and the follow checks give false, and userFull blanks the
 * private fields for anyone but the user themself. Work scores are averaged from type-2 comments,
 * and news and video counts are found by scanning every article and video on each call.
 */
final class Views {
    private final Store s;

    Views(Store s) { this.s = s; }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Exactly the named fields of a bean, taken from a fuller object. */
    static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) {
            if (!from.containsKey(k)) throw new IllegalStateException("view lacks field " + k);
            m.put(k, from.get(k));
        }
        return m;
    }

    /** The slice for page (1-based) and num. */
    static <T> List<T> slice(List<T> all, int page, int num) {
        int from = (page - 1) * num;
        if (from >= all.size() || from < 0) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + num)));
    }

    /** {list, pageNum, pageSize, total, totalPage}. */
    static Map<String, Object> paged(List<?> pageList, int page, int num, int total) {
        return obj("list", pageList, "pageNum", page, "pageSize", num, "total", total,
                "totalPage", total == 0 ? 0 : (total + num - 1) / num);
    }

    static String str(int n) { return String.valueOf(n); }

    static String score(double v) { return String.format(Locale.ROOT, "%.1f", v); }

    static boolean has(java.util.Set<Integer> set, User me) { return me != null && set.contains(me.id); }

    User author(int id) {
        User u = s.users.get(id);
        if (u != null) return u;
        User ghost = new User();
        ghost.id = id;
        ghost.nickName = "已注销用户";
        return ghost;
    }

    static String levelName(User u) { return u.level > 0 ? String.valueOf(u.level) : ""; }

    static String videoNumber(User u) { return String.valueOf(100000 + u.id); }

    // ---------------------------------------------------------------- works (WorksPool / WorkData / SearchWork / Library / Play)

    static final String[] WORKS_POOL = {"average", "banners", "comment", "commentSize", "duration", "forward", "goodSize", "id",
            "isRecommend", "leadingScore", "makeScore", "myPlay", "newsSize", "plotScore", "recommendIndex", "recommendPro",
            "sketch", "videoSize", "videosNum", "wordCode", "workList", "workName", "workResume", "descrip", "hasVideo", "playList"};
    static final String[] WORK_DATA = {"average", "banners", "comment", "commentSize", "duration", "forward", "goodSize", "id",
            "recommendPro", "isRecommend", "leadingScore", "makeScore", "myPlay", "newsSize", "plotScore", "recommendIndex",
            "sketch", "videoSize", "videosNum", "wordCode", "workList", "workName", "workResume"};
    static final String[] SEARCH_WORK = {"average", "banners", "comment", "commentSize", "descrip", "duration", "forward",
            "goodSize", "id", "isRecommend", "leadingScore", "makeScore", "myPlay", "newsSize", "plotScore", "recommendIndex",
            "recommendPro", "sketch", "videoSize", "videosNum", "wordCode", "workList", "workName", "workResume"};
    static final String[] LIBRARY = {"banners", "id", "recommendIndex", "sketch", "videosNum", "wordCode", "workName"};

    /** Review aggregates of a work: {count, average, make, leading, plot, recommendPro}. */
    double[] workScores(Work w) {
        List<Comment> reviews = s.commentsOn(2, w.id);
        double n = reviews.size(), make = 0, lead = 0, plot = 0, rec = 0;
        for (Comment c : reviews) { make += c.makeScore; lead += c.leadingScore; plot += c.plotScore; rec += c.isRecommend == 1 ? 1 : 0; }
        if (n == 0) return new double[]{0, 0, 0, 0, 0, 0};
        return new double[]{n, (make + lead + plot) / (3 * n), make / n, lead / n, plot / n, 100 * rec / n};
    }

    String recommendIndex(Work w) {
        double[] sc = workScores(w);
        return sc[0] == 0 ? "" : score(sc[1]);
    }

    int newsCount(Work w) {
        int n = 0;
        for (Article a : s.articles.values()) if (a.wordCode.equals(w.wordCode)) n++;
        return n;
    }

    int videoCount(Work w) {
        int n = 0;
        for (Video v : s.videos.values()) if (v.wordCode.equals(w.wordCode)) n++;
        return n;
    }

    List<Object> platforms(Work w) {
        List<Object> l = new ArrayList<>();
        for (Platform p : w.platforms)
            l.add(obj("id", p.id, "isPay", p.isPay, "platformName", p.platformName, "platformUrl", p.platformUrl, "solo", p.solo));
        return l;
    }

    Map<String, Object> workFull(Work w, User me) {
        double[] sc = workScores(w);
        boolean rated = sc[0] > 0;
        Comment mine = me == null ? null : s.reviewBy(me.id, w.id);
        List<String> playList = new ArrayList<>();
        for (Platform p : w.platforms) playList.add(p.platformName);
        return obj("average", rated ? score(sc[1]) : "", "banners", w.banners, "comment", mine != null,
                "commentSize", str((int) sc[0]), "duration", w.duration, "forward", str(w.forward),
                "goodSize", str(w.goodBase + w.likes.size()), "id", w.id,
                "recommendPro", rated ? score(sc[5]) : "", "isRecommend", mine == null ? "" : str(mine.isRecommend),
                "leadingScore", rated ? score(sc[3]) : "", "makeScore", rated ? score(sc[2]) : "",
                "myPlay", me != null && s.inMyPlay(me.id, w.wordCode), "newsSize", newsCount(w),
                "plotScore", rated ? score(sc[4]) : "", "recommendIndex", rated ? score(sc[1]) : "", "sketch", w.sketch,
                "videoSize", videoCount(w), "videosNum", w.videosNum, "wordCode", w.wordCode, "workList", platforms(w),
                "workName", w.workName, "workResume", w.workResume, "descrip", w.descrip,
                "hasVideo", !w.platforms.isEmpty(), "playList", playList);
    }

    Map<String, Object> worksPool(Work w, User me) { return pick(workFull(w, me), WORKS_POOL); }

    /** WorksPool for content without a work: every field present, empty. */
    static Map<String, Object> emptyWorksPool() {
        return obj("average", "", "banners", "", "comment", false, "commentSize", "0", "duration", 0, "forward", "0",
                "goodSize", "0", "id", 0, "isRecommend", "", "leadingScore", "", "makeScore", "", "myPlay", false,
                "newsSize", 0, "plotScore", "", "recommendIndex", "", "recommendPro", "", "sketch", "", "videoSize", 0,
                "videosNum", 0, "wordCode", "", "workList", new ArrayList<>(), "workName", "", "workResume", "",
                "descrip", "", "hasVideo", false, "playList", new ArrayList<>());
    }

    Map<String, Object> poolFor(String wordCode, User me) {
        Work w = s.workByCode(wordCode);
        return w == null ? emptyWorksPool() : worksPool(w, me);
    }

    Map<String, Object> workData(Work w, User me) { return pick(workFull(w, me), WORK_DATA); }

    Map<String, Object> searchWork(Work w, User me) { return pick(workFull(w, me), SEARCH_WORK); }

    Map<String, Object> play(MyPlay m) {
        Work w = s.workByCode(m.wordCode);
        int typeId = 0;
        if (!w.genres.isEmpty())
            for (Store.Genre g : s.genres.values()) if (g.name.equals(w.genres.get(0))) typeId = g.id;
        return obj("banners", w.banners, "createTime", m.createTime, "id", w.id, "isDelete", 0, "modifyTime", m.createTime,
                "workName", w.workName, "typeId", typeId, "userId", m.userId, "videosNum", w.videosNum,
                "wordCode", w.wordCode, "recommendIndex", recommendIndex(w));
    }

    // ---------------------------------------------------------------- albums

    Map<String, Object> album(Album a) {
        List<String> covers = new ArrayList<>();
        for (int id : a.workIds) {
            Work w = s.works.get(id);
            if (w != null && covers.size() < 3) covers.add(w.banners);
        }
        return obj("albumName", a.albumName, "id", a.id, "imageUrl", a.imageUrl, "total", albumWorks(a, null).size(), "coverList", covers);
    }

    List<Object> albumWorks(Album a, User me) {
        List<Object> l = new ArrayList<>();
        for (int id : a.workIds) {
            Work w = s.works.get(id);
            if (w != null) l.add(worksPool(w, me));
        }
        return l;
    }

    Map<String, Object> special(Album a, User me) {
        return obj("albumName", a.albumName, "id", a.id, "worksPoolList", albumWorks(a, me));
    }

    Map<String, Object> albumDetail(Album a, User me) {
        Map<String, Object> base = album(a);
        return obj("albumName", a.albumName, "coverList", base.get("coverList"), "descrip", a.descrip, "id", a.id,
                "imageUrl", a.imageUrl, "total", base.get("total"), "worksPoolList", albumWorks(a, me));
    }

    // ---------------------------------------------------------------- videos

    static final String[] RECOMMEND = {"aliyunUrl", "collection", "commentSize", "coverUrl", "firstFrame", "createUserId",
            "descrip", "duration", "follow", "forward", "goodSize", "great", "id", "imageUrl", "isDownload", "nickName",
            "videoAliyunId", "videoNumber", "videoType", "ratio", "topicType", "wordCode", "newsType", "newsTitle"};
    static final String[] VIDEO_LIST_ITEM = {"aliyunUrl", "commentSize", "coverUrl", "createUserId", "descrip", "duration",
            "follow", "goodSize", "great", "id", "imageUrl", "isDownload", "nickName", "videoAliyunId", "videoNumber",
            "videoType", "forward", "collection", "firstFrame", "wordCode", "worksPool"};
    static final String[] COLUMN_ITEM = {"aliyunUrl", "commentSize", "coverUrl", "createUserId", "descrip", "duration",
            "follow", "great", "goodSize", "id", "imageUrl", "isDownload", "nickName", "videoAliyunId", "videoType",
            "forward", "collection"};
    static final String[] FILM_VIDEO = {"aliyunUrl", "collection", "commentSize", "coverUrl", "createUserId", "descrip",
            "duration", "firstFrame", "follow", "forward", "goodSize", "great", "id", "imageUrl", "isDownload", "newsTitle",
            "newsType", "nickName", "ratio", "topicType", "videoAliyunId", "videoNumber", "videoType", "worksPool"};
    static final String[] GREAT_OR_COLLECT = {"aliyunUrl", "commentSize", "coverUrl", "createUserId", "descrip", "follow",
            "goodSize", "id", "imageUrl", "isDownload", "nickName", "videoAliyunId", "videoType"};
    static final String[] MY_WORKS = {"clickNum", "collection", "comment", "coverUrl", "createTime", "descrip", "download",
            "effectivePlay", "forward", "isTop", "likes", "videoId", "videoType"};

    Map<String, Object> videoFull(Video v, User me) {
        User a = author(v.userId);
        return obj("aliyunUrl", v.aliyunUrl, "collection", has(v.collects, me), "commentSize", str(s.commentCount(0, v.id)),
                "coverUrl", v.coverUrl, "firstFrame", v.firstFrame.isEmpty() ? v.coverUrl : v.firstFrame,
                "createUserId", v.userId, "descrip", v.descrip, "duration", v.duration,
                "follow", me != null && s.isFollowing(me.id, v.userId), "forward", str(v.forward),
                "goodSize", str(s.videoGood(v)), "great", has(v.likes, me), "id", v.id, "imageUrl", a.imageUrl,
                "isDownload", v.isDownload, "nickName", a.nickName, "videoAliyunId", v.videoAliyunId,
                "videoNumber", videoNumber(a), "videoType", v.videoType, "ratio", v.ratio, "topicType", 0,
                "wordCode", v.wordCode, "newsType", 0, "newsTitle", "", "worksPool", poolFor(v.wordCode, me));
    }

    Map<String, Object> recommendVideo(Video v, User me) { return pick(videoFull(v, me), RECOMMEND); }

    Map<String, Object> videoListItem(Video v, User me) { return pick(videoFull(v, me), VIDEO_LIST_ITEM); }

    Map<String, Object> columnItem(Video v, User me) { return pick(videoFull(v, me), COLUMN_ITEM); }

    Map<String, Object> filmVideo(Video v, User me) { return pick(videoFull(v, me), FILM_VIDEO); }

    Map<String, Object> greatOrCollect(Video v, User me) { return pick(videoFull(v, me), GREAT_OR_COLLECT); }

    Map<String, Object> myWork(Video v) {
        return obj("clickNum", str(v.clickNum), "collection", str(v.collects.size()), "comment", str(s.commentCount(0, v.id)),
                "coverUrl", v.coverUrl, "createTime", v.createTime, "descrip", v.descrip, "download", str(v.download),
                "effectivePlay", str(v.effectivePlay), "forward", str(v.forward), "isTop", v.isTop,
                "likes", str(s.videoGood(v)), "videoId", v.id, "videoType", v.videoType);
    }

    /** MyWorksData / DoyenWorksData: one page of a user's videos (top ones first) and topSize. */
    Map<String, Object> worksPage(List<Video> vids, int page, int num) {
        List<Video> sorted = new ArrayList<>(vids);
        sorted.sort((a, b) -> b.isTop != a.isTop ? Integer.compare(b.isTop, a.isTop) : 0);
        List<Object> l = new ArrayList<>();
        for (Video v : slice(sorted, page, num)) l.add(myWork(v));
        int top = 0;
        for (Video v : vids) top += v.isTop == 1 ? 1 : 0;
        return obj("list", l, "topSize", top);
    }

    // ---------------------------------------------------------------- articles

    static final String[] NEWS = {"activitys", "average", "banners", "collection", "commentSize", "coverUrl", "createTime",
            "createUserId", "createUserName", "nickName", "follow", "forward", "goodSize", "great", "id", "imageUrl", "isTop",
            "newsContent", "newsDescription", "newsTitle", "newsType", "recommendIndex", "source", "sourceType", "status",
            "tags", "wordCode", "workName", "worksPool"};
    static final String[] ARTICLE_DETAIL = {"activitys", "average", "banners", "collection", "commentSize", "coverUrl",
            "createTime", "createUserId", "createUserName", "follow", "forward", "goodSize", "great", "id", "imageUrl", "isTop",
            "newsContent", "newsDescription", "newsTitle", "newsType", "recommendIndex", "source", "sourceType", "status",
            "tags", "wordCode", "workName", "videoNumber", "worksPool"};

    Map<String, Object> articleFull(Article a, User me) {
        User u = author(a.userId);
        Work w = s.workByCode(a.wordCode);
        Map<String, Object> pool = w == null ? emptyWorksPool() : worksPool(w, me);
        return obj("activitys", a.activitys, "average", pool.get("average"), "banners", w == null ? "" : w.banners,
                "collection", has(a.collects, me), "commentSize", str(s.commentCount(1, a.id)), "coverUrl", a.coverUrl,
                "createTime", a.createTime, "createUserId", a.userId, "createUserName", u.nickName, "nickName", u.nickName,
                "follow", me != null && s.isFollowing(me.id, a.userId), "forward", str(a.forward),
                "goodSize", str(s.articleGood(a)), "great", has(a.likes, me), "id", a.id, "imageUrl", u.imageUrl,
                "isTop", a.isTop, "newsContent", a.newsContent, "newsDescription", a.newsDescription,
                "newsTitle", a.newsTitle, "newsType", a.newsType, "recommendIndex", pool.get("recommendIndex"),
                "source", a.source, "sourceType", a.sourceType, "status", a.status, "tags", a.tags,
                "wordCode", w == null ? "" : a.wordCode, "workName", w == null ? "" : w.workName,
                "videoNumber", videoNumber(u), "worksPool", pool);
    }

    Map<String, Object> news(Article a, User me) { return pick(articleFull(a, me), NEWS); }

    Map<String, Object> articleDetail(Article a, User me) { return pick(articleFull(a, me), ARTICLE_DETAIL); }

    Map<String, Object> recommendArticle(Article a, User me) {
        Map<String, Object> f = articleFull(a, me);
        return obj("aliyunUrl", "", "collection", f.get("collection"), "commentSize", f.get("commentSize"),
                "coverUrl", a.coverUrl, "firstFrame", a.coverUrl, "createUserId", a.userId, "descrip", a.newsDescription,
                "duration", "", "follow", f.get("follow"), "forward", f.get("forward"), "goodSize", f.get("goodSize"),
                "great", f.get("great"), "id", a.id, "imageUrl", f.get("imageUrl"), "isDownload", 0,
                "nickName", f.get("nickName"), "videoAliyunId", "", "videoNumber", f.get("videoNumber"), "videoType", 0,
                "ratio", 1.5f, "topicType", 1, "wordCode", f.get("wordCode"), "newsType", a.newsType, "newsTitle", a.newsTitle);
    }

    // ---------------------------------------------------------------- comments

    Map<String, Object> commentData(Comment c, User me) {
        User u = author(c.fromUid);
        List<Object> sons = new ArrayList<>();
        for (Reply r : c.replies) sons.add(commentSon(c, r));
        return obj("commentSonList", sons, "content", c.content, "createTime", c.createTime,
                "createTimeStr", Store.ago(c.createTime), "fromUid", c.fromUid, "id", c.id, "imageUrl", u.imageUrl,
                "nickName", u.nickName, "wordCode", c.wordCode, "average", average(c), "isRecommend", c.isRecommend,
                "levelName", levelName(u), "likeNum", str(c.likes.size()), "isLike", has(c.likes, me), "isUnroll", false);
    }

    static float average(Comment c) {
        return c.type == 2 ? Math.round((c.makeScore + c.leadingScore + c.plotScore) / 3f * 10f) / 10f : 0f;
    }

    Map<String, Object> commentSon(Comment c, Reply r) {
        User u = author(r.fromUid), to = author(r.toUid);
        return obj("content", r.content, "createTime", r.createTime, "createTimeStr", Store.ago(r.createTime),
                "endTime", "", "fromUid", r.fromUid, "id", r.id, "imageUrl", u.imageUrl, "nickName", u.nickName,
                "operatorName", "", "replyId", r.replyId, "replyType", 1, "startTime", "", "toNickName", to.nickName,
                "toUid", r.toUid, "topicId", c.topicId);
    }

    Map<String, Object> score(Comment c) {
        User u = author(c.fromUid);
        return obj("average", average(c), "content", c.content, "createTime", c.createTime,
                "createTimeStr", Store.ago(c.createTime), "fromUid", c.fromUid, "id", c.id, "imageUrl", u.imageUrl,
                "isDelete", 0, "isRecommend", c.isRecommend, "leadingScore", c.leadingScore, "makeScore", c.makeScore,
                "nickName", u.nickName, "operatorName", "", "plotScore", c.plotScore, "replyId", 0, "replyType", 0,
                "toNickName", "", "toUid", 0, "topicId", c.topicId, "type", c.type, "videoNumber", videoNumber(u),
                "wordCode", c.wordCode);
    }

    // ---------------------------------------------------------------- dynamic items

    Map<String, Object> dynamicVideo(Video v, User me) {
        Work w = s.workByCode(v.wordCode);
        return obj("coverUrl", v.coverUrl, "createTime", v.createTime, "descrip", v.descrip, "id", v.id, "newsType", 0,
                "type", 0, "wordCode", w == null ? "" : v.wordCode, "workName", w == null ? "" : w.workName,
                "duration", v.duration, "content", "", "average", 0f, "isRecommend", 0,
                "worksPool", w == null ? null : worksPool(w, me), "videoType", v.videoType);
    }

    Map<String, Object> dynamicArticle(Article a, User me) {
        Work w = s.workByCode(a.wordCode);
        return obj("coverUrl", a.coverUrl, "createTime", a.createTime, "descrip", a.newsTitle, "id", a.id,
                "newsType", a.newsType, "type", 1, "wordCode", w == null ? "" : a.wordCode,
                "workName", w == null ? "" : w.workName, "duration", "", "content", a.newsDescription, "average", 0f,
                "isRecommend", 0, "worksPool", w == null ? null : worksPool(w, me), "videoType", 0);
    }

    Map<String, Object> dynamicReview(Comment c, User me) {
        Work w = s.works.get(c.topicId);
        return obj("coverUrl", w.banners, "createTime", c.createTime, "descrip", c.content, "id", c.id, "newsType", 0,
                "type", 3, "wordCode", w.wordCode, "workName", w.workName, "duration", "", "content", c.content,
                "average", average(c), "isRecommend", c.isRecommend, "worksPool", worksPool(w, me), "videoType", 0);
    }

    // ---------------------------------------------------------------- users

    static final String[] PERSONAL_INFO = {"accountId", "birthday", "idCard", "imageUrl", "isAuth", "nickName", "openId",
            "profile", "realName", "refuseReason", "region", "sex", "sexStr", "userId", "userPhone", "videoNumber", "interact",
            "levelName", "levelNumber", "levelDescrip", "moneyChanger", "medalWall"};
    static final String[] DOYEN = {"accountId", "birthday", "idCard", "imageUrl", "interact", "isAuth", "nickName", "openId",
            "profile", "realName", "refuseReason", "region", "sex", "sexStr", "userId", "userPhone", "videoNumber", "follow",
            "levelName", "levelNumber"};
    static final String[] SEARCH_AUTH = {"accountId", "birthday", "idCard", "imageUrl", "isAuth", "nickName", "openId",
            "profile", "realName", "refuseReason", "region", "sex", "sexStr", "userId", "userPhone", "videoNumber"};

    Map<String, Object> interact(User u) {
        int great = 0, liked = 0, collected = 0;
        List<Video> vids = s.videosOf(u.id);
        List<Article> arts = s.articlesOf(u.id);
        for (Video v : vids) great += s.videoGood(v);
        for (Article a : arts) great += s.articleGood(a);
        for (Video v : s.videos.values()) { liked += v.likes.contains(u.id) ? 1 : 0; collected += v.collects.contains(u.id) ? 1 : 0; }
        for (Article a : s.articles.values()) { liked += a.likes.contains(u.id) ? 1 : 0; collected += a.collects.contains(u.id) ? 1 : 0; }
        int reviews = s.reviewsOf(u.id).size();
        return obj("fanNum", str(s.fansOf(u.id).size()), "followedNum", str(s.followingOf(u.id).size()), "greatNum", str(great),
                "videoNum", str(vids.size()), "newsNum", str(arts.size()), "likeNum", str(liked), "collectNum", str(collected),
                "commentPlayNum", str(reviews), "dynamicNum", str(vids.size() + arts.size() + reviews));
    }

    Map<String, Object> interactNumber(User u) { return pick(interact(u), "fanNum", "followedNum", "greatNum"); }

    /** Every user field; private ones (real name, id card, phone, openid, refusal) only for the user themself. */
    Map<String, Object> userFull(User u, User me) {
        boolean self = me != null && me.id == u.id;
        return obj("accountId", (long) u.id, "birthday", u.birthday, "idCard", self ? u.idCard : "", "imageUrl", u.imageUrl,
                "isAuth", u.isAuth, "nickName", u.nickName, "openId", self ? u.wxOpenId : "", "profile", u.profile,
                "realName", self ? u.realName : "", "refuseReason", self ? u.refuseReason : "", "region", u.region,
                "sex", u.sex, "sexStr", u.sex == 1 ? "女" : "男", "userId", u.id, "userPhone", self ? u.phone : "",
                "videoNumber", videoNumber(u), "interact", interact(u), "levelName", levelName(u), "levelNumber", u.level,
                "levelDescrip", s.texts.getOrDefault("levelDescrip", ""), "moneyChanger", u.moneyChanger,
                "medalWall", u.medalWall, "follow", me != null && s.isFollowing(me.id, u.id));
    }

    Map<String, Object> personalInfo(User u) { return pick(userFull(u, u), PERSONAL_INFO); }

    Map<String, Object> doyen(User u, User me) { return pick(userFull(u, me), DOYEN); }

    Map<String, Object> searchAuth(User u, User me) { return pick(userFull(u, me), SEARCH_AUTH); }

    Map<String, Object> fan(Follow f, User me) {
        User u = author(f.follower);
        return obj("createTime", f.createTime, "followedUserId", f.followee, "imageUrl", u.imageUrl, "modifyTime", f.createTime,
                "nickName", u.nickName, "profile", u.profile, "status", 0, "userId", u.id,
                "isBoth", s.isFollowing(me.id, u.id) ? 1 : 0);
    }

    Map<String, Object> followed(Follow f) {
        User u = author(f.followee);
        return obj("createTime", f.createTime, "followedUserId", (long) f.followee, "imageUrl", u.imageUrl,
                "modifyTime", f.createTime, "nickName", u.nickName, "profile", u.profile, "status", 0, "userId", u.id);
    }

    // ---------------------------------------------------------------- misc

    static Map<String, Object> banner(Store.Banner b) {
        return obj("createTime", b.createTime, "id", b.id, "isDelete", 0, "modifyTime", b.createTime, "name", b.name,
                "operatorId", 1, "operatorName", "admin", "pic", b.pic, "sort", b.sort, "type", b.type,
                "typeName", b.typeName, "url", b.url);
    }

    static Map<String, Object> column(Store.Column c) {
        return obj("columnName", c.columnName, "createTime", c.createTime, "id", c.id, "isDelete", 0,
                "modifyTime", c.createTime, "remarks", c.remarks, "sort", c.sort);
    }

    static Map<String, Object> levelItem(Level l, User u) {
        return obj("badgeShow", l.badgeShow, "commentShow", l.commentShow, "current", l.id == u.level, "id", l.id,
                "levelName", l.levelName, "max", l.max, "memberType", l.memberType, "min", l.min, "weight", l.weight);
    }
}
