// Replacement for the app's HTTP API, written from ApiService.kt and the beans; keeps its state in memory.
// InteractApi: comments, replies and film reviews, comment likes, likes/collections/shares of videos and articles,
// my liked/collected videos, the play list ("片单"), play records, reports and "go watch" bindings.
package com.taltero.stub;

import com.taltero.stub.ApiServer.Req;
import com.taltero.stub.Store.Article;
import com.taltero.stub.Store.Comment;
import com.taltero.stub.Store.MyPlay;
import com.taltero.stub.Store.Reply;
import com.taltero.stub.Store.User;
import com.taltero.stub.Store.Video;
import com.taltero.stub.Store.Work;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import static com.taltero.stub.ApiServer.badParam;
import static com.taltero.stub.ApiServer.notFound;
import static com.taltero.stub.ApiServer.refuse;
import static com.taltero.stub.Views.paged;
import static com.taltero.stub.Views.slice;

final class InteractApi {
    private final Store s;
    private final Views v;

    InteractApi(Store s, Views v) { this.s = s; this.v = v; }

    void register(ApiServer a) {
        a.get("app/video/interact/comment", this::comments);
        a.post("app/video/interact/comment", this::addComment);
        a.put("app/video/interact/comment", this::deleteComment);
        a.post("app/video/interact/commentGreat", r -> commentGreat(r, true));
        a.put("app/video/interact/commentGreat", r -> commentGreat(r, false));
        a.post("app/video/interact/great", r -> great(r, true));
        a.put("app/video/interact/great", r -> great(r, false));
        a.post("app/video/interact/collect", r -> collect(r, true));
        a.put("app/video/interact/collect", r -> collect(r, false));
        a.post("app/video/interact/share", this::share);
        a.post("app/video/user/listGreatOrCollect", this::greatOrCollectList);
        a.post("app/video/interact/score", this::score);
        a.post("app/video/work/myPlay", r -> myPlay(r, true));
        a.put("app/video/work/myPlay", r -> myPlay(r, false));
        a.post("app/video/work/myPlayList", this::myPlayList);
        a.get("app/data/addPlay", r -> play(r, false));
        a.get("app/data/playOver", r -> play(r, true));
        a.post("app/video/complaint", this::complaint);
        a.post("app/activity/bind", this::bind);
    }

    // ---------------------------------------------------------------- topics

    /** The topic of a comment type: 0 video, 1 article, 2 work; answers the commentSize afterwards. */
    private void checkTopic(int type, int id) {
        boolean ok = type == 0 ? s.videos.containsKey(id) : type == 1 ? s.articles.containsKey(id) : type == 2 && s.works.containsKey(id);
        if (type < 0 || type > 2) throw badParam("参数错误：type");
        if (!ok) throw notFound(type == 0 ? "视频不存在或已删除" : type == 1 ? "文章不存在或已删除" : "作品不存在");
    }

    private String count(int type, int topicId) { return String.valueOf(s.commentCount(type, topicId)); }

    // ---------------------------------------------------------------- comments

    /** GET app/video/interact/comment?id&page&num&type: one page of top-level comments with their replies. */
    private Object comments(Req r) {
        int type = r.i("type", 0), id = r.required("id");
        checkTopic(type, id);
        List<Comment> all = s.commentsOn(type, id);
        List<Object> l = new ArrayList<>();
        for (Comment c : slice(all, r.page(), r.num())) l.add(v.commentData(c, r.user));
        int total = all.size();
        return Views.obj("pageNum", r.page(), "pageSize", r.num(), "totalPage", total == 0 ? 0 : (total + r.num() - 1) / r.num(),
                "total", total, "list", l);
    }

