// Replacement for the app's HTTP API, written from ApiService.kt and the beans; keeps its state in memory.
// Store: the one central in-memory state (entities, sessions, SMS codes, plays, reports...), seeded from seed.json.
// All fields are public so tests in the same JVM can read what the server now holds; handlers lock on the store.
package com.taltero.stub;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Store {

    // ---------------------------------------------------------------- entities

    public static class User {
        public int id;
        public String phone = "", nickName = "", imageUrl = "", profile = "", region = "", birthday = "";
        public int sex;              // 0 男, 1 女
        public int isAuth;           // 0 未认证, 1 已认证, 2 审核中, 3 被驳回
        public int level;            // 0 = not a reviewer ("点评达人"), else 1..5
        public String realName = "", idCard = "", refuseReason = "", authName = "";
        public List<String> authImages = new ArrayList<>();
        public String wxOpenId = "", weiboId = "", moneyChanger = "", medalWall = "";
        public String createTime = "";
    }

    public static class Platform {
        public int id, isPay, solo;
        public String platformName = "", platformUrl = "";
    }

    /** A film/series ("作品", WorksPool / WorkData). */
    public static class Work {
        public int id, duration, videosNum, goodBase, forward;
        public String wordCode = "", workName = "", banners = "", sketch = "", workResume = "", descrip = "";
        public List<String> genres = new ArrayList<>();
        public List<Platform> platforms = new ArrayList<>();
        public Set<Integer> likes = new LinkedHashSet<>();
        public String createTime = "";
    }

    public static class Video {
        public int id, userId, videoType, isTop, isDownload = 1, goodBase, forward, clickNum, effectivePlay, download;
        public String descrip = "", coverUrl = "", firstFrame = "", aliyunUrl = "", videoAliyunId = "", duration = "", wordCode = "";
        public double ratio;
        public Set<Integer> likes = new LinkedHashSet<>(), collects = new LinkedHashSet<>();
        public String createTime = "";
    }

    public static class Article {
        public int id, userId, newsType, sourceType, isTop, status = 1, goodBase, forward;
        public String newsTitle = "", newsDescription = "", newsContent = "", coverUrl = "", source = "", tags = "",
                wordCode = "", activitys = "";
        public Set<Integer> likes = new LinkedHashSet<>(), collects = new LinkedHashSet<>();
        public String createTime = "";
    }

    /** A top-level comment: type 0 on a video, 1 on an article, 2 a review ("点评") of a work (topicId = work id). */
    public static class Comment {
        public int id, type, topicId, fromUid, isRecommend;
        public String wordCode = "", content = "";
        public float makeScore, leadingScore, plotScore;
        public Set<Integer> likes = new LinkedHashSet<>();
        public List<Reply> replies = new ArrayList<>();
        public String createTime = "";
    }

    /** A reply under a comment; replyId is the comment or reply it answers. Shares the id sequence with comments. */
    public static class Reply {
        public int id, commentId, fromUid, toUid, replyId;
        public String content = "";
        public String createTime = "";
    }

    public static class Column {
        public int id, sort;
        public String columnName = "", remarks = "", createTime = "";
        public List<Integer> videoIds = new ArrayList<>();
    }

    public static class Banner {
        public int id, type, sort;
        public String name = "", pic = "", url = "", typeName = "", createTime = "";
    }

    /** An album ("专辑"), or a special ("专题", special = true) shown on the home page. */
    public static class Album {
        public int id;
        public boolean special;
        public String albumName = "", imageUrl = "", descrip = "", createTime = "";
        public List<Integer> workIds = new ArrayList<>();
    }

    public static class Genre {
        public int id;
        public String name = "";
    }

    public static class Level {
        public int id, min, max, badgeShow, commentShow, memberType, weight;
        public String levelName = "";
    }

    public static class Follow {
        public int follower, followee;
        public String createTime = "";
    }

    public static class MyPlay {
        public int userId;
        public String wordCode = "", createTime = "";
    }

    public static class HomeRef {
        public String kind = "video"; // "video" or "article"
        public int id;
    }

    public static class Play {
        public int userId, videoId;
        public boolean over;
        public long seconds;
        public String serialId = "", createTime = "";
    }

    public static class Complaint {
        public int id, userId, type, videoType, videoId;
        public String contact = "", createTime = "";
    }

    public static class Binding {
        public int userId, type, id;
        public String createTime = "";
    }

    public static class MemberCode {
        public int userId, levelId, type; // type 1 优酷, 2 爱奇艺, 3 腾讯
        public String code = "", createTime = "";
    }

    public static class UploadedFile {
        public String name = "", contentType = "application/octet-stream";
        public byte[] data = new byte[0];
    }

    /** Shape of seed.json. */
    public static class Seed {
        public Map<String, String> texts = new LinkedHashMap<>();
        public List<User> users = new ArrayList<>();
        public Map<String, Integer> tokens = new LinkedHashMap<>();
        public List<Genre> genres = new ArrayList<>();
        public List<Work> works = new ArrayList<>();
        public List<Album> albums = new ArrayList<>();
        public List<Video> videos = new ArrayList<>();
        public List<Article> articles = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();
        public List<Column> columns = new ArrayList<>();
        public List<Banner> banners = new ArrayList<>();
        public List<Level> levels = new ArrayList<>();
        public List<Follow> follows = new ArrayList<>();
        public List<MyPlay> myPlays = new ArrayList<>();
        public List<HomeRef> homePage = new ArrayList<>();
    }

    // ---------------------------------------------------------------- state

    public final Map<String, String> texts = new LinkedHashMap<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** token -> userId; a logged-out token is removed (and then answers HTTP 401). */
    public final Map<String, Integer> tokens = new LinkedHashMap<>();
    /** phone -> last SMS code issued (removed once used to log in). */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** phone -> last SMS code issued, kept even after use (for tests). */
    public final Map<String, String> lastSmsCodes = new LinkedHashMap<>();
    /** WeChat access_token (from /sns/oauth2/access_token) -> openid. */
    public final Map<String, String> wxAccessTokens = new LinkedHashMap<>();
    public final Map<Integer, Genre> genres = new LinkedHashMap<>();
    public final Map<Integer, Work> works = new LinkedHashMap<>();
    public final Map<Integer, Album> albums = new LinkedHashMap<>();
    public final Map<Integer, Video> videos = new LinkedHashMap<>();
    public final Map<Integer, Article> articles = new LinkedHashMap<>();
    public final Map<Integer, Comment> comments = new LinkedHashMap<>();
    public final Map<Integer, Column> columns = new LinkedHashMap<>();
    public final Map<Integer, Banner> banners = new LinkedHashMap<>();
    public final Map<Integer, Level> levels = new LinkedHashMap<>();
    public final List<Follow> follows = new ArrayList<>();
    public final List<MyPlay> myPlays = new ArrayList<>();
    public final List<HomeRef> homePage = new ArrayList<>();
    public final List<Play> plays = new ArrayList<>();
    public final List<Complaint> complaints = new ArrayList<>();
    public final List<Binding> bindings = new ArrayList<>();
    public final List<MemberCode> memberCodes = new ArrayList<>();
    public final Map<String, UploadedFile> files = new LinkedHashMap<>();

    /** "http://127.0.0.1:PORT"; replaces "{host}" in seed.json. */
    public final String host;
    private int nextUserId = 1, nextCommentId = 1, nextComplaintId = 1, nextFileId = 1, nextTokenId = 1;
    private final SecureRandom random = new SecureRandom();

    public Store(String host, String seedJson) {
        this.host = host;
        Seed s = new Gson().fromJson(shiftTimes(seedJson.replace("{host}", host)), Seed.class);
        texts.putAll(s.texts);
        for (User u : s.users) { users.put(u.id, u); nextUserId = Math.max(nextUserId, u.id + 1); }
        tokens.putAll(s.tokens);
        for (Genre g : s.genres) genres.put(g.id, g);
        for (Work w : s.works) works.put(w.id, w);
        for (Album a : s.albums) albums.put(a.id, a);
        for (Video v : s.videos) videos.put(v.id, v);
        for (Article a : s.articles) articles.put(a.id, a);
        for (Comment c : s.comments) {
            comments.put(c.id, c);
            nextCommentId = Math.max(nextCommentId, c.id + 1);
            for (Reply r : c.replies) { r.commentId = c.id; nextCommentId = Math.max(nextCommentId, r.id + 1); }
        }
        for (Column c : s.columns) columns.put(c.id, c);
        for (Banner b : s.banners) banners.put(b.id, b);
        for (Level l : s.levels) levels.put(l.id, l);
        follows.addAll(s.follows);
        myPlays.addAll(s.myPlays);
        homePage.addAll(s.homePage);
    }

    private static final Pattern TIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");

    /** Moves every seed timestamp by the same amount so that the newest one is an hour before now. */
    static String shiftTimes(String json) {
        Matcher m = TIME.matcher(json);
        long max = 0;
        while (m.find()) max = Math.max(max, millis(m.group()));
        if (max == 0) return json;
        long offset = System.currentTimeMillis() - 3600_000L - max;
        offset -= offset % 1000;
        m = TIME.matcher(json);
        StringBuffer out = new StringBuffer();
        SimpleDateFormat f = new SimpleDateFormat(TIME_FORMAT);
        while (m.find()) m.appendReplacement(out, f.format(new Date(millis(m.group()) + offset)));
        m.appendTail(out);
        return out.toString();
    }

    /** Reads seed.json from the classpath ("/seed.json"), else from the given path, else stubs/server/seed.json. */
    public static String readSeed(String path) throws IOException {
        if (path == null) {
            InputStream in = Store.class.getResourceAsStream("/seed.json");
            if (in != null) {
                try (InputStream i = in) { return new String(readAll(i), StandardCharsets.UTF_8); }
            }
        }
        Path p = Paths.get(path != null ? path : System.getProperty("stub.seed", "stubs/server/seed.json"));
        if (!Files.exists(p) && path == null) p = Paths.get("seed.json");
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- methods for tests (and handlers)

    /** The last 6-digit SMS code issued for this phone by app/login/phoneCode, or null. */
    public synchronized String lastSmsCode(String phone) { return lastSmsCodes.get(phone); }

    /** Sets a user's certification state (0 un, 1 ed, 2 ing, 3 back); approving applies the applied name/avatar/profile. */
    public synchronized void setAuthState(int userId, int state, String refuseReason) {
        User u = users.get(userId);
        if (u == null) throw new IllegalArgumentException("no user " + userId);
        u.isAuth = state;
        u.refuseReason = state == 3 ? (refuseReason == null ? "" : refuseReason) : "";
        if (state == 1 && !u.authName.isEmpty()) u.nickName = u.authName;
    }

    public synchronized void setAuthState(int userId, int state) { setAuthState(userId, state, "资料审核未通过，请重新提交"); }

    /** Sets a user's reviewer level (0 = none, 1..5). */
    public synchronized void setLevel(int userId, int level) { users.get(userId).level = level; }

    /** Logs a user in without SMS: returns a fresh token for that user. */
    public synchronized String issueToken(int userId) {
        if (!users.containsKey(userId)) throw new IllegalArgumentException("no user " + userId);
        String t = "tk" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Integer.toHexString(nextTokenId++);
        tokens.put(t, userId);
        return t;
    }

    public synchronized User userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    public synchronized User userByNickName(String name) {
        for (User u : users.values()) if (u.nickName.equals(name)) return u;
        return null;
    }

    public synchronized boolean isFollowing(int follower, int followee) {
        for (Follow f : follows) if (f.follower == follower && f.followee == followee) return true;
        return false;
    }

    /** Users following uid, newest first. */
    public synchronized List<Follow> fansOf(int uid) {
        List<Follow> r = new ArrayList<>();
        for (Follow f : follows) if (f.followee == uid) r.add(f);
        r.sort(Comparator.comparing((Follow f) -> f.createTime).reversed());
        return r;
    }

    /** Users uid follows, newest first. */
    public synchronized List<Follow> followingOf(int uid) {
        List<Follow> r = new ArrayList<>();
        for (Follow f : follows) if (f.follower == uid) r.add(f);
        r.sort(Comparator.comparing((Follow f) -> f.createTime).reversed());
        return r;
    }

    public synchronized Work workByCode(String code) {
        if (code == null) return null;
        for (Work w : works.values()) if (w.wordCode.equals(code)) return w;
        return null;
    }

    public synchronized Level levelOf(int id) { return levels.get(id); }

    public synchronized MemberCode memberCode(int userId, int levelId) {
        for (MemberCode m : memberCodes) if (m.userId == userId && m.levelId == levelId) return m;
        return null;
    }

    public synchronized boolean inMyPlay(int userId, String wordCode) {
        for (MyPlay m : myPlays) if (m.userId == userId && m.wordCode.equals(wordCode)) return true;
        return false;
    }

    /** The works uid added to the play list ("我的片单"), newest first. */
    public synchronized List<MyPlay> myPlaysOf(int uid) {
        List<MyPlay> r = new ArrayList<>();
        for (MyPlay m : myPlays) if (m.userId == uid && workByCode(m.wordCode) != null) r.add(m);
        r.sort(Comparator.comparing((MyPlay m) -> m.createTime).reversed());
        return r;
    }

    /** Plays recorded by app/data/addPlay and app/data/playOver for a user (0 = anonymous), oldest first. */
    public synchronized List<Play> playsOf(int uid) {
        List<Play> r = new ArrayList<>();
        for (Play p : plays) if (p.userId == uid) r.add(p);
        return r;
    }

    public synchronized List<Video> videosOf(int uid) {
        List<Video> r = new ArrayList<>();
        for (Video v : videos.values()) if (v.userId == uid) r.add(v);
        r.sort(byTime(v -> v.createTime, v -> v.id));
        return r;
    }

    public synchronized List<Article> articlesOf(int uid) {
        List<Article> r = new ArrayList<>();
        for (Article a : articles.values()) if (a.userId == uid) r.add(a);
        r.sort(byTime(a -> a.createTime, a -> a.id));
        return r;
    }

    /** Film reviews written by uid, newest first. */
    public synchronized List<Comment> reviewsOf(int uid) {
        List<Comment> r = new ArrayList<>();
        for (Comment c : comments.values()) if (c.type == 2 && c.fromUid == uid && works.containsKey(c.topicId)) r.add(c);
        r.sort(byTime(c -> c.createTime, c -> c.id));
        return r;
    }

    /** Top-level comments on a topic, newest first. */
    public synchronized List<Comment> commentsOn(int type, int topicId) {
        List<Comment> r = new ArrayList<>();
        for (Comment c : comments.values()) if (c.type == type && c.topicId == topicId) r.add(c);
        r.sort(byTime(c -> c.createTime, c -> c.id));
        return r;
    }

    /** The count shown as commentSize: comments plus replies for videos/articles, reviews for works. */
    public synchronized int commentCount(int type, int topicId) {
        int n = 0;
        for (Comment c : comments.values())
            if (c.type == type && c.topicId == topicId) n += type == 2 ? 1 : 1 + c.replies.size();
        return n;
    }

    public synchronized Comment reviewBy(int uid, int workId) {
        for (Comment c : comments.values()) if (c.type == 2 && c.topicId == workId && c.fromUid == uid) return c;
        return null;
    }

    /** Finds a reply by id, or null. */
    public synchronized Reply reply(int id) {
        for (Comment c : comments.values()) for (Reply r : c.replies) if (r.id == id) return r;
        return null;
    }

    public int videoGood(Video v) { return v.goodBase + v.likes.size(); }

    public int articleGood(Article a) { return a.goodBase + a.likes.size(); }

    // ---------------------------------------------------------------- id / time helpers

    synchronized int newUserId() { return nextUserId++; }

    synchronized int newCommentId() { return nextCommentId++; }

    synchronized int newComplaintId() { return nextComplaintId++; }

    synchronized String newFileName(String ext) { return "up" + (nextFileId++) + ext; }

    synchronized String newToken(int userId) { return issueToken(userId); }

    synchronized String sixDigits() { return String.format("%06d", random.nextInt(1000000)); }

    synchronized String randomCode(String prefix) {
        StringBuilder b = new StringBuilder(prefix);
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        for (int i = 0; i < 12; i++) { if (i % 4 == 0) b.append('-'); b.append(chars.charAt(random.nextInt(chars.length()))); }
        return b.toString();
    }

    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    static String now() { return new SimpleDateFormat(TIME_FORMAT).format(new Date()); }

    static long millis(String time) {
        try { return new SimpleDateFormat(TIME_FORMAT).parse(time).getTime(); } catch (ParseException | RuntimeException e) { return 0; }
    }

    /** "刚刚", "5分钟前", "3小时前", "2天前", else the date. */
    static String ago(String time) {
        long t = millis(time);
        if (t == 0) return time;
        long s = (System.currentTimeMillis() - t) / 1000;
        if (s < 60) return "刚刚";
        if (s < 3600) return (s / 60) + "分钟前";
        if (s < 86400) return (s / 3600) + "小时前";
        if (s < 86400L * 30) return (s / 86400) + "天前";
        return time.length() >= 10 ? time.substring(0, 10) : time;
    }

    interface Key<T, K> { K get(T t); }

    /** Newest first by time string, then by id descending. */
    static <T> Comparator<T> byTime(Key<T, String> time, Key<T, Integer> id) {
        return (a, b) -> {
            int c = time.get(b).compareTo(time.get(a));
            return c != 0 ? c : Integer.compare(id.get(b), id.get(a));
        };
    }

    static <T> List<T> reversed(List<T> l) { List<T> r = new ArrayList<>(l); Collections.reverse(r); return r; }
}
