/* Stand-in for the app's server (stubs/server): questions with gold bounties, replies, accepts,
 * praises, favourites, footprints, the home feeds, arenas and search. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.Store.i;
import static stubserver.Store.s;

/** and_clt_smAsk.html, askquestion/* (questions, replies, favourites, feeds), smreply/replyvoice. */
final class QuestionHandler extends Handler {

    /** The least bounty that counts as a VIP question (and may be private). */
    private static final int VIP_GOLD = 50;

    QuestionHandler(Store store, Map<String, SmServer.Route> r) {
        super(store, r);
        on("and_clt_smAsk.html", "add_editAsk", this::addAsk);
        on("and_clt_smAsk.html", "getMyAsks", this::myAsks);
        on("and_clt_smAsk.html", "getMyReplys30", this::myReplies);
        on("and_clt_smAsk.html", "acceptReplyBy30", this::accept);
        on("and_clt_smAsk.html", "czReply", req -> praiseReply(req.uid("uid"), req.num("smAskReplyId", 0)) ? Http.ok("1") : Http.ok("0"));
        on("askquestion/tarotindex.html", this::detail);
        on("askquestion/tarotreplys.html", this::replyPage);
        on("askquestion/replyask", this::reply);
        on("smreply/replyvoice", this::voiceReply);
        on("askquestion/addaskcz.html", this::praise);
        on("askquestion/myfavorites.html", this::favourites);
        on("askquestion/addmyfavorites.html", this::addFavourite);
        on("askquestion/delmyfavorites.html", this::delFavourite);
        on("askquestion/favoritescount.html", this::favouriteCount);
        on("askquestion/mainlist.html", this::mainList);
        on("askquestion/viplist.html", this::vipList);
        on("askquestion/queslist", req -> Http.okPage(views(Http.page(byKinds(2, 3, 4, 13), req.num("page", 0), 0, 10),
                req.uid("uid"))));
        on("askquestion/arenalist", req -> Http.okPage(views(Http.page(byKinds(14), req.num("page", 0), 0, 10),
                req.uid("uid"))));
        on("askquestion/selftest_s5.html", req -> Http.okPage(views(Http.page(byKinds(10, 11, 12), req.num("page", 1), 1, 10),
                req.uid("appuserId"))));
        on("askquestion/looklog", this::footprints);
        on("askquestion/allsearch.html", this::search);
        on("askquestion/commitanswer", this::commitArena);
        on("askquestion/examresult.html", this::examResult);
        on("askquestion/fortune.html", this::fortune);
        on("askquestion/addquestion.html", this::addQuestion);
        on("askquestion/zixuntoutiao.html", this::headlines);
        on("askquestion/reward618.html", this::rewardAmounts);
        on("askquestion/banner.html", req -> Http.json(st.misc.getAsJsonArray("depositBanners")));
    }

