/* Stand-in for the app's server (stubs/server): accounts, logins, profile, sign-in, gold and
 * point history, rankings and the people one asks or books. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static stubserver.Store.i;
import static stubserver.Store.s;

/** and_clt_au.html, appuser/* (but checksm), and_clt_userDo.html, appusersignin/*, and_clt_phis.html, testuser/*, mingshu/*. */
final class AccountHandler extends Handler {

    AccountHandler(Store store, Map<String, SmServer.Route> r) {
        super(store, r);
        on("and_clt_au.html", "loginOne", this::loginOne);
        on("and_clt_au.html", "register_user_dl", this::registerThirdParty);
        on("and_clt_au.html", "dsYhBy30", this::tip);
        on("and_clt_au.html", "getMyChangeValue", this::changeValue);
        on("and_clt_au.html", "getLzds", this::masters);
        on("and_clt_au.html", "saveGtPushId", this::savePushId);
        on("and_clt_au.html", "getTotalRankings", req -> Http.json(rankings(false)));
        on("and_clt_au.html", "getWeekRankings", req -> Http.json(rankings(true)));
        on("appuser/registermobile.html", this::registerMobile);
        on("appuser/loginmobile.html", this::loginMobile);
        on("appuser/backmobile.html", this::resetMobile);
        on("appuser/getUser", this::getUser);
        on("appuser/mychangevalue", this::changeValue);
        on("appuser/isperfecgold.html", this::isPerfect);
        on("and_clt_userDo.html", "updateappuser", this::saveProfile);
        on("and_clt_userDo.html", "addMasterAppraise", this::appraise);
        on("and_clt_userDo.html", "getMasterAppraise", this::appraisals);
        on("and_clt_userDo.html", "getMasterAppraiseNews", req -> appraiseNews());
        on("appuser/editconfigstatus", this::editConfigStatus);
        on("appusersignin/signIn.html", this::signIn);
        on("appusersignin/getSignInInfo.html", this::signInInfo);
        on("and_clt_phis.html", "getMyGoldNotes", this::monthGold);
        on("and_clt_phis.html", "getHs", this::goldHistory);
        on("appuser/pointlist", this::pointList);
        on("share/addsharegold.html", this::shareGold);
        on("askquestion/addpoint", this::sharePoints);
        on("mingshu/update.html", this::mingshuUpdate);
        on("mingshu/find.html", this::mingshuFind);
        on("mrkj_check_master.html", this::applyMaster);
        on("mrkj_check_master/page", this::applyPage);
        on("appuser/token", this::token);
        on("testuser/addtestuser.html", this::addTestUser);
        on("testuser/deletetestuser.html", this::deleteTestUser);
        on("testuser/testuserlist.html", this::testUserList);
    }

    // ---------------------------------------------------------------- and_clt_au.html

    /** Keeps the Getui client id of the device's account. */
    private String savePushId(Http.Req req) {
        st.pushIds.put(req.num("auid", 0), req.str("gtid", ""));
        if (st.user(req.num("auid", 0)) != null) {
            st.user(req.num("auid", 0)).addProperty("getuiId", req.str("gtid", ""));
        }
        return Http.ok("1");
    }

    /** One-tap login by device id: the device's account, made on its first login. */
    private String loginOne(Http.Req req) {
        String device = req.str("ldf62sing");
        if (device == null || device.length() < 5) {
            return Http.ok("-1");
        }
        Integer id = st.devices.get(device);
        JsonObject u = id == null ? null : st.user(id);
        if (u == null) {
            u = st.createUser();
            st.devices.put(device, Store.i(u, "userId"));
        }
        return Http.ok(own(u));
    }

