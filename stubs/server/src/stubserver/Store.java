/* Stand-in for the app's server (stubs/server): the in-memory state, seeded at start from the
 * small JSON data files (and the placeholder pictures) under stubserver/ on the class path. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Accounts, questions and replies, follows, favourites, footprints, sign-ins, gold and points
 * with their history, orders, reviews, messages, social posts and uploaded files. Every change
 * the app posts lands here; handlers read their answers from it. Callers hold the store's lock.
 */
final class Store {

    /** Gold a daily sign-in gives. */
    static final int SIGN_IN_GOLD = 5;
    /** Gold for completing the profile, once. */
    static final int PROFILE_GOLD = 20;
    /** Gold for sharing, once a day. */
    static final int SHARE_GOLD = 2;
    /** Points for sharing a test or arena, once a question. */
    static final int SHARE_POINTS = 5;

    final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    /** Login name (phone) to the md5 password the app sends. */
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, Integer> devices = new HashMap<>();
    final Map<Integer, JsonObject> questions = new LinkedHashMap<>();
    final Map<Integer, JsonObject> replies = new LinkedHashMap<>();
    /** "uid:qid" favourites, in the order added. */
    final Set<String> favourites = new LinkedHashSet<>();
    /** When each "uid:qid" favourite was added (ms), read as SmAskQuestionJson.myFavoritesDate. */
    final Map<String, Long> favouriteTimes = new HashMap<>();
    /** "uid:rid" reply praises and "uid:qid" question praises. */
    final Set<String> replyPraises = new HashSet<>();
    final Set<String> questionPraises = new HashSet<>();
    /** uid to the users that uid follows. */
    final Map<Integer, Set<Integer>> follows = new HashMap<>();
    /** uid to the question ids looked at, newest first. */
    final Map<Integer, List<Integer>> footprints = new HashMap<>();
    /** uid to its sign-in dates (yyyy-MM-dd). */
    final Map<Integer, Set<String>> signIns = new HashMap<>();
    /** Gold history rows (PointHistory) and point history rows (SmUserPointJson). */
    final List<JsonObject> goldLog = new ArrayList<>();
    final List<JsonObject> pointLog = new ArrayList<>();
    final List<JsonObject> messages = new ArrayList<>();
    /** Master orders (MasterQuestion / MasterQuestionJson rows). */
    final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    /** Reviews of masters (MasterEvaluation rows). */
    final List<JsonObject> appraisals = new ArrayList<>();
    final Map<Integer, JsonObject> posts = new LinkedHashMap<>();
    final List<JsonObject> postReplies = new ArrayList<>();
    final Set<String> postLikes = new HashSet<>();
    final Map<Integer, JsonObject> testUsers = new LinkedHashMap<>();
    /** Paid-test submissions (SmPayTestUserValue rows, with their input). */
    final Map<Integer, JsonObject> payRecords = new LinkedHashMap<>();
    /** Payment orders asked for; none is ever paid here. */
    final List<JsonObject> payOrders = new ArrayList<>();
    final Map<Integer, JsonObject> cashAccounts = new LinkedHashMap<>();
    final Map<Integer, JsonObject> mingshu = new HashMap<>();
    final Set<String> shareRewards = new HashSet<>();
    /** "uid:picture" of each start poster offered to a user. */
    final Set<String> postersShown = new HashSet<>();
    final Map<Integer, String> pushIds = new HashMap<>();
    final List<String> errorLogs = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();

    /** The data files, as read. */
    final JsonObject catalogue;
    final JsonArray tarots;
    final JsonObject lots;
    final JsonArray huangli;
    final JsonObject misc;
    /** The splash ad, the start poster, the desk shrine and the latest app version (launch.json); the version changes by setLatestVersion. */
    final JsonObject launch;

    /** Ids keep rising across SmServer.reset, so a request left over from before a reset finds no new row. */
    private static int nextId = 10000;

    /** The server's own address (the app's GET_URL_NEW), for the full addresses of what it serves. */
    final String base;

