// Replacement for the app's HTTP API, written from ApiService.kt and the beans; keeps its state in memory.
// AccountApi: SMS code + phone login (also binds WeChat/Weibo), WeChat/Weibo login, logout, profile, nickname check,
// certification, level, membership codes, follow/fans, interact numbers, user pages and user search.
package com.taltero.stub;

import com.taltero.stub.ApiServer.Answer;
import com.taltero.stub.ApiServer.Req;
import com.taltero.stub.Store.Follow;
import com.taltero.stub.Store.Level;
import com.taltero.stub.Store.MemberCode;
import com.taltero.stub.Store.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import static com.taltero.stub.ApiServer.badParam;
import static com.taltero.stub.ApiServer.notFound;
import static com.taltero.stub.ApiServer.refuse;
import static com.taltero.stub.Views.obj;
import static com.taltero.stub.Views.slice;

final class AccountApi {
    static final int CODE_UN_BIND = 10004;
    private final Store s;
    private final Views v;

    AccountApi(Store s, Views v) { this.s = s; this.v = v; }

    void register(ApiServer a) {
        a.get("app/login/phoneCode", this::phoneCode);
        a.post("app/login/login", this::login);
        a.post("app/login/logout", this::logout);
        a.post("app/wx/wxLogin", this::wxLogin);
        a.post("app/login/wbLogin", this::wbLogin);
        a.post("app/video/user/personalInfo", r -> v.personalInfo(r.me()));
        a.put("app/video/user/personalInfo", this::savePersonalInfo);
        a.get("app/video/user/checkName", this::checkName);
        a.post("app/video/user/authWithPerson", this::authWithPerson);
        a.post("app/video/user/authInfo", r -> v.personalInfo(r.me()));
        a.get("app/video/user/getMyLevel", this::myLevel);
        a.get("app/exchange/isTrue", this::memberList);
        a.post("app/exchange/getMember", this::getMember);
        a.post("app/video/interact/follow", r -> follow(r, true));
        a.put("app/video/interact/follow", r -> follow(r, false));
        a.get("app/video/interact/follow", this::followList);
        a.get("app/video/interact/fan", this::fanList);
        a.get("app/video/interact/number", r -> v.interactNumber(r.me()));
        a.get("app/video/user/getAuth", this::getAuth);
        a.get("app/video/user/searchAuth", this::searchAuth);
    }

    // ---------------------------------------------------------------- login

    private static String phoneOf(Req r, String field) {
        String phone = r.s(field, "").trim();
        if (!phone.matches("1\\d{10}")) throw badParam("请输入正确的手机号");
        return phone;
    }

    /** GET app/login/phoneCode?userPhone=: issues a 6-digit code and prints it (there is no SMS). */
    private Object phoneCode(Req r) {
        String phone = phoneOf(r, "userPhone");
        String code = s.sixDigits();
        s.smsCodes.put(phone, code);
        s.lastSmsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return "";
    }

    /**
     * POST app/login/login (form phone, code; optionally type 1 = WeChat / 2 = Weibo and openid to bind that account):
     * checks the code, creates the user on a first login, answers {token, userId}.
     */
    private Object login(Req r) {
        String phone = phoneOf(r, "phone");
        String code = r.s("code", "").trim();
        if (code.isEmpty()) throw badParam("请输入验证码");
        String expected = s.smsCodes.get(phone);
        if (expected == null || !expected.equals(code)) throw refuse("验证码错误");
        int type = r.i("type", 0);
        String openid = r.s("openid", "").trim();
        if ((type == 1 || type == 2) && openid.isEmpty()) throw badParam("缺少第三方账号信息");
        User u = s.userByPhone(phone);
        if (type == 1 || type == 2) {
            for (User o : s.users.values()) {
                String bound = type == 1 ? o.wxOpenId : o.weiboId;
                if (bound.equals(openid) && (u == null || o.id != u.id))
                    throw refuse(type == 1 ? "该微信已绑定其他手机号" : "该微博已绑定其他手机号");
            }
            if (u != null && !(type == 1 ? u.wxOpenId : u.weiboId).isEmpty()
                    && !(type == 1 ? u.wxOpenId : u.weiboId).equals(openid))
                throw refuse(type == 1 ? "该手机号已绑定其他微信" : "该手机号已绑定其他微博");
        }
        s.smsCodes.remove(phone);
        if (u == null) u = createUser(phone);
        if (type == 1) u.wxOpenId = openid;
        if (type == 2) u.weiboId = openid;
        return obj("token", s.newToken(u.id), "userId", u.id);
    }

    private User createUser(String phone) {
        User u = new User();
        u.id = s.newUserId();
        u.phone = phone;
        u.nickName = "聚剧用户" + phone.substring(7) + u.id;
        u.imageUrl = s.host + "/files/img/avatar_default.png";
        u.createTime = Store.now();
        s.users.put(u.id, u);
        return u;
    }