    /** Third-party login: finds the account by its login name, or makes it from the sent profile. */
    private String registerThirdParty(Http.Req req) {
        String name = req.str("dlname");
        if (name == null || name.isEmpty()) {
            return Http.ok("-1");
        }
        for (JsonObject u : st.users.values()) {
            if (name.equals(s(u, "loginName"))) {
                return Http.ok(own(u));
            }
        }
        JsonObject u = st.createUser();
        u.addProperty("loginName", name);
        String profile = req.str("userSystem");
        if (profile != null) {
            try {
                JsonObject sent = JsonParser.parseString(profile).getAsJsonObject();
                for (String key : new String[]{"userName", "userHeadUrl", "sex", "birthday", "city", "constellation", "frameOfMind"}) {
                    if (sent.has(key) && !sent.get(key).isJsonNull()) {
                        u.add(key, sent.get(key));
                    }
                }
            } catch (RuntimeException ignored) {
                // a profile that does not parse leaves the defaults
            }
        }
        return Http.ok(own(u));
    }

    /** Tips a user: gold moves from the sender to the receiver. */
    private String tip(Http.Req req) {
        int from = req.uid("fiudu");
        int to = req.num("tiudu", 0);
        int point = req.num("point", 0);
        if (st.user(from) == null || st.user(to) == null || point <= 0) {
            return Http.fail("打赏失败");
        }
        if (from == to) {
            return Http.fail("不能打赏自己");
        }
        if (!st.transfer(from, to, point, "打赏" + s(st.user(to), "userName"))) {
            return Http.fail("金币不足，请先充值");
        }
        // 被打赏 on the user's page counts the tips received
        st.user(to).addProperty("rewardcount", i(st.user(to), "rewardcount") + 1);
        int rid = req.num("rid", 0);
        JsonObject reply = st.replies.get(rid);
        if (reply != null) {
            reply.addProperty("rewardcount", i(reply, "rewardcount") + point);
        }
        // a money message (kind 9): opens the question tipped for, or the income records (mid -1)
        int qid = req.num("qid", 0);
        st.message(to, 9, "收到打赏", s(st.user(from), "userName") + "打赏了您" + point + "金币", qid > 0 ? qid : -1);
        return Http.ok("1");
    }

    /** The masters one can ask (UserFriends rows). */
    private String masters(Http.Req req) {
        int viewer = req.uid("fuid");
        JsonArray arr = new JsonArray();
        for (JsonObject u : st.users.values()) {
            if (i(u, "appraiseType") == 1) {
                JsonObject v = st.view(u, viewer);
                v.remove("masterappraiseList");
                v.addProperty("joinType", 1);
                v.addProperty("status", 1);
                arr.add(v);
            }
        }
        return Http.ok(arr);
    }