    Store(String base) {
        this.base = base;
        catalogue = read("catalogue.json").getAsJsonObject();
        tarots = read("tarot.json").getAsJsonArray();
        lots = read("lots.json").getAsJsonObject();
        huangli = read("huangli.json").getAsJsonArray();
        misc = read("misc.json").getAsJsonObject();
        launch = read("launch.json").getAsJsonObject();
        for (String name : new String[]{"screen.png", "shrine.png", "shrine.html", "poster.png"}) {
            files.put("upload/seed/" + name, bytes(name));
        }
        JsonObject update = launch.getAsJsonObject("update");
        setLatestVersion(i(update, "code"), s(update, "name"), s(update, "force"));
        for (JsonObject u : Http.list(read("users.json").getAsJsonArray())) {
            JsonObject user = newUser(u.get("userId").getAsInt());
            for (Map.Entry<String, JsonElement> e : u.entrySet()) {
                if (!"password".equals(e.getKey())) {
                    user.add(e.getKey(), e.getValue());
                }
            }
            if (u.has("password")) {
                passwords.put(u.get("loginName").getAsString(), u.get("password").getAsString());
            }
            users.put(user.get("userId").getAsInt(), user);
        }
        JsonObject content = read("articles.json").getAsJsonObject();
        for (JsonObject q : Http.list(content.getAsJsonArray("questions"))) {
            questions.put(q.get("smAskQuestionId").getAsInt(), q);
            // an article's share link is its page on this server
            if (!s(q, "shareurl").isEmpty()) {
                files.put(s(q, "shareurl"), ("<html><head><meta charset=\"utf-8\"><title>" + s(q, "askTitle")
                        + "</title></head><body><h3>" + s(q, "askTitle") + "</h3>" + s(q, "queDes") + "</body></html>")
                        .getBytes(StandardCharsets.UTF_8));
                q.addProperty("shareurl", base + s(q, "shareurl"));
            }
        }
        for (JsonObject r : Http.list(content.getAsJsonArray("replies"))) {
            replies.put(r.get("smAskReplyId").getAsInt(), r);
        }
        for (JsonObject p : Http.list(content.getAsJsonArray("posts"))) {
            posts.put(p.get("id").getAsInt(), p);
        }
        // the ask types', tests' and masters' pictures are served like uploaded files (the app
        // completes their paths); the banners' go out with this server's address, as the app
        // loads them as given
        for (JsonObject t : Http.list(misc.getAsJsonArray("askTypes"))) {
            files.put(s(t, "simg"), bytes(s(t, "simg")));
        }
        for (JsonObject t : Http.list(catalogue.getAsJsonArray("payTests"))) {
            picture(t, "img", "");
            picture(t, "banner", "");
        }
        for (JsonObject u : users.values()) {
            picture(u, "userHeadUrl", "");
        }
        for (JsonArray banners : new JsonArray[]{catalogue.getAsJsonArray("payBanners"),
                catalogue.getAsJsonArray("freeBanners"), misc.getAsJsonArray("homeBanners")}) {
            for (JsonObject b : Http.list(banners)) {
                picture(b, "imgurl", base);
            }
        }
    }

    /** Serves the seeded picture (img/...) that the key names, at the prefix and its path. */
    private void picture(JsonObject o, String key, String prefix) {
        String path = s(o, key);
        if (path.startsWith("img/")) {
            files.put(path, bytes(path));
            o.addProperty(key, prefix + path);
        }
    }