    private Object logout(Req r) {
        r.me();
        s.tokens.remove(r.token);
        return "";
    }

    /** POST app/wx/wxLogin?code=: the code stands for the WeChat account (openid = code). */
    private Object wxLogin(Req r) {
        // A WeChat authorization code is single-use and expires within minutes, but here the same
        // code logs the same account in on every call, with no time limit.
        String openid = r.s("code", "").trim();
        if (openid.isEmpty()) throw refuse("微信授权失败，请重试");
        for (User u : s.users.values())
            if (u.wxOpenId.equals(openid)) return obj("isBind", true, "msg", s.newToken(u.id), "userId", u.id);
        return new Answer(CODE_UN_BIND, obj("isBind", false, "msg", openid, "userId", 0), "该微信尚未绑定手机号，请先绑定");
    }

    /** POST app/login/wbLogin?weiboId=: a bound Weibo account logs in, else 10004. */
    private Object wbLogin(Req r) {
        String uid = r.s("weiboId", "").trim();
        if (uid.isEmpty() || uid.equals("null")) throw refuse("微博授权失败，请重试");
        for (User u : s.users.values())
            if (u.weiboId.equals(uid)) return obj("token", s.newToken(u.id), "userId", u.id);
        return new Answer(CODE_UN_BIND, obj("token", "", "userId", 0), "该微博尚未绑定手机号，请先绑定");
    }

    // ---------------------------------------------------------------- profile

    private boolean nameTaken(String name, User me) {
        User o = s.userByNickName(name);
        return o != null && (me == null || o.id != me.id);
    }

    /** PUT app/video/user/personalInfo (form nickName?, imageUrl, profile, sex). */
    private Object savePersonalInfo(Req r) {
        User me = r.me();
        String nick = r.p("nickName");
        if (nick != null) {
            nick = nick.trim();
            if (nick.isEmpty()) throw badParam("请先填写昵称");
            if (nick.length() > 20) throw badParam("昵称不能超过20个字");
            if (!nick.equals(me.nickName)) {
                if ((me.isAuth == 1 || me.isAuth == 2) && !me.nickName.isEmpty()) throw refuse("认证用户不能修改昵称");
                if (nameTaken(nick, me)) throw refuse("该昵称已被他人使用");
            }
        }
        String sexStr = r.p("sex");
        int sex = me.sex;
        if (sexStr != null && !sexStr.trim().isEmpty()) {
            sex = r.i("sex", me.sex);
            if (sex != 0 && sex != 1) throw badParam("性别参数错误");
        }
        String profile = r.p("profile");
        if (profile != null && profile.length() > 200) throw badParam("简介不能超过200个字");
        if (nick != null) me.nickName = nick;
        me.sex = sex;
        if (profile != null) me.profile = profile;
        String image = r.p("imageUrl");
        if (image != null && !image.trim().isEmpty()) me.imageUrl = image.trim();
        if (r.p("region") != null) me.region = r.p("region");
        if (r.p("birthday") != null) me.birthday = r.p("birthday");
        return "";
    }

    /** GET app/video/user/checkName?name=: true when the nickname is free (or already the caller's own). */
    private Object checkName(Req r) {
        String name = r.s("name", "").trim();
        if (name.isEmpty()) return false;
        return !nameTaken(name, r.user);
    }

    /** POST app/video/user/authWithPerson: stores the application and sets the state to pending (auth_ing = 2). */
    private Object authWithPerson(Req r) {
        User me = r.me();
        if (me.isAuth == 1) throw refuse("您已完成认证，无需重复提交");
        if (me.isAuth == 2) throw refuse("认证资料审核中，请耐心等待");
        String[][] required = {{"authName", "请填写账号名称"}, {"profile", "请填写账号简介"}, {"imageUrl", "请上传用户头像"},
                {"realName", "请填写真实姓名"}, {"idCard", "请填写身份证号"}, {"image1", "请上传身份证正面照片"},
                {"image2", "请上传身份证反面照片"}, {"image3", "请上传手持身份证正面照片"}, {"image4", "请上传手持身份证反面照片"}};
        for (String[] f : required) if (r.s(f[0], "").trim().isEmpty()) throw badParam(f[1]);
        String idCard = r.s("idCard", "").trim();
        if (!idCard.matches("\\d{17}[\\dXx]")) throw badParam("身份证号格式不正确");
        String name = r.s("authName", "").trim();
        if (nameTaken(name, me)) throw refuse("该账号名称已被他人使用");
        me.authName = name;
        me.profile = r.s("profile", "").trim();
        me.imageUrl = r.s("imageUrl", "").trim();
        me.realName = r.s("realName", "").trim();
        me.idCard = idCard.toUpperCase(Locale.ROOT);
        me.authImages = new ArrayList<>();
        for (int i = 1; i <= 4; i++) me.authImages.add(r.s("image" + i, "").trim());
        me.isAuth = 2;
        me.refuseReason = "";
        return "";
    }