    /** Masters ranked by accepted replies (all time, or the last 7 days), as TotalRank rows. */
    private JsonArray rankings(boolean week) {
        final Map<Integer, Integer> counts = new java.util.HashMap<>();
        long since = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JsonObject r : st.replies.values()) {
            if (i(r, "isAccept") != 1) {
                continue;
            }
            if (week) {
                try {
                    if (f.parse(s(r, "replyTime")).getTime() < since) {
                        continue;
                    }
                } catch (java.text.ParseException e) {
                    continue;
                }
            }
            Integer uid = i(r, "appuserId");
            counts.put(uid, counts.containsKey(uid) ? counts.get(uid) + 1 : 1);
        }
        List<JsonObject> masters = new ArrayList<>();
        for (JsonObject u : st.users.values()) {
            if (i(u, "appraiseType") == 1) {
                masters.add(u);
            }
        }
        Collections.sort(masters, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int ca = counts.containsKey(i(a, "userId")) ? counts.get(i(a, "userId")) : 0;
                int cb = counts.containsKey(i(b, "userId")) ? counts.get(i(b, "userId")) : 0;
                if (ca != cb) {
                    return cb - ca;
                }
                return i(b, "totalPoints") - i(a, "totalPoints");
            }
        });
        JsonArray out = new JsonArray();
        for (JsonObject u : masters) {
            int id = i(u, "userId");
            JsonObject row = Store.rankRow(u, counts.containsKey(id) ? counts.get(id) : 0);
            row.addProperty("qc_price", minPrice(u));
            row.addProperty("mlevel", i(u, "userLevel"));
            row.addProperty("answercount", i(st.view(u, 0), "replyCount"));
            row.addProperty("trial", i(u, "trial"));
            row.addProperty("trialimg", "");
            out.add(row);
        }
        return out;
    }

    private static double minPrice(JsonObject master) {
        double min = 0;
        JsonElement list = master.get("smMasterTypeList");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                double p = e.getAsJsonObject().get("price").getAsDouble();
                if (min == 0 || p < min) {
                    min = p;
                }
            }
        }
        return min;
    }

    // ---------------------------------------------------------------- phone accounts

    private String registerMobile(Http.Req req) {
        String phone = req.str("username", "");
        String password = req.str("password", "");
        if (!phone.matches("1\\d{10}") || password.isEmpty()) {
            return "error_username";
        }
        if (st.passwords.containsKey(phone)) {
            return "exist_username";
        }
        JsonObject u = st.createUser();
        u.addProperty("loginName", phone);
        u.addProperty("telephone", phone);
        u.addProperty("userName", "缘主" + phone.substring(7));
        st.passwords.put(phone, password);
        return "1";
    }

    private String loginMobile(Http.Req req) {
        String phone = req.str("username", "");
        String password = st.passwords.get(phone);
        if (password == null) {
            return "not_exist";
        }
        if (!password.equals(req.str("password", ""))) {
            return "-1";
        }
        for (JsonObject u : st.users.values()) {
            if (phone.equals(s(u, "loginName"))) {
                return own(u);
            }
        }
        return "not_exist";
    }

    private String resetMobile(Http.Req req) {
        String phone = req.str("username", "");
        String password = req.str("password", "");
        if (!st.passwords.containsKey(phone) || password.isEmpty()) {
            return "0";
        }
        st.passwords.put(phone, password);
        return "1";
    }

    /** The logged-in user's own record, without the fields a bare body must not carry. */
    private String own(JsonObject u) {
        JsonObject v = st.view(u, i(u, "userId"));
        v.remove("masterappraiseList");
        return Http.json(v);
    }

    // ---------------------------------------------------------------- profile

    private String getUser(Http.Req req) {
        // uid is the profile asked for; getuid/suid (else the common uid_must) is who looks at it
        int id = req.num("uid", 0);
        int viewer = req.uid("getuid", "suid");
        JsonObject u = st.user(id);
        if (u == null) {
            return Http.fail("用户不存在");
        }
        if (viewer > 0 && viewer != id) {
            u.addProperty("lookCount", i(u, "lookCount") + 1);
        }
        return Http.ok(st.view(u, viewer));
    }

    /** The user's changing values: gold, points, and the counts. */
    private String changeValue(Http.Req req) {
        JsonObject u = st.user(req.uid("uid"));
        if (u == null) {
            return Http.fail("请登录");
        }
        JsonObject v = st.view(u, i(u, "userId"));
        v.remove("masterappraiseList");
        return Http.ok(v);
    }

    private String isPerfect(Http.Req req) {
        JsonObject u = st.user(req.uid("userid"));
        if (u == null) {
            return Http.fail("请登录");
        }
        return Store.profileComplete(u) ? Http.ok("资料已完善") : Http.fail("请完善个人信息");
    }

    /** Saves the edited profile; the first time it is complete the app's reward is given. */
    private String saveProfile(Http.Req req) {
        JsonObject sent;
        try {
            sent = JsonParser.parseString(req.str("userJosn", "{}")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Http.fail("资料格式错误");
        }
        JsonObject u = st.user(Store.i(sent, "userId") > 0 ? Store.i(sent, "userId") : req.uid());
        if (u == null) {
            return Http.fail("请登录");
        }
        for (String key : new String[]{"userName", "userHeadUrl", "sex", "birthday", "city", "constellation",
                "frameOfMind", "note", "telephone", "email", "photos"}) {
            if (sent.has(key) && !sent.get(key).isJsonNull()) {
                u.add(key, sent.get(key));
            }
        }
        if (Store.profileComplete(u) && i(u, "perfectInfo") != 1) {
            u.addProperty("perfectInfo", 1);
            st.gold(i(u, "userId"), Store.PROFILE_GOLD, "完善个人信息奖励");
            return Http.ok("完善个人信息成功，奖励" + Store.PROFILE_GOLD + "金币");
        }
        return Http.ok("保存成功");
    }

    private String appraise(Http.Req req) {
        int master = req.num("master_UserId", 0);
        int level = req.num("ma_level", 5);
        if (st.user(master) == null || level < 1 || level > 5) {
            return Http.fail("评价失败");
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", st.nextId());
        a.addProperty("ma_level", level);
        a.addProperty("ma_content", req.str("ma_content", ""));
        a.addProperty("smAskQuestionId", req.num("smAskQuestionId", 0));
        a.addProperty("master_UserId", master);
        a.addProperty("reply_id", req.num("reply_id", 0));
        a.addProperty("reply_userId", req.num("reply_userId", 0));
        a.addProperty("isDefault", req.num("isDefault", 0));
        int from = req.uid();
        a.addProperty("appuserId", from);
        a.addProperty("userName", from > 0 && st.user(from) != null ? s(st.user(from), "userName") : "匿名用户");
        a.addProperty("createtime", Store.now());
        st.appraisals.add(0, a);
        return Http.ok("1");
    }

    private String appraisals(Http.Req req) {
        int master = req.num("masterId", 0);
        int level = req.num("leveltype", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : st.appraisals) {
            int l = i(a, "ma_level");
            boolean match = level == 0 || (level == 1 && l >= 4) || (level == 2 && l == 3) || (level == 3 && l <= 2);
            if (i(a, "master_UserId") == master && match) {
                rows.add(a);
            }
        }
        return Http.okPage(Http.page(rows, req.num("pageId", 0), 0, 10));
    }

    /** The newest reviews as one "[a,b]" line list, "0" when there are none. */
    private String appraiseNews() {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (JsonObject a : st.appraisals) {
            JsonObject master = st.user(i(a, "master_UserId"));
            if (master == null || n >= 10) {
                continue;
            }
            if (n++ > 0) {
                sb.append(',');
            }
            sb.append(s(a, "userName")).append("评价").append(s(master, "userName")).append('#')
                    .append(s(a, "ma_content").replace(",", "，"));
        }
        return n == 0 ? "0" : "[" + sb + "]";
    }

    private String editConfigStatus(Http.Req req) {
        JsonObject u = st.user(req.uid("uid"));
        if (u == null) {
            return Http.fail("请登录");
        }
        if (i(u, "appraiseType") != 1) {
            return Http.fail("只有大师可以设置状态");
        }
        if (req.str("line") != null) {
            int line = req.num("line", 0);
            if (line < 0 || line > 2) {
                return Http.fail("状态无效");
            }
            u.addProperty("online", line);
        }
        if (req.str("trial") != null) {
            u.addProperty("trial", req.num("trial", 0));
        }
        return Http.ok("状态已更新");
    }

    // ---------------------------------------------------------------- sign-in

    private Set<String> signIns(int uid) {
        Set<String> set = st.signIns.get(uid);
        if (set == null) {
            set = new TreeSet<>();
            st.signIns.put(uid, set);
        }
        return set;
    }

    private String signIn(Http.Req req) {
        int uid = req.uid("appuserId");
        if (st.user(uid) == null) {
            return Http.fail("请登录");
        }
        Set<String> days = signIns(uid);
        String today = Store.today();
        if (days.contains(today)) {
            return Http.fail("今天已经签到过了");
        }
        days.add(today);
        st.gold(uid, Store.SIGN_IN_GOLD, "每日签到奖励");
        return Http.ok(String.valueOf(Store.SIGN_IN_GOLD));
    }

    /** Consecutive days signed, counting back from the given day. */
    private static int streak(Set<String> days, Calendar from) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = (Calendar) from.clone();
        int n = 0;
        while (days.contains(f.format(c.getTime()))) {
            n++;
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return n;
    }

    private String signInInfo(Http.Req req) {
        int uid = req.uid("appuserId");
        if (st.user(uid) == null) {
            return "0";
        }
        Set<String> days = signIns(uid);
        Calendar c = Calendar.getInstance();
        String today = Store.today();
        JsonObject o = new JsonObject();
        o.addProperty("today", today);
        o.addProperty("isSignIn", days.contains(today) ? "0" : "1");
        Calendar yesterday = (Calendar) c.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar dayBefore = (Calendar) yesterday.clone();
        dayBefore.add(Calendar.DAY_OF_MONTH, -1);
        // A missed yesterday: the streak it broke, which 补签 would keep; 0 when yesterday was
        // signed (or there was nothing to keep).
        o.addProperty("yesterdaySignInCount", streak(days, yesterday) > 0 ? 0 : streak(days, dayBefore));
        o.addProperty("signInCount", streak(days, days.contains(today) ? c : yesterday));
        JsonArray list = new JsonArray();
        for (String d : days) {
            list.add(d);
        }
        o.add("signInDates", list);
        o.addProperty("signInText", s(st.misc, "signInText"));
        return Http.json(o);
    }

    // ---------------------------------------------------------------- history

    private String monthGold(Http.Req req) {
        int uid = req.uid("appuserId");
        int type = req.num("type", 1);
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        int sum = 0;
        for (JsonObject row : st.goldLog) {
            if (i(row, "uid") == uid && s(row, "dates").startsWith(month) && (type == 1) == (i(row, "gold") > 0)) {
                sum += i(row, "gold");
            }
        }
        return String.valueOf(sum);
    }

    private String goldHistory(Http.Req req) {
        int uid = req.uid("appuserId");
        int type = req.num("type", 1);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : st.goldLog) {
            if (i(row, "uid") == uid && (type == 1) == (i(row, "gold") > 0)) {
                // the records screen reads the date as "yyyy年MM月dd日"
                JsonObject shown = row.deepCopy();
                shown.addProperty("dates", s(row, "dates").replaceFirst("^(\\d{4})-(\\d{2})-(\\d{2})", "$1年$2月$3日"));
                rows.add(shown);
            }
        }
        return Http.ok(Http.page(rows, req.num("pageId", 0), 0, 20));
    }

    private String pointList(Http.Req req) {
        int uid = req.uid("uid");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : st.pointLog) {
            if (i(row, "uid") == uid) {
                rows.add(row);
            }
        }
        // an empty first page as "[]" (the points list then says 暂无数据), a later one as no rows (its end)
        int pageId = req.num("page", 0);
        JsonArray page = Http.page(rows, pageId, 0, 20);
        return pageId > 0 ? Http.okPage(page) : Http.ok(page);
    }

    /** Share reward: gold once a day. */
    private String shareGold(Http.Req req) {
        int uid = req.uid("userid");
        if (st.user(uid) == null) {
            return Http.fail("请登录");
        }
        if (!st.shareRewards.add("gold:" + uid + ":" + Store.today())) {
            return Http.fail("今天的分享奖励已经领取过了");
        }
        st.gold(uid, Store.SHARE_GOLD, "分享奖励");
        return Http.ok("分享成功，奖励" + Store.SHARE_GOLD + "金币");
    }

    /** Share reward for a test or arena: points once a question. */
    private String sharePoints(Http.Req req) {
        int uid = req.uid("uid");
        int qid = req.num("qid", 0);
        if (st.user(uid) == null) {
            return Http.fail("请登录");
        }
        if (!st.shareRewards.add("point:" + uid + ":" + qid)) {
            return Http.fail("已经领取过分享积分");
        }
        st.points(uid, Store.SHARE_POINTS, "分享获得积分");
        JsonObject q = st.questions.get(qid);
        if (q != null) {
            q.addProperty("shareCount", i(q, "shareCount") + 1);
        }
        return Http.ok("分享获得" + Store.SHARE_POINTS + "积分");
    }

    // ---------------------------------------------------------------- 命书, masters, IM

    private String mingshuUpdate(Http.Req req) {
        int uid = req.uid("uid");
        if (st.user(uid) == null || req.str("un") == null) {
            return "-1";
        }
        JsonObject m = new JsonObject();
        for (String key : new String[]{"un", "sex", "bd", "addr", "place", "qq", "phone"}) {
            m.addProperty(key, req.str(key, ""));
        }
        m.addProperty("createtime", Store.now());
        st.mingshu.put(uid, m);
        return "1";
    }

    /**
     * "1" while the user may still ask for a 命书: a purchase of the user's is paid (the app offers
     * the form after buying its package) and none has been sent yet; otherwise "0".
     */
    private String mingshuFind(Http.Req req) {
        int uid = req.uid("uid");
        boolean paid = false;
        for (JsonObject o : st.payOrders) {
            paid |= i(o, "uid") == uid && i(o, "status") == 1;
        }
        return st.user(uid) != null && paid && !st.mingshu.containsKey(uid) ? "1" : "0";
    }

    /** What a master application's notice and its page say. */
    private static final String APPLY_SENT = "您的大师认证申请已提交，请耐心等待审核。";

    private String applyMaster(Http.Req req) {
        int uid = req.uid("uid");
        JsonObject u = st.user(uid);
        if (u == null || req.str("masterName") == null || req.str("masterTel") == null) {
            return Http.fail("认证申请失败");
        }
        u.addProperty("masterApply", req.str("masterName") + "#" + req.str("masterTel") + "#"
                + req.str("masterDescription", ""));
        // a notice (kind 10), which the message centre opens at its page: here the application
        st.message(uid, 10, "认证申请", APPLY_SENT, 0)
                .addProperty("contenturl", st.base + "mrkj_check_master/page?uid=" + uid);
        return Http.ok("1");
    }

    /** The user's master application as a page, which its notice opens in the app's web view. */
    private String applyPage(Http.Req req) {
        String[] apply = s(st.user(req.uid("uid")), "masterApply").split("#", -1);
        return Http.htmlPage("认证申请", "<p>" + APPLY_SENT + "</p><p>姓名：" + apply[0] + "</p>");
    }

    private String token(Http.Req req) {
        int uid = req.uid("uid");
        return st.user(uid) == null ? Http.fail("请登录") : Http.ok("stub-im-token-" + uid);
    }

    // ---------------------------------------------------------------- people asked about

    private String addTestUser(Http.Req req) {
        int uid = req.uid("appuserId");
        if (st.user(uid) == null) {
            return Http.fail("请登录");
        }
        int count = 0;
        for (JsonObject t : st.testUsers.values()) {
            if (i(t, "appuserid") == uid) {
                count++;
            }
        }
        if (count >= 10) {
            return "out_of";
        }
        JsonObject t = new JsonObject();
        int id = st.nextId();
        t.addProperty("testuserid", id);
        t.addProperty("appuserid", uid);
        t.addProperty("realname", req.str("realname", ""));
        t.addProperty("sex", req.str("sex", ""));
        t.addProperty("birthtime", req.str("birthtime", ""));
        t.addProperty("birthaddress", req.str("birthaddress", ""));
        t.addProperty("isdefault", count == 0 ? 1 : 0);
        st.testUsers.put(id, t);
        return Http.ok(t);
    }

    private String deleteTestUser(Http.Req req) {
        int uid = req.uid("appuserId");
        JsonObject t = st.testUsers.get(req.num("testuserid", 0));
        if (t == null || i(t, "appuserid") != uid) {
            return Http.ok("0");
        }
        st.testUsers.remove(req.num("testuserid", 0));
        return Http.ok("1");
    }

    private String testUserList(Http.Req req) {
        int uid = req.uid("appuserId");
        JsonArray arr = new JsonArray();
        for (JsonObject t : st.testUsers.values()) {
            if (i(t, "appuserid") == uid) {
                arr.add(t.deepCopy());
            }
        }
        return Http.ok(arr);
    }
}
