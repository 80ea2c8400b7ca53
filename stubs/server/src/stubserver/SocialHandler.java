/* Stand-in for the app's server (stubs/server): the social feed, follows and fans, and the
 * platform messages. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static stubserver.Store.i;
import static stubserver.Store.s;

/** dynamics/*, and_clt_books.html, fans/page, appuser/message.html, appuser/dmsg|updatemsg|updatallmsg. */
final class SocialHandler extends Handler {

    SocialHandler(Store store, Map<String, SmServer.Route> r) {
        super(store, r);
        on("dynamics/main", this::socialMain);
        on("dynamics/list", this::socialList);
        on("dynamics/getbyid", this::socialDetail);
        on("dynamics/replylist", this::socialReplies);
        on("dynamics/wordlist", req -> Http.ok(st.misc.getAsJsonArray("topics")));
        on("dynamics/worddetail", this::topicDetail);
        on("dynamics/like", this::like);
        on("dynamics/adddynamics", this::addPost);
        on("dynamics/reply", this::replyPost);
        on("and_clt_books.html", "friends", this::friends);
        on("and_clt_books.html", "getJoinMe", this::fans);
        on("and_clt_books.html", "makeFriend", this::follow);
        on("and_clt_books.html", "delFriend", this::unfollow);
        on("fans/page", this::fansPage);
        on("appuser/message.html", this::messages);
        on("appuser/dmsg", this::deleteMessage);
        on("appuser/updatemsg", this::readMessage);
        on("appuser/updatallmsg", this::readAllMessages);
    }

    // ---------------------------------------------------------------- social feed