    /**
     * POST app/video/interact/comment (form): a comment (replyType 0: topicId, content, type) or a reply (replyType 1 or a
     * commentId: commentId, replyId, toUid, content). Film reviews (type 2) carry wordCode, scores and isRecommend; a
     * user's second review of a work updates the first. Answers the topic's new commentSize.
     */
    private Object addComment(Req r) {
        User me = r.me();
        int type = r.i("type", 0);
        String content = r.s("content", "").trim();
        boolean reply = r.i("replyType", r.p("commentId") != null ? 1 : 0) == 1;
        if (reply) {
            Comment c = s.comments.get(r.required("commentId"));
            if (c == null) throw notFound("评论不存在或已删除");
            if (content.isEmpty()) throw badParam("回复内容不能为空");
            int replyId = r.i("replyId", c.id);
            int toUid;
            if (replyId == c.id) toUid = c.fromUid;
            else {
                Reply target = s.reply(replyId);
                if (target == null || target.commentId != c.id) throw notFound("回复的评论不存在或已删除");
                toUid = target.fromUid;
            }
            Reply x = new Reply();
            x.id = s.newCommentId();
            x.commentId = c.id;
            x.fromUid = me.id;
            int formTo = r.i("toUid", toUid);
            x.toUid = s.users.containsKey(formTo) ? formTo : toUid;
            x.replyId = replyId;
            x.content = content;
            x.createTime = Store.now();
            c.replies.add(x);
            return count(c.type, c.topicId);
        }
        int topicId;
        String wordCode = "";
        if (type == 2) {
            Work w = r.p("topicId") != null ? s.works.get(r.required("topicId")) : s.workByCode(r.p("wordCode"));
            if (w == null) w = s.workByCode(r.p("wordCode"));
            if (w == null) throw notFound("作品不存在");
            topicId = w.id;
            wordCode = w.wordCode;
        } else {
            topicId = r.required("topicId");
            checkTopic(type, topicId);
        }
        if (type == 2) {
            Comment mine = s.reviewBy(me.id, topicId);
            float make = score(r, "makeScore", mine == null ? 0 : mine.makeScore);
            float lead = score(r, "leadingScore", mine == null ? 0 : mine.leadingScore);
            float plot = score(r, "plotScore", mine == null ? 0 : mine.plotScore);
            int rec = r.i("isRecommend", mine == null ? -1 : mine.isRecommend);
            if (rec != 0 && rec != 1) throw badParam("请选择推荐或不推荐");
            if (mine != null) {
                if (!content.isEmpty()) mine.content = content;
                mine.makeScore = make;
                mine.leadingScore = lead;
                mine.plotScore = plot;
                mine.isRecommend = rec;
                mine.createTime = Store.now();
                return count(2, topicId);
            }
            if (content.isEmpty()) throw badParam("请填写评论内容");
            if (make == 0 || lead == 0 || plot == 0) throw badParam("请为制作、主创和剧情打分");
            Comment c = newComment(me, 2, topicId, content);
            c.wordCode = wordCode;
            c.makeScore = make;
            c.leadingScore = lead;
            c.plotScore = plot;
            c.isRecommend = rec;
            return count(2, topicId);
        }
        if (content.isEmpty()) throw badParam("评论内容不能为空");
        newComment(me, type, topicId, content);
        return count(type, topicId);
    }

    private static float score(Req r, String name, float def) {
        float f = r.f(name, def);
        if (f < 0 || f > 10) throw badParam("评分需在0到10之间");
        return f;
    }

    private Comment newComment(User me, int type, int topicId, String content) {
        Comment c = new Comment();
        c.id = s.newCommentId();
        c.type = type;
        c.topicId = topicId;
        c.fromUid = me.id;
        c.content = content;
        c.createTime = Store.now();
        s.comments.put(c.id, c);
        return c;
    }