    private static byte[] bytes(String name) {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream("stubserver/" + name)) {
            if (in == null) {
                throw new IllegalStateException("缺少数据文件: stubserver/" + name);
            }
            return Http.readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores a newer (or older) latest version of the app; its package is served under upload/apk/NAME.apk. */
    void setLatestVersion(int code, String name, String force) {
        JsonObject update = launch.getAsJsonObject("update");
        update.addProperty("code", code);
        update.addProperty("name", name);
        update.addProperty("force", force);
        files.put("upload/apk/" + name + ".apk", new byte[i(update, "size")]);
    }

    private static JsonElement read(String name) {
        String resource = "stubserver/" + name;
        InputStream in = Store.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("缺少数据文件: " + resource);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    int nextId() {
        synchronized (Store.class) {
            return ++nextId;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    // ---------------------------------------------------------------- users

    /** A fresh account with the fields the app's UserSystem reads. */
    JsonObject newUser(int id) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", id);
        u.addProperty("userName", "缘主" + id);
        u.addProperty("loginName", "");
        u.addProperty("userHeadUrl", "");
        u.addProperty("sex", 0);
        u.addProperty("birthday", "");
        u.addProperty("city", "");
        u.addProperty("constellation", "");
        u.addProperty("frameOfMind", "");
        u.addProperty("note", "");
        u.addProperty("telephone", "");
        u.addProperty("email", "");
        u.addProperty("photos", "");
        u.addProperty("appraiseType", 0);
        u.addProperty("userPoints", 0);
        u.addProperty("totalPoints", 0);
        u.addProperty("hadUsePoints", 0);
        u.addProperty("point", 0);
        u.addProperty("progold", 0);
        u.addProperty("perfectInfo", 0);
        u.addProperty("online", 0);
        u.addProperty("trial", 0);
        u.addProperty("userLevel", 1);
        u.addProperty("membershipLevel", 0);
        u.addProperty("lookCount", 0);
        u.addProperty("createTime", now());
        return u;
    }

    JsonObject user(int id) {
        return users.get(id);
    }

    JsonObject createUser() {
        int id = nextId();
        JsonObject u = newUser(id);
        users.put(id, u);
        return u;
    }

    static int i(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsInt();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    Set<Integer> following(int uid) {
        Set<Integer> set = follows.get(uid);
        if (set == null) {
            set = new LinkedHashSet<>();
            follows.put(uid, set);
        }
        return set;
    }

    List<Integer> fans(int uid) {
        List<Integer> out = new ArrayList<>();
        for (Map.Entry<Integer, Set<Integer>> e : follows.entrySet()) {
            if (e.getValue().contains(uid)) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    /** 0 none, 1 the viewer follows, 2 followed by, 3 both. */
    int relation(int viewer, int other) {
        int r = 0;
        if (following(viewer).contains(other)) {
            r |= 1;
        }
        if (following(other).contains(viewer)) {
            r |= 2;
        }
        return r;
    }

    /** A master as a row of a ranking (TotalRank), cnts its accepted replies. */
    static JsonObject rankRow(JsonObject u, int cnts) {
        JsonObject row = new JsonObject();
        row.addProperty("appuserId", i(u, "userId"));
        row.addProperty("firstname", s(u, "userName"));
        row.addProperty("totalPoints", i(u, "totalPoints"));
        row.addProperty("frameOfMind", s(u, "frameOfMind"));
        row.addProperty("userHeadUrl", s(u, "userHeadUrl"));
        row.addProperty("cnts", cnts);
        row.addProperty("goodOdds", s(u, "goodOdds"));
        row.addProperty("online", i(u, "online"));
        return row;
    }

    /** The user as the viewer sees it, with the counts worked out from the stored state. */
    JsonObject view(JsonObject u, int viewer) {
        JsonObject v = u.deepCopy();
        int id = i(u, "userId");
        if (viewer != id) {
            // contact details only for the user's own record
            v.remove("telephone");
            v.remove("loginName");
            v.remove("email");
            v.remove("masterApply");
            v.remove("getuiId");
        }
        v.addProperty("fssl", fans(id).size());
        v.addProperty("hssl", following(id).size());
        v.addProperty("gxWme", viewer > 0 && viewer != id ? relation(viewer, id) : 0);
        int asks = 0, open = 0, closed = 0;
        for (JsonObject q : questions.values()) {
            if (i(q, "kind") == 1 && i(q, "appuserId") == id) {
                asks++;
                if (i(q, "status") == 2) {
                    closed++;
                } else {
                    open++;
                }
            }
        }
        // replyCount: replies to questions; zts: all replies, articles' too
        int replyCount = 0, accepted = 0, all = 0;
        for (JsonObject r : replies.values()) {
            if (i(r, "appuserId") == id) {
                all++;
                if (i(questions.get(i(r, "smAskQuestionId")), "kind") == 1) {
                    replyCount++;
                }
                if (i(r, "isAccept") == 1) {
                    accepted++;
                }
            }
        }
        v.addProperty("askCount", asks);
        v.addProperty("twCount", asks);
        v.addProperty("askCountStatus1", open);
        v.addProperty("askCountStatus2", closed);
        v.addProperty("replyCount", replyCount);
        v.addProperty("zts", all);
        v.addProperty("replyCountkind1", replyCount - accepted);
        v.addProperty("replyCountkind2", accepted);
        v.addProperty("acceptCount", accepted);
        int fav = 0;
        for (String f : favourites) {
            if (f.startsWith(id + ":")) {
                fav++;
            }
        }
        v.addProperty("collectionCount", fav);
        List<Integer> foot = footprints.get(id);
        v.addProperty("footcount", foot == null ? 0 : foot.size());
        int dy = 0;
        for (JsonObject p : posts.values()) {
            if (i(p, "uid") == id) {
                dy++;
            }
        }
        v.addProperty("dycount", dy);
        int unpaid = 0, paid = 0, bills = 0;
        for (JsonObject o : orders.values()) {
            if (i(o, "userid") == id || i(o, "masteruid") == id) {
                bills++;
                if (i(o, "status") == 0) {
                    unpaid++;
                } else {
                    paid++;
                }
            }
        }
        v.addProperty("unpaidcount", unpaid);
        v.addProperty("paidcount", paid);
        v.addProperty("billcount", bills);
        int unread = 0;
        for (JsonObject m : messages) {
            if (i(m, "uid") == id && i(m, "status") == 0) {
                unread++;
            }
        }
        v.addProperty("unreadcount", unread);
        if (i(u, "appraiseType") == 1) {
            int good = 0, normal = 0, bad = 0;
            JsonArray list = new JsonArray();
            for (JsonObject a : appraisals) {
                if (i(a, "master_UserId") == id) {
                    int level = i(a, "ma_level");
                    if (level >= 4) {
                        good++;
                    } else if (level == 3) {
                        normal++;
                    } else {
                        bad++;
                    }
                    list.add(appraisedRow(a));
                }
            }
            v.addProperty("goodopinion", good);
            v.addProperty("normalopinion", normal);
            v.addProperty("badopinion", bad);
            v.add("masterappraiseList", list);
            v.addProperty("ischat", viewer > 0 && chatting(viewer, id) ? 1 : 0);
        }
        return v;
    }

    /** A review as a master's page reads it (MasterAppraisedJson): createtime in ms, as text. */
    private JsonObject appraisedRow(JsonObject a) {
        JsonObject row = new JsonObject();
        row.addProperty("username", s(a, "userName"));
        row.addProperty("userhead", s(user(i(a, "appuserId")), "userHeadUrl"));
        row.addProperty("stname", s(a, "stname"));
        row.addProperty("maContent", s(a, "ma_content"));
        row.addProperty("maLevel", i(a, "ma_level"));
        try {
            row.addProperty("createtime", String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s(a, "createtime")).getTime()));
        } catch (java.text.ParseException e) {
            row.addProperty("createtime", "0");
        }
        return row;
    }

    /** True while the user has a paid, unfinished order with the master. */
    boolean chatting(int uid, int master) {
        for (JsonObject o : orders.values()) {
            if (i(o, "userid") == uid && i(o, "masteruid") == master && i(o, "status") == 1) {
                return true;
            }
        }
        return false;
    }

    /** A profile with name, sex, birthday and city filled in (the app's sex 0 is 女, 1 is 男). */
    static boolean profileComplete(JsonObject u) {
        return !s(u, "userName").isEmpty() && !s(u, "birthday").isEmpty() && u.has("sex")
                && !s(u, "city").isEmpty();
    }

    // ---------------------------------------------------------------- gold and points

    /** Moves gold in or out of an account and writes the history row; false when short. */
    boolean gold(int uid, int amount, String msg) {
        JsonObject u = user(uid);
        if (u == null) {
            return false;
        }
        int balance = i(u, "userPoints");
        if (amount < 0 && balance + amount < 0) {
            return false;
        }
        u.addProperty("userPoints", balance + amount);
        if (amount > 0) {
            u.addProperty("totalPoints", i(u, "totalPoints") + amount);
        } else {
            u.addProperty("hadUsePoints", i(u, "hadUsePoints") - amount);
        }
        JsonObject row = new JsonObject();
        row.addProperty("uid", uid);
        row.addProperty("gold", amount);
        row.addProperty("msg", msg);
        row.addProperty("dates", now());
        row.addProperty("type", amount >= 0 ? 1 : -1);
        row.addProperty("shareds", 0);
        goldLog.add(0, row);
        return true;
    }

    /** Moves gold from one user to another; false when the payer is short. */
    boolean transfer(int from, int to, int amount, String msg) {
        if (amount <= 0 || user(from) == null || user(to) == null || i(user(from), "userPoints") < amount) {
            return false;
        }
        gold(from, -amount, msg);
        gold(to, amount, msg);
        return true;
    }

    void points(int uid, int amount, String msg) {
        JsonObject u = user(uid);
        if (u == null) {
            return;
        }
        u.addProperty("point", i(u, "point") + amount);
        JsonObject row = new JsonObject();
        row.addProperty("uid", uid);
        row.addProperty("content", msg);
        row.addProperty("amount", (amount >= 0 ? "+" : "") + amount);
        row.addProperty("createtime", now());
        pointLog.add(0, row);
    }

    /** A platform message to a user (SmMessage row). */
    JsonObject message(int uid, int kind, String title, String content, int mid) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId());
        m.addProperty("uid", uid);
        m.addProperty("kind", kind);
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("mid", mid);
        m.addProperty("status", 0);
        m.addProperty("tips", "");
        m.addProperty("contenturl", "");
        m.addProperty("replyvoice", "");
        m.addProperty("createtime", System.currentTimeMillis()); // SmMessage.createtime is a long (ms)
        messages.add(0, m);
        return m;
    }

    // ---------------------------------------------------------------- questions

    /** The question as the app reads it, with the viewer's flags and, if asked, its replies. */
    JsonObject questionView(JsonObject q, int viewer, boolean withReplies) {
        JsonObject v = q.deepCopy();
        int qid = i(q, "smAskQuestionId");
        // answers to arenas and exams stay on the server
        v.remove("results");
        if (v.has("exam")) {
            JsonObject exam = v.getAsJsonObject("exam");
            exam.remove("results");
            for (JsonElement t : exam.getAsJsonArray("examTopics")) {
                for (JsonElement o : t.getAsJsonObject().getAsJsonArray("examTopicOptions")) {
                    o.getAsJsonObject().remove("right");
                    o.getAsJsonObject().remove("result");
                }
            }
        }
        JsonObject asker = user(i(q, "appuserId"));
        if (asker != null && i(q, "ishide") != 1) {
            v.addProperty("userName", s(asker, "userName"));
            v.addProperty("userHeadUrl", s(asker, "userHeadUrl"));
            v.addProperty("sex", i(asker, "sex"));
        } else if (asker != null) {
            v.addProperty("userName", "匿名用户");
            v.addProperty("userHeadUrl", "");
        }
        v.addProperty("isMyFavorites", favourites.contains(viewer + ":" + qid) ? 1 : 0);
        v.addProperty("isCz", questionPraises.contains(viewer + ":" + qid) ? 1 : 0);
        v.addProperty("isShowImg", i(q, "isShowImg"));
        List<JsonObject> rs = repliesOf(qid);
        v.addProperty("replyCount", rs.size());
        v.addProperty("answercount", rs.size());
        // the feed row's hot reply: the accepted one, else the most praised (the first of equals)
        JsonObject hot = null;
        for (JsonObject r : rs) {
            if (hot == null || i(r, "isAccept") > i(hot, "isAccept")
                    || i(r, "isAccept") == i(hot, "isAccept") && i(r, "czCount") > i(hot, "czCount")) {
                hot = r;
            }
        }
        if (hot != null) {
            v.add("smAskReplyHot", replyView(hot, viewer));
        }
        if (withReplies) {
            JsonArray arr = new JsonArray();
            for (JsonObject r : rs) {
                arr.add(replyView(r, viewer));
            }
            v.add("smAskReplyJsons", arr);
        }
        return v;
    }

    /** Top-level replies of a question, oldest first; sub replies hang under their parent. */
    List<JsonObject> repliesOf(int qid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : replies.values()) {
            if (i(r, "smAskQuestionId") == qid && i(r, "fid") == 0) {
                out.add(r);
            }
        }
        return out;
    }

    JsonObject replyView(JsonObject r, int viewer) {
        JsonObject v = r.deepCopy();
        int rid = i(r, "smAskReplyId");
        JsonObject author = user(i(r, "appuserId"));
        if (author != null) {
            v.addProperty("userName", s(author, "userName"));
            v.addProperty("userHeadUrl", s(author, "userHeadUrl"));
            v.addProperty("userKind", i(author, "appraiseType"));
        }
        JsonObject to = user(i(r, "toappuser"));
        if (to != null) {
            v.addProperty("touserName", s(to, "userName"));
            v.addProperty("touserHeadUrl", s(to, "userHeadUrl"));
        }
        v.addProperty("isCz", replyPraises.contains(viewer + ":" + rid) ? 1 : 0);
        JsonArray subs = new JsonArray();
        for (JsonObject sub : replies.values()) {
            if (i(sub, "fid") == rid) {
                subs.add(replyView(sub, viewer));
            }
        }
        v.add("subAskReplyJsons", subs);
        v.addProperty("childcount", subs.size());
        return v;
    }

    void footprint(int uid, int qid) {
        if (uid <= 0) {
            return;
        }
        List<Integer> list = footprints.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            footprints.put(uid, list);
        }
        list.remove(Integer.valueOf(qid));
        list.add(0, qid);
    }

    // ---------------------------------------------------------------- files

    byte[] file(String path) {
        return files.get(path);
    }
}