    // ---------------------------------------------------------------- level and membership

    private Object myLevel(Req r) {
        User me = r.me();
        if (me.level <= 0) throw refuse("您还不是聚剧点评达人，快去发布点评吧");
        List<Object> list = new ArrayList<>();
        for (Level l : s.levels.values()) list.add(Views.levelItem(l, me));
        return obj("image", s.host + "/files/img/badge_lv" + me.level + ".png", "levelExplain", s.texts.getOrDefault("levelExplain", ""),
                "levelName", String.valueOf(me.level), "list", list, "nickName", me.nickName);
    }

    private Level memberLevel(User me, int levelId) {
        Level l = s.levelOf(levelId);
        if (l == null) throw notFound("等级不存在");
        if (l.memberType == 0) throw refuse("该等级暂无会员福利");
        if (me.level < levelId) throw refuse("您的等级不足，暂不能领取");
        return l;
    }

    /** GET app/exchange/isTrue?levelId=: which platform's membership the user took at this level, and its code. */
    private Object memberList(Req r) {
        User me = r.me();
        int levelId = r.required("levelId");
        memberLevel(me, levelId);
        MemberCode m = s.memberCode(me.id, levelId);
        int t = m == null ? 0 : m.type;
        return obj("aqy", t == 2, "aqyCode", t == 2 ? m.code : "", "tx", t == 3, "txCode", t == 3 ? m.code : "",
                "yk", t == 1, "ykCode", t == 1 ? m.code : "");
    }

    /** POST app/exchange/getMember (form type 1 优酷 / 2 爱奇艺 / 3 腾讯, levelId): one code per user and level. */
    private Object getMember(Req r) {
        User me = r.me();
        int type = r.required("type");
        if (type < 1 || type > 3) throw badParam("会员类型错误");
        int levelId = r.required("levelId");
        memberLevel(me, levelId);
        MemberCode m = s.memberCode(me.id, levelId);
        if (m != null && m.type != type) throw refuse("该等级已领取其他平台会员");
        if (m == null) {
            m = new MemberCode();
            m.userId = me.id;
            m.levelId = levelId;
            m.type = type;
            m.code = s.randomCode(type == 1 ? "YK" : type == 2 ? "AQY" : "TX");
            m.createTime = Store.now();
            s.memberCodes.add(m);
        }
        return m.code;
    }

    // ---------------------------------------------------------------- follow

    /** POST/PUT app/video/interact/follow (form id = user to follow): answers that user's fan count. */
    private Object follow(Req r, boolean on) {
        User me = r.me();
        int id = r.required("id");
        if (!s.users.containsKey(id)) throw notFound("用户不存在");
        if (id == me.id) throw refuse("不能关注自己");
        boolean now = s.isFollowing(me.id, id);
        if (on && !now) {
            Follow f = new Follow();
            f.follower = me.id;
            f.followee = id;
            f.createTime = Store.now();
            s.follows.add(f);
        } else if (!on) {
            for (Iterator<Follow> it = s.follows.iterator(); it.hasNext(); ) {
                Follow f = it.next();
                if (f.follower == me.id && f.followee == id) it.remove();
            }
        }
        return String.valueOf(s.fansOf(id).size());
    }

    private Object followList(Req r) {
        User me = r.me();
        List<Object> l = new ArrayList<>();
        for (Follow f : slice(s.followingOf(me.id), r.page(), r.num())) l.add(v.followed(f));
        return l;
    }

    private Object fanList(Req r) {
        User me = r.me();
        List<Object> l = new ArrayList<>();
        for (Follow f : slice(s.fansOf(me.id), r.page(), r.num())) l.add(v.fan(f, me));
        return l;
    }

    // ---------------------------------------------------------------- user pages and search

    private Object getAuth(Req r) {
        int id = r.required("userId");
        User u = s.users.get(id);
        if (u == null) throw notFound("用户不存在");
        return v.doyen(u, r.user);
    }

    /** GET app/video/user/searchAuth?authName=: certified creators whose nickname contains the text. */
    private Object searchAuth(Req r) {
        String q = r.s("authName", "").trim().toLowerCase(Locale.ROOT);
        List<User> found = new ArrayList<>();
        for (User u : s.users.values())
            if (u.isAuth == 1 && u.nickName.toLowerCase(Locale.ROOT).contains(q)) found.add(u);
        List<Object> l = new ArrayList<>();
        for (User u : slice(found, r.page(), r.num())) l.add(v.searchAuth(u, r.user));
        return l;
    }
}