    /** PUT app/video/interact/comment (form id, replyType 0 comment / 1 reply): deletes one's own; answers the new count. */
    private Object deleteComment(Req r) {
        User me = r.me();
        int id = r.required("id");
        Comment c = s.comments.get(id);
        Reply x = s.reply(id);
        int replyType = r.i("replyType", c != null ? 0 : 1);
        if (replyType == 0) {
            if (c == null) throw notFound("评论不存在或已删除");
            if (c.fromUid != me.id) throw refuse("只能删除自己的评论");
            s.comments.remove(id);
            return count(c.type, c.topicId);
        }
        if (x == null) throw notFound("回复不存在或已删除");
        if (x.fromUid != me.id) throw refuse("只能删除自己的回复");
        Comment parent = s.comments.get(x.commentId);
        for (Iterator<Reply> it = parent.replies.iterator(); it.hasNext(); ) if (it.next().id == id) it.remove();
        return count(parent.type, parent.topicId);
    }

    /** POST/PUT app/video/interact/commentGreat?id=: like a comment or take it back; answers its like count. */
    private Object commentGreat(Req r, boolean on) {
        User me = r.me();
        Comment c = s.comments.get(r.required("id"));
        if (c == null) throw notFound("评论不存在或已删除");
        if (on) c.likes.add(me.id);
        else c.likes.remove(me.id);
        return String.valueOf(c.likes.size());
    }

    // ---------------------------------------------------------------- likes, collections, shares

    /** POST/PUT app/video/interact/great?id&type (0 video, 1 article, 2 work): answers the new like count. */
    private Object great(Req r, boolean on) {
        User me = r.me();
        int id = r.required("id"), type = r.i("type", 0);
        Set<Integer> likes;
        int base;
        if (type == 0) { Video x = s.videos.get(id); if (x == null) throw notFound("视频不存在或已删除"); likes = x.likes; base = x.goodBase; }
        else if (type == 1) { Article a = s.articles.get(id); if (a == null) throw notFound("文章不存在或已删除"); likes = a.likes; base = a.goodBase; }
        else if (type == 2) { Work w = s.works.get(id); if (w == null) throw notFound("作品不存在"); likes = w.likes; base = w.goodBase; }
        else throw badParam("参数错误：type");
        if (on) likes.add(me.id);
        else likes.remove(me.id);
        return String.valueOf(base + likes.size());
    }

    /** POST/PUT app/video/interact/collect?id&type (0 video, 1 article): answers the new collection count. */
    private Object collect(Req r, boolean on) {
        User me = r.me();
        int id = r.required("id"), type = r.i("type", 0);
        Set<Integer> set;
        if (type == 0) { Video x = s.videos.get(id); if (x == null) throw notFound("视频不存在或已删除"); set = x.collects; }
        else if (type == 1) { Article a = s.articles.get(id); if (a == null) throw notFound("文章不存在或已删除"); set = a.collects; }
        else throw badParam("参数错误：type");
        if (on) set.add(me.id);
        else set.remove(me.id);
        return String.valueOf(set.size());
    }

    /** POST app/video/interact/share?id&type: counts a share (no login needed); answers the new share count. */
    private Object share(Req r) {
        int id = r.required("id"), type = r.i("type", 0);
        if (type == 0) {
            Video x = s.videos.get(id);
            if (x == null) throw notFound("视频不存在或已删除");
            return String.valueOf(++x.forward);
        }
        if (type == 1) {
            Article a = s.articles.get(id);
            if (a == null) throw notFound("文章不存在或已删除");
            return String.valueOf(++a.forward);
        }
        throw badParam("参数错误：type");
    }

    /** POST app/video/user/listGreatOrCollect?page&num&type: videos I liked (0) or collected (1). */
    private Object greatOrCollectList(Req r) {
        User me = r.me();
        int type = r.i("type", 0);
        if (type != 0 && type != 1) throw badParam("参数错误：type");
        List<Video> l = new ArrayList<>();
        List<Video> all = new ArrayList<>(s.videos.values());
        all.sort(Store.byTime(x -> x.createTime, x -> x.id));
        for (Video x : all) if ((type == 0 ? x.likes : x.collects).contains(me.id)) l.add(x);
        List<Object> out = new ArrayList<>();
        for (Video x : slice(l, r.page(), r.num())) out.add(v.greatOrCollect(x, me));
        return out;
    }