    private JsonArray views(JsonArray rows, int viewer) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            out.add(st.questionView(e.getAsJsonObject(), viewer, false));
        }
        return out;
    }

    /** Questions of the kinds, newest first. */
    private List<JsonObject> byKinds(int... kinds) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : st.questions.values()) {
            for (int k : kinds) {
                if (i(q, "kind") == k) {
                    out.add(q);
                }
            }
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return s(b, "askTime").compareTo(s(a, "askTime"));
            }
        });
        return out;
    }

    // ---------------------------------------------------------------- and_clt_smAsk.html

    /**
     * Posts a question. The bounty is taken from the asker's gold and held until a reply is
     * accepted ("n=balance" when short); a free question needs a complete profile.
     */
    private String addAsk(Http.Req req) {
        int uid = req.uid("appuserId");
        JsonObject u = st.user(uid);
        String des = req.str("queDes", "").trim();
        if (u == null || des.length() < 2) {
            return Http.ok("-1");
        }
        int pay = Math.max(0, req.num("payPoint", 0));
        int isFree = req.num("isFree", pay == 0 ? 1 : 0);
        if (pay == 0 && !Store.profileComplete(u)) {
            return Http.ok("0");
        }
        if (pay > 0 && i(u, "userPoints") < pay) {
            return Http.ok("n=" + i(u, "userPoints"));
        }
        int id = st.nextId();
        JsonObject q = new JsonObject();
        q.addProperty("smAskQuestionId", id);
        q.addProperty("kind", 1);
        q.addProperty("appuserId", uid);
        q.addProperty("queDes", des);
        q.addProperty("askTitle", des.length() > 20 ? des.substring(0, 20) : des);
        q.addProperty("askTime", Store.now());
        q.addProperty("status", 1);
        q.addProperty("payPoint", pay);
        q.addProperty("isFree", isFree);
        q.addProperty("ishide", pay >= VIP_GOLD ? req.num("ishide", 0) : 0);
        q.addProperty("typeName", req.str("typeName", ""));
        q.addProperty("smAskType", askTypeName(req.num("askType", 0)));
        q.addProperty("askTypeId", req.num("questionkindid", 0));
        q.addProperty("photoUrl", req.str("photoUrl", ""));
        q.addProperty("photoUrls", req.str("photoUrls", ""));
        q.addProperty("askUserName", req.str("askUserName", ""));
        q.addProperty("askUserRq", req.str("askUserRq", ""));
        q.addProperty("askUserSex", req.str("askUserSex", ""));
        q.addProperty("joinUsers", req.str("joinUsers", ""));
        q.addProperty("city", req.str("city", ""));
        q.addProperty("testuserid", req.num("testuserid", 0));
        // a person saved before comes by id alone: the question carries the stored person
        JsonObject person = st.testUsers.get(req.num("testuserid", 0));
        if (person != null && i(person, "appuserid") == uid) {
            q.addProperty("askUserName", s(person, "realname"));
            q.addProperty("askUserRq", s(person, "birthtime"));
            q.addProperty("askUserSex", s(person, "sex"));
            q.addProperty("city", s(person, "birthaddress"));
        }
        q.addProperty("lookCount", 0);
        q.addProperty("shareCount", 0);
        q.addProperty("czCount", 0);
        if (pay > 0) {
            st.gold(uid, -pay, "提问悬赏");
        }
        st.questions.put(id, q);
        String joined = req.str("joinUsers", "");
        for (String part : joined.split("[,#]")) {
            try {
                int master = Integer.parseInt(part.substring(part.indexOf('=') + 1).trim());
                if (st.user(master) != null) {
                    st.message(master, 3, "新的提问", s(u, "userName") + "向您提问：" + q.get("askTitle").getAsString(), id);
                }
            } catch (NumberFormatException ignored) {
                // not a user id
            }
        }
        return Http.ok(String.valueOf(id));
    }

    /** The name of the ask type with the id, which the feed shows as the question's type ("" for none). */
    private String askTypeName(int id) {
        for (JsonObject t : Http.list(st.misc.getAsJsonArray("askTypes"))) {
            if (i(t, "smaskquestiontypeid") == id) {
                return s(t, "smaskquestiontypename");
            }
        }
        return "";
    }

    /** The user's own questions: status 1 not accepted yet, 2 accepted (raw list; "" when none, as the lists read an empty page). */
    private String myAsks(Http.Req req) {
        int uid = req.uid("uid");
        int status = req.num("status", 1);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject q : byKinds(1)) {
            if (i(q, "appuserId") == uid && (i(q, "status") == 2) == (status == 2)) {
                rows.add(q);
            }
        }
        JsonArray page = views(Http.page(rows, req.num("page", 0), 0, 10), uid);
        return page.size() == 0 ? "" : Http.json(page);
    }

    /**
     * The user's replies by kind: 1 to questions, 2 to articles and tests (raw list). None comes as
     * each list reads it: "" for kind 1, "[]" for kind 2 (资讯回复 builds its list only on a body).
     */
    private String myReplies(Http.Req req) {
        int uid = req.uid("appuserId");
        int kind = req.num("kind", 1);
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> all = new ArrayList<>(st.replies.values());
        Collections.reverse(all);
        for (JsonObject r : all) {
            if (i(r, "appuserId") == uid && i(r, "kind") == kind) {
                JsonObject v = st.replyView(r, uid);
                JsonObject q = st.questions.get(i(r, "smAskQuestionId"));
                if (q != null) {
                    v.addProperty("askTitle", s(q, "askTitle"));
                    v.addProperty("askques", s(q, "queDes"));
                    JsonObject asker = st.user(i(q, "appuserId"));
                    v.addProperty("askusername", asker == null ? "" : s(asker, "userName"));
                    v.addProperty("askuserhead", asker == null ? "" : s(asker, "userHeadUrl"));
                }
                rows.add(v);
            }
        }
        JsonArray page = Http.page(rows, req.num("pageId", 0), 0, 10);
        return page.size() == 0 && kind == 1 ? "" : Http.json(page);
    }

    /** The asker accepts a reply: the held bounty goes to the replier and the question closes. */
    private String accept(Http.Req req) {
        int uid = req.uid("uid");
        JsonObject r = st.replies.get(req.num("smAskReplyId", 0));
        if (r == null) {
            return Http.fail("回复不存在");
        }
        JsonObject q = st.questions.get(i(r, "smAskQuestionId"));
        if (q == null || i(q, "appuserId") != uid) {
            return Http.fail("只有提问者可以采纳");
        }
        if (i(q, "status") == 2) {
            return Http.fail("该问题已经采纳过了");
        }
        int replier = i(r, "appuserId");
        if (replier == uid) {
            return Http.fail("不能采纳自己的回复");
        }
        int pay = i(q, "payPoint");
        if (pay > 0) {
            st.gold(replier, pay, "回复被采纳");
        }
        r.addProperty("isAccept", 1);
        q.addProperty("status", 2);
        st.message(replier, 3, "回复被采纳", "您的回复被采纳" + (pay > 0 ? "，获得" + pay + "金币" : ""), i(q, "smAskQuestionId"));
        return Http.ok("1");
    }

    private boolean praiseReply(int uid, int rid) {
        JsonObject r = st.replies.get(rid);
        if (r == null || st.user(uid) == null || !st.replyPraises.add(uid + ":" + rid)) {
            return false;
        }
        r.addProperty("czCount", i(r, "czCount") + 1);
        return true;
    }

    /** Praise of a question (or, given a reply id, of that reply); the answer is shown as it is. */
    private String praise(Http.Req req) {
        int uid = req.uid("appuserId");
        int id = req.num("smAskQuestionId", 0);
        if (st.user(uid) == null) {
            return Http.fail("请登录");
        }
        JsonObject q = st.questions.get(id);
        // A question or article is liked from its detail menu, which reads "1" (liked now) or
        // "0" (liked before); a reply's like shows the text it gets.
        if (q != null) {
            if (!st.questionPraises.add(uid + ":" + id)) {
                return Http.ok("0");
            }
            q.addProperty("czCount", i(q, "czCount") + 1);
            return Http.ok("1");
        }
        if (st.replies.containsKey(id)) {
            return Http.ok(praiseReply(uid, id) ? "点赞成功" : "您已经赞过了");
        }
        return Http.fail("内容不存在");
    }

    // ---------------------------------------------------------------- detail and replies

    /** A question, test, article or arena with its first page of replies; counts the look. */
    private String detail(Http.Req req) {
        int uid = req.uid("appuserId");
        JsonObject q = st.questions.get(req.num("smAskQuestionId", 0));
        if (q == null) {
            return Http.fail("内容不存在或已删除");
        }
        q.addProperty("lookCount", i(q, "lookCount") + 1);
        st.footprint(uid, i(q, "smAskQuestionId"));
        JsonObject v = st.questionView(q, uid, true);
        JsonArray replies = v.getAsJsonArray("smAskReplyJsons");
        v.add("smAskReplyJsons", Http.page(Http.list(replies), 0, 0, 10));
        dress(v, q, uid);
        return Http.ok(v);
    }

    /** Adds what a test or arena shows: the drawn tarots, or the user's graded arena answers. */
    private void dress(JsonObject v, JsonObject q, int uid) {
        int kind = i(q, "kind");
        if (kind == 10) {
            JsonArray cards = new JsonArray();
            List<JsonObject> deck = Http.list(st.tarots);
            Collections.shuffle(deck);
            for (int n = 0; n < 3 && n < deck.size(); n++) {
                JsonObject c = deck.get(n).deepCopy();
                c.addProperty("kind", Math.random() < 0.5 ? 1 : 2);
                cards.add(c);
            }
            v.add("tarots", cards);
        } else if (kind == 12) {
            JsonArray cards = new JsonArray();
            for (JsonObject c : Http.list(st.tarots)) {
                JsonObject copy = c.deepCopy();
                copy.addProperty("kind", 1);
                cards.add(copy);
            }
            v.add("tarots", cards);
        } else if (kind == 14) {
            JsonElement results = q.has("results") ? q.getAsJsonObject("results").get(String.valueOf(uid)) : null;
            if (results != null) {
                v.add("arenalist", arenaView(q, results.getAsJsonArray(), uid));
            }
        }
    }

    private String replyPage(Http.Req req) {
        int uid = req.uid("appuserId");
        int qid = req.num("smAskQuestionId", 0);
        if (!st.questions.containsKey(qid)) {
            return Http.fail("内容不存在或已删除");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : Http.page(st.repliesOf(qid), req.num("page", 0), 0, 10)) {
            out.add(st.replyView(st.replies.get(i(e.getAsJsonObject(), "smAskReplyId")), uid));
        }
        return Http.okPage(out);
    }

    private JsonObject newReply(int uid, int qid, int parent, int to) {
        JsonObject r = new JsonObject();
        r.addProperty("smAskReplyId", st.nextId());
        r.addProperty("smAskQuestionId", qid);
        r.addProperty("appuserId", uid);
        r.addProperty("fid", parent > 0 && st.replies.containsKey(parent) ? parent : 0);
        r.addProperty("toappuser", to);
        r.addProperty("replyTime", Store.now());
        r.addProperty("isAccept", 0);
        r.addProperty("czCount", 0);
        // the kind says what was replied to (1 a question, 2 an article or test), as 我的回复 reads it
        r.addProperty("kind", i(st.questions.get(qid), "kind") == 1 ? 1 : 2);
        return r;
    }

    private String checkReplyTarget(int uid, JsonObject q) {
        if (st.user(uid) == null) {
            return "请登录";
        }
        if (q == null) {
            return "内容不存在或已删除";
        }
        return null;
    }

    private void afterReply(JsonObject q, JsonObject r, int uid) {
        st.replies.put(i(r, "smAskReplyId"), r);
        int to = i(r, "toappuser") > 0 ? i(r, "toappuser") : i(q, "appuserId");
        if (to != uid && st.user(to) != null) {
            st.message(to, 3, "新的回复", s(st.user(uid), "userName") + "回复了您", i(q, "smAskQuestionId"));
        }
    }

    private String reply(Http.Req req) {
        int uid = req.uid("appuserId");
        JsonObject q = st.questions.get(req.num("smAskQuestionId", 0));
        String error = checkReplyTarget(uid, q);
        if (error != null) {
            return Http.fail(error);
        }
        String text = req.str("replyDes", "").trim();
        if (text.isEmpty() && req.str("imgUrl") == null) {
            return Http.fail("回复内容不能为空");
        }
        JsonObject r = newReply(uid, i(q, "smAskQuestionId"), req.num("parentsId", 0), req.num("toappuser", 0));
        r.addProperty("replyDes", text);
        r.addProperty("imgUrl", req.str("imgUrl", ""));
        afterReply(q, r, uid);
        return Http.ok("回复成功");
    }

    private String voiceReply(Http.Req req) {
        int uid = req.uid("uid");
        JsonObject q = st.questions.get(req.num("qid", 0));
        String error = checkReplyTarget(uid, q);
        if (error != null) {
            return Http.fail(error);
        }
        String voice = req.str("data");
        if (voice == null || voice.isEmpty()) {
            return Http.fail("语音上传失败");
        }
        // the decoded audio is kept and served under its path, as uploads are
        String path = "upload/voice/" + st.nextId() + ".amr";
        st.files.put(path, Base64.getMimeDecoder().decode(voice));
        JsonObject r = newReply(uid, i(q, "smAskQuestionId"), req.num("parentid", 0), req.num("touid", 0));
        r.addProperty("replyDes", "");
        r.addProperty("voiceUrl", path);
        r.addProperty("voiceLength", req.num("length", 0));
        afterReply(q, r, uid);
        return Http.ok("回复成功");
    }

    // ---------------------------------------------------------------- favourites, footprints

    /** askKind 1 questions, 2 articles, 3 tests. */
    private static boolean ofKind(JsonObject q, int askKind) {
        int k = i(q, "kind");
        switch (askKind) {
            case 1:
                return k == 1;
            case 2:
                return k == 2 || k == 3 || k == 4 || k == 13;
            case 3:
                return k == 10 || k == 11 || k == 12 || k == 15;
            default:
                return true;
        }
    }

    private String favourites(Http.Req req) {
        int uid = req.uid("appuserId");
        int askKind = req.num("askKind", 0);
        List<JsonObject> rows = new ArrayList<>();
        List<String> keys = new ArrayList<>(st.favourites);
        Collections.reverse(keys);
        for (String key : keys) {
            if (!key.startsWith(uid + ":")) {
                continue;
            }
            JsonObject q = st.questions.get(Integer.parseInt(key.substring(key.indexOf(':') + 1)));
            if (q != null && ofKind(q, askKind)) {
                rows.add(q);
            }
        }
        JsonArray out = views(Http.page(rows, req.num("page", 0), 0, 10), uid);
        for (JsonElement e : out) {
            JsonObject v = e.getAsJsonObject();
            v.addProperty("myFavoritesDate", st.favouriteTimes.get(uid + ":" + i(v, "smAskQuestionId")));
        }
        return Http.okPage(out);
    }

    private String addFavourite(Http.Req req) {
        int uid = req.uid("appuserId");
        int qid = req.num("smAskQuestionId", 0);
        if (st.user(uid) == null || !st.questions.containsKey(qid)) {
            return Http.fail("收藏失败");
        }
        boolean added = st.favourites.add(uid + ":" + qid);
        if (added) {
            st.favouriteTimes.put(uid + ":" + qid, System.currentTimeMillis());
        }
        return Http.ok(added ? "1" : "0");
    }

    private String delFavourite(Http.Req req) {
        int uid = req.uid("appuserId");
        boolean any = false;
        for (String id : req.str("qIds", "").split(",")) {
            any |= st.favourites.remove(uid + ":" + id.trim());
        }
        return Http.ok(any ? "1" : "0");
    }

    private String favouriteCount(Http.Req req) {
        int uid = req.uid("appuserId");
        int n = 0;
        for (String key : st.favourites) {
            if (key.startsWith(uid + ":")) {
                n++;
            }
        }
        return Http.ok(String.valueOf(n));
    }

    private String footprints(Http.Req req) {
        int uid = req.uid("uid");
        List<JsonObject> rows = new ArrayList<>();
        List<Integer> ids = st.footprints.get(uid);
        if (ids != null) {
            for (Integer id : ids) {
                if (st.questions.containsKey(id)) {
                    rows.add(st.questions.get(id));
                }
            }
        }
        return Http.ok(views(Http.page(rows, req.num("page", 0), 0, 10), uid));
    }

    // ---------------------------------------------------------------- feeds

    /** Questions filtered as the home feed asks: status, and the sort order. */
    private List<JsonObject> feed(Http.Req req) {
        int status = req.num("status", 0);
        final int sort = req.num("sorttype", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject q : byKinds(1)) {
            // status 1 asks for adopted questions (status 2), 2 for the others.
            if (status > 0 && (i(q, "status") == 2) != (status == 1)) {
                continue;
            }
            rows.add(q);
        }
        // sorttype 3: bounty high to low, 4: low to high, 5: most replies first; otherwise (1 最新发布
        // among them) newest first.
        if (sort == 3 || sort == 4) {
            Collections.sort(rows, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return (sort == 3 ? 1 : -1) * (i(b, "payPoint") - i(a, "payPoint"));
                }
            });
        } else if (sort == 5) {
            Collections.sort(rows, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return st.repliesOf(i(b, "smAskQuestionId")).size() - st.repliesOf(i(a, "smAskQuestionId")).size();
                }
            });
        }
        return rows;
    }

    /** The home feed's first page with its banners and ask types, each list as JSON text (bare body). */
    private String mainList(Http.Req req) {
        int uid = req.uid("appuserId");
        int size = Math.max(1, req.num("size", 10));
        JsonObject o = new JsonObject();
        o.addProperty("top", Http.json(st.misc.getAsJsonArray("homeBanners")));
        o.addProperty("list", Http.json(views(Http.page(feed(req), 1, 1, size), uid)));
        o.addProperty("questype", Http.json(st.misc.getAsJsonArray("askTypes")));
        return Http.json(o);
    }

    private String vipList(Http.Req req) {
        int uid = req.uid("appuserId");
        int size = Math.max(1, req.num("size", 10));
        return Http.okPage(views(Http.page(feed(req), req.num("page", 1), 1, size), uid));
    }

    // ---------------------------------------------------------------- search

    private static boolean hit(JsonObject o, String word, String... keys) {
        for (String k : keys) {
            if (s(o, k).contains(word)) {
                return true;
            }
        }
        return false;
    }

    /** A page of search hits as JSON text; "" when there are none, as the app reads an empty category. */
    private static String hits(JsonArray page) {
        return page.size() == 0 ? "" : Http.json(page);
    }

    /**
     * Searches users (key 1), masters (2), articles (3), self-tests (4) and bounty questions (5);
     * each value is the page as JSON text. kind 0 asks for all of them (raw body).
     */
    private String search(Http.Req req) {
        int uid = req.uid("appuserId");
        String word = req.str("search", "").trim();
        int kind = req.num("kind", 0);
        int page = req.num("page", 1);
        int size = Math.max(1, req.num("size", 10));
        JsonObject o = new JsonObject();
        if (word.isEmpty()) {
            return Http.json(o);
        }
        List<JsonObject> users = new ArrayList<>();
        List<JsonObject> masters = new ArrayList<>();
        for (JsonObject u : st.users.values()) {
            if (hit(u, word, "userName", "frameOfMind", "note")) {
                JsonObject v = st.view(u, uid);
                v.remove("masterappraiseList");
                users.add(v);
                if (i(u, "appraiseType") == 1) {
                    masters.add(Store.rankRow(u, i(v, "acceptCount")));
                }
            }
        }
        List<JsonObject> articles = new ArrayList<>();
        List<JsonObject> tests = new ArrayList<>();
        List<JsonObject> asks = new ArrayList<>();
        for (JsonObject q : byKinds(1, 2, 3, 4, 13, 10, 11, 12, 15)) {
            if (hit(q, word, "askTitle", "queDes", "typeName")) {
                (i(q, "kind") == 1 ? asks : ofKind(q, 3) ? tests : articles).add(q);
            }
        }
        if (kind == 0 || kind == 1) {
            o.addProperty("1", hits(Http.page(users, page, 1, size)));
        }
        if (kind == 0 || kind == 2) {
            o.addProperty("2", hits(Http.page(masters, page, 1, size)));
        }
        if (kind == 0 || kind == 3) {
            o.addProperty("3", hits(views(Http.page(articles, page, 1, size), uid)));
        }
        if (kind == 0 || kind == 4) {
            o.addProperty("4", hits(views(Http.page(tests, page, 1, size), uid)));
        }
        if (kind == 0 || kind == 5) {
            o.addProperty("5", hits(views(Http.page(asks, page, 1, size), uid)));
        }
        return Http.json(o);
    }

    // ---------------------------------------------------------------- exams and arenas

    /** The options chosen in an answer list, found by the option ids the answers carry. */
    private static List<JsonObject> chosen(JsonObject exam, String answerJson) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement answers;
        try {
            answers = JsonParser.parseString(answerJson);
        } catch (RuntimeException e) {
            return out;
        }
        if (!answers.isJsonArray()) {
            return out;
        }
        for (JsonElement a : answers.getAsJsonArray()) {
            if (!a.isJsonObject()) {
                continue;
            }
            for (Map.Entry<String, JsonElement> field : a.getAsJsonObject().entrySet()) {
                JsonObject option = option(exam, field.getValue());
                if (option != null) {
                    out.add(option);
                    break;
                }
            }
        }
        return out;
    }

    private static JsonObject option(JsonObject exam, JsonElement value) {
        if (!value.isJsonPrimitive() || !((JsonPrimitive) value).isNumber()) {
            return null;
        }
        int id = value.getAsInt();
        for (JsonElement t : exam.getAsJsonArray("examTopics")) {
            for (JsonElement o : t.getAsJsonObject().getAsJsonArray("examTopicOptions")) {
                if (i(o.getAsJsonObject(), "examtopicoptionid") == id) {
                    return o.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject examQuestion(int examId) {
        for (JsonObject q : st.questions.values()) {
            if (q.has("exam") && i(q.getAsJsonObject("exam"), "examid") == examId) {
                return q;
            }
        }
        return null;
    }

    /** The mental exam's verdict: the result named by the last answered option that names one. */
    private String examResult(Http.Req req) {
        JsonObject q = examQuestion(req.num("examId", 0));
        if (q == null) {
            return Http.fail("测试不存在");
        }
        JsonObject exam = q.getAsJsonObject("exam");
        String key = null;
        for (JsonObject option : chosen(exam, req.str("answer", "[]"))) {
            if (option.has("result")) {
                key = s(option, "result");
            }
        }
        if (key == null) {
            return Http.fail("请完成全部题目");
        }
        JsonObject result = new JsonObject();
        result.addProperty("content", s(exam.getAsJsonObject("results"), key));
        return Http.ok(result);
    }

    private JsonArray arenaView(JsonObject q, JsonArray results, int uid) {
        boolean ended = i(q, "status") != 1;
        boolean shared = st.shareRewards.contains("point:" + uid + ":" + i(q, "smAskQuestionId"));
        JsonArray out = new JsonArray();
        for (JsonElement e : results) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            row.addProperty("share", shared ? 1 : 0);
            if (!(shared && ended)) {
                row.addProperty("rightresult", "");
                row.remove("status");
            }
            out.add(row);
        }
        return out;
    }

    /** Grades an arena's answers once per user and keeps them; an ended one (往期回顾) is answered for its published answers. */
    private String commitArena(Http.Req req) {
        int uid = req.uid("uid");
        JsonObject q = st.questions.get(req.num("mid", 0));
        if (st.user(uid) == null) {
            return Http.fail("请登录");
        }
        if (q == null || i(q, "kind") != 14 || !q.has("exam")) {
            return Http.fail("擂台不存在");
        }
        if (!q.has("results")) {
            q.add("results", new JsonObject());
        }
        JsonObject all = q.getAsJsonObject("results");
        if (all.has(String.valueOf(uid))) {
            return Http.fail("您已经答过题了");
        }
        JsonObject exam = q.getAsJsonObject("exam");
        List<JsonObject> picks = chosen(exam, req.str("answer", "[]"));
        JsonArray rows = new JsonArray();
        for (JsonElement t : exam.getAsJsonArray("examTopics")) {
            JsonObject topic = t.getAsJsonObject();
            JsonObject pick = null;
            String right = "";
            for (JsonElement o : topic.getAsJsonArray("examTopicOptions")) {
                JsonObject option = o.getAsJsonObject();
                if (i(option, "right") == 1) {
                    right = s(option, "content");
                }
                if (picks.contains(option)) {
                    pick = option;
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("title", s(topic, "content"));
            row.addProperty("result", pick == null ? "未作答" : s(pick, "content"));
            row.addProperty("rightresult", right);
            row.addProperty("status", pick != null && i(pick, "right") == 1 ? 1 : 0);
            rows.add(row);
        }
        all.add(String.valueOf(uid), rows);
        return Http.ok(arenaView(q, rows, uid));
    }

    // ---------------------------------------------------------------- readings

    /** Fortune article by kind (7 daily, 8 by fortune type and period). */
    private String fortune(Http.Req req) {
        int uid = req.uid("appuserId");
        int kind = req.num("kind", 7);
        int timeType = req.num("fortuneTimeType", 0);
        int type = req.num("fortuneType", 0);
        for (JsonObject q : st.questions.values()) {
            if (i(q, "kind") == 4 && i(q, "fortuneKind") == kind
                    && (kind == 7 || (i(q, "fortuneTimeType") == timeType && i(q, "fortuneType") == type))) {
                st.footprint(uid, i(q, "smAskQuestionId"));
                JsonObject v = st.questionView(q, uid, true);
                return Http.ok(v);
            }
        }
        return Http.fail("暂无该运势");
    }

    /** A question put to one person (kind as sent); answers the new id. */
    private String addQuestion(Http.Req req) {
        int uid = req.uid("appuserId");
        int to = req.num("touser", 0);
        if (st.user(uid) == null || st.user(to) == null) {
            return Http.fail("提问失败");
        }
        int id = st.nextId();
        JsonObject q = new JsonObject();
        q.addProperty("smAskQuestionId", id);
        q.addProperty("kind", req.num("kind", 1));
        q.addProperty("appuserId", uid);
        q.addProperty("askTitle", "向" + s(st.user(to), "userName") + "提问");
        q.addProperty("queDes", req.str("QuestionDes", ""));
        q.addProperty("photoUrl", req.str("photoUrl", ""));
        q.addProperty("photoUrls", req.str("photoUrls", ""));
        q.addProperty("joinUsers", String.valueOf(to));
        q.addProperty("askTime", Store.now());
        q.addProperty("status", 1);
        q.addProperty("payPoint", 0);
        st.questions.put(id, q);
        st.message(to, 3, "新的提问", s(st.user(uid), "userName") + "向您提问", id);
        return Http.ok(String.valueOf(id));
    }

    /** Fortune-column headlines, newest first (ZixunToutiaoJson rows). */
    private String headlines(Http.Req req) {
        JsonArray out = new JsonArray();
        for (JsonElement e : Http.page(byKinds(2, 3, 4, 13), req.num("page", 0), 0, 10)) {
            JsonObject q = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("id", i(q, "smAskQuestionId"));
            row.addProperty("smAskQuestionId", i(q, "smAskQuestionId"));
            row.addProperty("title", s(q, "askTitle"));
            row.addProperty("imgurl", s(q, "photoUrl"));
            row.addProperty("kind", i(q, "kind"));
            row.addProperty("lookCount", i(q, "lookCount"));
            row.addProperty("createtime", s(q, "askTime"));
            out.add(row);
        }
        return Http.ok(out);
    }

    /** The bounty amounts one may choose (raw list of AmountDescription). */
    private String rewardAmounts(Http.Req req) {
        return Http.json(st.misc.getAsJsonArray("rewardAmounts"));
    }
}