    private List<JsonObject> postsOf(int uid) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : st.posts.values()) {
            if (uid <= 0 || i(p, "uid") == uid) {
                rows.add(p);
            }
        }
        Collections.reverse(rows);
        return rows;
    }

    private JsonObject postView(JsonObject p, int viewer) {
        JsonObject v = p.deepCopy();
        JsonObject author = st.user(i(p, "uid"));
        if (author != null) {
            v.addProperty("username", s(author, "userName"));
            v.addProperty("userheadurl", s(author, "userHeadUrl"));
        }
        int id = i(p, "id");
        int likes = 0;
        for (String key : st.postLikes) {
            if (key.endsWith(":" + id)) {
                likes++;
            }
        }
        v.addProperty("likecount", i(p, "likecount") + likes);
        v.addProperty("islike", st.postLikes.contains(viewer + ":" + id) ? 1 : 0);
        int replies = 0;
        for (JsonObject r : st.postReplies) {
            if (i(r, "did") == id) {
                replies++;
            }
        }
        v.addProperty("replycount", replies);
        return v;
    }

    private JsonArray page(List<JsonObject> rows, int page, int viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject p : Http.list(Http.page(rows, page, 0, 10))) {
            out.add(postView(st.posts.get(i(p, "id")), viewer));
        }
        return out;
    }

    private String socialMain(Http.Req req) {
        JsonObject o = new JsonObject();
        o.add("date", page(postsOf(0), req.num("page", 0), req.uid("uid")));
        o.add("top", st.misc.getAsJsonArray("topics"));
        return Http.ok(o);
    }

    /** With a uid the user's own posts, else everyone's. */
    private String socialList(Http.Req req) {
        return Http.ok(page(postsOf(req.num("uid", 0)), req.num("page", 0), req.uid("uid")));
    }

    private String socialDetail(Http.Req req) {
        JsonObject p = st.posts.get(req.num("did", 0));
        return p == null ? Http.fail("动态不存在或已删除") : Http.ok(postView(p, req.uid()));
    }

    private String socialReplies(Http.Req req) {
        int did = req.num("did", 0);
        JsonObject p = st.posts.get(did);
        if (p == null) {
            return Http.fail("动态不存在或已删除");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : st.postReplies) {
            if (i(r, "did") == did) {
                JsonObject v = r.deepCopy();
                JsonObject from = st.user(i(r, "fid"));
                JsonObject to = st.user(i(r, "tid"));
                v.addProperty("fusername", from == null ? "" : s(from, "userName"));
                v.addProperty("fuserheadurl", from == null ? "" : s(from, "userHeadUrl"));
                v.addProperty("tusername", to == null ? "" : s(to, "userName"));
                rows.add(v);
            }
        }
        JsonObject o = new JsonObject();
        o.add("social", postView(p, req.num("uid", 0)));
        o.add("replys", Http.page(rows, req.num("page", 0), 0, 20));
        return Http.ok(o);
    }

    private String topicDetail(Http.Req req) {
        String title = req.str("title", "");
        JsonObject topic = null;
        for (JsonObject t : Http.list(st.misc.getAsJsonArray("topics"))) {
            if (title.equals(s(t, "title"))) {
                topic = t;
            }
        }
        if (topic == null) {
            return Http.fail("话题不存在");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : postsOf(0)) {
            if (title.equals(s(p, "tag"))) {
                rows.add(p);
            }
        }
        JsonObject o = topic.deepCopy();
        o.add("list", page(rows, req.num("page", 0), req.uid()));
        return Http.ok(o);
    }

    private String like(Http.Req req) {
        int uid = req.uid("uid");
        if (st.user(uid) == null) {
            return Http.fail("请登录");
        }
        int did = req.num("did", -1);
        int parent = req.num("parentid", -1);
        if (did > -1) {
            if (!st.posts.containsKey(did)) {
                return Http.fail("动态不存在或已删除");
            }
            return st.postLikes.add(uid + ":" + did) ? Http.ok("点赞成功") : Http.fail("您已经赞过了");
        }
        if (parent > -1) {
            for (JsonObject r : st.postReplies) {
                if (i(r, "id") == parent) {
                    if (!st.postLikes.add(uid + ":r" + parent)) {
                        return Http.fail("您已经赞过了");
                    }
                    r.addProperty("likecount", i(r, "likecount") + 1);
                    return Http.ok("点赞成功");
                }
            }
        }
        return Http.fail("点赞失败");
    }

    private String addPost(Http.Req req) {
        int uid = req.uid("uid");
        String content = req.str("content", "").trim();
        if (st.user(uid) == null) {
            return Http.fail("请登录");
        }
        if (content.isEmpty() && req.str("photos") == null && req.str("vurl") == null) {
            return Http.fail("发布内容不能为空");
        }
        JsonObject p = new JsonObject();
        int id = st.nextId();
        p.addProperty("id", id);
        p.addProperty("uid", uid);
        p.addProperty("content", content);
        // The pictures come Base64, joined with "#"; each is kept as an upload is and the post
        // holds their paths, joined the same way.
        StringBuilder photos = new StringBuilder();
        for (String picture : req.str("photos", "").split("#")) {
            if (!picture.isEmpty()) {
                String path = "upload/social/" + st.nextId() + ".jpg";
                st.files.put(path, Base64.getDecoder().decode(picture));
                photos.append(photos.length() > 0 ? "#" : "").append(path);
            }
        }
        p.addProperty("photourls", photos.toString());
        p.addProperty("videourl", req.str("vurl", ""));
        p.addProperty("vlength", req.num("vlength", 0));
        p.addProperty("tag", req.str("tag", ""));
        p.addProperty("createtime", Store.now());
        p.addProperty("likecount", 0);
        p.addProperty("sharecount", 0);
        st.posts.put(id, p);
        return Http.ok("发布成功");
    }

    private String replyPost(Http.Req req) {
        int from = req.num("fid", 0);
        int did = req.num("did", 0);
        String content = req.str("content", "").trim();
        if (st.user(from) == null) {
            return Http.fail("请登录");
        }
        JsonObject p = st.posts.get(did);
        if (p == null) {
            return Http.fail("动态不存在或已删除");
        }
        if (content.isEmpty()) {
            return Http.fail("评论内容不能为空");
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", st.nextId());
        r.addProperty("did", did);
        r.addProperty("fid", from);
        // A plain comment names no one (the app sends no tid); the post's author hears of it.
        r.addProperty("tid", req.num("tid", 0));
        r.addProperty("parentid", req.num("parentid", 0));
        r.addProperty("content", content);
        r.addProperty("likecount", 0);
        r.addProperty("createtime", Store.now());
        st.postReplies.add(r);
        int to = i(r, "tid") > 0 ? i(r, "tid") : i(p, "uid");
        if (to != from && st.user(to) != null) {
            st.message(to, 15, "新的评论", s(st.user(from), "userName") + "评论了您的动态", did);
        }
        return Http.ok("评论成功");
    }

    // ---------------------------------------------------------------- follows

    private JsonObject friendView(JsonObject u, int viewer) {
        JsonObject v = st.view(u, viewer);
        v.remove("masterappraiseList");
        v.addProperty("joinType", st.relation(viewer, i(u, "userId")));
        v.addProperty("status", 1);
        return v;
    }

    private String friends(Http.Req req) {
        int uid = req.uid("fuid");
        JsonArray arr = new JsonArray();
        for (Integer id : st.following(uid)) {
            if (st.user(id) != null) {
                arr.add(friendView(st.user(id), uid));
            }
        }
        return Http.ok(arr);
    }

    private String fans(Http.Req req) {
        int uid = req.uid("fuid");
        List<JsonObject> rows = new ArrayList<>();
        for (Integer id : st.fans(uid)) {
            if (st.user(id) != null) {
                JsonObject v = friendView(st.user(id), uid);
                v.addProperty("joinType", 1); // joined this user: the rows the @-pickers keep as fans
                rows.add(v);
            }
        }
        return Http.ok(Http.page(rows, req.num("pageId", 0), 0, 20));
    }

    private String follow(Http.Req req) {
        int uid = req.uid("uid");
        int other = req.num("aid", 0);
        if (st.user(uid) == null || st.user(other) == null || uid == other) {
            return Http.ok("0");
        }
        if (st.following(uid).add(other)) {
            // a notice (kind 10), which the message centre opens at its page: here the user's fans
            st.message(other, 10, "新的粉丝", s(st.user(uid), "userName") + "关注了您", uid)
                    .addProperty("contenturl", st.base + "fans/page?uid=" + other);
        }
        return Http.ok("1");
    }

    /** The user's fans as a page, which a new fan's notice opens in the app's web view. */
    private String fansPage(Http.Req req) {
        StringBuilder fans = new StringBuilder();
        for (Integer id : st.fans(req.uid("uid"))) {
            if (st.user(id) != null) {
                fans.append("<p>").append(s(st.user(id), "userName")).append("</p>");
            }
        }
        return Http.htmlPage("我的粉丝", fans.toString());
    }

    private String unfollow(Http.Req req) {
        int uid = req.uid("appuserId");
        int other = req.num("userId", 0);
        return Http.ok(st.following(uid).remove(other) ? "1" : "0");
    }

    // ---------------------------------------------------------------- messages

    private List<JsonObject> messagesOf(int uid) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : st.messages) {
            if (i(m, "uid") == uid) {
                rows.add(m);
            }
        }
        return rows;
    }

    private String messages(Http.Req req) {
        return Http.ok(Http.page(messagesOf(req.uid("userid")), req.num("pageid", 0), 0, 20));
    }

    private String deleteMessage(Http.Req req) {
        int uid = req.uid("userid");
        int mid = req.num("mid", 0);
        for (Iterator<JsonObject> it = st.messages.iterator(); it.hasNext(); ) {
            JsonObject m = it.next();
            if (i(m, "uid") == uid && i(m, "id") == mid) {
                it.remove();
                return Http.ok("删除成功");
            }
        }
        return Http.fail("消息不存在");
    }

    private String readMessage(Http.Req req) {
        int uid = req.uid("userid");
        int mid = req.num("mid", 0);
        for (JsonObject m : st.messages) {
            if (i(m, "uid") == uid && i(m, "id") == mid) {
                m.addProperty("status", 1);
                return Http.ok("已读");
            }
        }
        return Http.fail("消息不存在");
    }

    /** Marks all read and answers the first page as it now stands. */
    private String readAllMessages(Http.Req req) {
        int uid = req.uid("userid");
        for (JsonObject m : messagesOf(uid)) {
            m.addProperty("status", 1);
        }
        return Http.ok(Http.page(messagesOf(uid), 0, 0, 20));
    }
}