    /** POST app/video/interact/score?wordCode=: my review of the work. */
    private Object score(Req r) {
        User me = r.me();
        Work w = s.workByCode(r.p("wordCode"));
        if (w == null) throw notFound("作品不存在");
        Comment c = s.reviewBy(me.id, w.id);
        if (c == null) throw notFound("您还没有点评过该作品");
        return v.score(c);
    }

    // ---------------------------------------------------------------- play list and plays

    /** POST/PUT app/video/work/myPlay?wordCode=: add a work to my play list ("片单") or remove it. */
    private Object myPlay(Req r, boolean on) {
        User me = r.me();
        Work w = s.workByCode(r.p("wordCode"));
        if (w == null) throw notFound("作品不存在");
        boolean in = s.inMyPlay(me.id, w.wordCode);
        if (on && !in) {
            MyPlay m = new MyPlay();
            m.userId = me.id;
            m.wordCode = w.wordCode;
            m.createTime = Store.now();
            s.myPlays.add(m);
        } else if (!on) {
            for (Iterator<MyPlay> it = s.myPlays.iterator(); it.hasNext(); ) {
                MyPlay m = it.next();
                if (m.userId == me.id && m.wordCode.equals(w.wordCode)) it.remove();
            }
        }
        return on ? "已加入片单" : "已移出片单";
    }

    private Object myPlayList(Req r) {
        User me = r.me();
        List<MyPlay> all = s.myPlaysOf(me.id);
        List<Object> l = new ArrayList<>();
        for (MyPlay m : slice(all, r.page(), r.num())) l.add(v.play(m));
        return paged(l, r.page(), r.num(), all.size());
    }

    /** GET app/data/addPlay?videoId (a play starts) and app/data/playOver?videoId&time&serialId (it ended). */
    private Object play(Req r, boolean over) {
        Video x = s.videos.get(r.required("videoId"));
        if (x == null) throw notFound("视频不存在或已删除");
        Store.Play p = new Store.Play();
        p.userId = r.user == null ? 0 : r.user.id;
        p.videoId = x.id;
        p.over = over;
        p.createTime = Store.now();
        if (over) {
            p.seconds = Math.max(0, r.i("time", 0));
            p.serialId = r.s("serialId", "");
            if (p.seconds > 0) x.effectivePlay++;
        } else {
            x.clickNum++;
        }
        s.plays.add(p);
        return "";
    }

    // ---------------------------------------------------------------- reports and bindings

    /** POST app/video/complaint (form type = reason 0..4, videoType 0 video / 1 article, videoId, contact?). */
    private Object complaint(Req r) {
        int type = r.required("type");
        if (type < 0 || type > 4) throw badParam("请选择举报原因");
        int videoType = r.required("videoType"), id = r.required("videoId");
        if (videoType == 0 ? !s.videos.containsKey(id) : videoType != 1 || !s.articles.containsKey(id))
            throw notFound("举报的内容不存在");
        String contact = r.s("contact", "").trim();
        if (type == 4 && contact.isEmpty()) throw badParam("请填写举报说明");
        Store.Complaint c = new Store.Complaint();
        c.id = s.newComplaintId();
        c.userId = r.user == null ? 0 : r.user.id;
        c.type = type;
        c.videoType = videoType;
        c.videoId = id;
        c.contact = contact;
        c.createTime = Store.now();
        s.complaints.add(c);
        return "";
    }

    /** POST app/activity/bind (form type 0 video / 1 article, id): records a "go watch" click. */
    private Object bind(Req r) {
        int type = r.required("type"), id = r.required("id");
        if (type == 0 ? !s.videos.containsKey(id) : type != 1 || !s.articles.containsKey(id)) throw notFound("内容不存在或已删除");
        Store.Binding b = new Store.Binding();
        b.userId = r.user == null ? 0 : r.user.id;
        b.type = type;
        b.id = id;
        b.createTime = Store.now();
        s.bindings.add(b);
        return "";
    }
}
