/* Stand-in for the app's server (stubs/server): booking masters (qince) — service types, orders
 * paid with gold, order lists and details, reviews, upgrades and the chat gate. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stubserver.Store.i;
import static stubserver.Store.s;

/**
 * masterques/*, appuser/mastertype. Order status, as the app reads it: 0 unpaid, 1 paid and in
 * consultation, 2 finished. isassess: 1 still to review, 0 reviewed or closed (a trial closed by
 * its upgrade, whose chat the app closes as it does a reviewed one). A cancelled order is deleted.
 */
final class MasterHandler extends Handler {

    MasterHandler(Store store, Map<String, SmServer.Route> r) {
        super(store, r);
        on("appuser/mastertype", this::masterTypes);
        on("masterques/ischat", this::isChat);
        on("masterques/needchat", this::needChat);
        on("masterques/insert", this::insert);
        on("masterques/update", this::pay);
        on("masterques/mqtype", req -> Http.ok(st.misc.getAsJsonObject("orderTabs")
                .getAsJsonArray(req.num("type", 0) == 1 ? "1" : "0")));
        on("masterques/datatype", this::orders);
        on("masterques/detail", this::detail);
        on("masterques/addmasterappr", this::review);
        on("masterques/delete", this::cancel);
        on("masterques/upservice", this::upgrade);
    }

    private JsonArray services(JsonObject master) {
        JsonElement e = master == null ? null : master.get("smMasterTypeList");
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private JsonObject service(JsonObject master, int stid) {
        for (JsonObject t : Http.list(services(master))) {
            if (i(t, "stid") == stid) {
                return t;
            }
        }
        return null;
    }

    private String masterTypes(Http.Req req) {
        JsonObject master = st.user(req.num("uid", 0));
        if (master == null || i(master, "appraiseType") != 1) {
            return Http.fail("该用户不是大师");
        }
        return Http.ok(services(master));
    }

    /** Code 1 while the user has a paid consultation open with the master. */
    private String isChat(Http.Req req) {
        int uid = req.uid("uid");
        int master = req.num("muid", 0);
        return st.chatting(uid, master) ? Http.ok("咨询进行中") : Http.fail("请先预约大师");
    }

    /** Code 1 when the user has orders, or is a master, so the chat service is needed. */
    private String needChat(Http.Req req) {
        int uid = req.uid("uid");
        JsonObject u = st.user(uid);
        if (u == null) {
            return Http.fail("请登录");
        }
        boolean need = i(u, "appraiseType") == 1;
        for (JsonObject o : st.orders.values()) {
            need |= i(o, "userid") == uid && i(o, "status") >= 1;
        }
        return need ? Http.ok("1") : Http.fail("0");
    }

    private JsonObject byOrderId(String orderId) {
        for (JsonObject o : st.orders.values()) {
            if (s(o, "orderid").equals(orderId)) {
                return o;
            }
        }
        return null;
    }

    /**
     * A new unpaid order; the price is the master's price for the service. Answers the order id,
     * which is also its number (orderid): the app passes the one form as oid, mid and ordernum.
     */
    private String insert(Http.Req req) {
        JsonObject sent;
        try {
            sent = JsonParser.parseString(req.str("content", "{}")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Http.fail("订单数据错误");
        }
        int uid = i(sent, "userid");
        int masterId = i(sent, "mUserid");
        JsonObject master = st.user(masterId);
        JsonObject type = service(master, i(sent, "stid"));
        if (st.user(uid) == null) {
            return Http.fail("请登录");
        }
        if (type == null) {
            return Http.fail("请选择大师的服务");
        }
        if (s(sent, "content").trim().length() < 2) {
            return Http.fail("请填写咨询内容");
        }
        int id = st.nextId();
        JsonObject o = sent.deepCopy();
        o.addProperty("id", id);
        o.addProperty("orderid", String.valueOf(id));
        o.addProperty("userid", uid);
        o.addProperty("masteruid", masterId);
        o.addProperty("mastername", s(master, "userName"));
        o.addProperty("masterheadurl", s(master, "userHeadUrl"));
        o.addProperty("stid", i(type, "stid"));
        o.addProperty("typename", s(type, "title"));
        o.addProperty("typeimg", s(type, "bigimg"));
        o.addProperty("bgcolor", s(type, "bgcolor"));
        o.addProperty("price", i(type, "price"));
        o.addProperty("status", 0);
        o.addProperty("isassess", 1);
        o.addProperty("askusername", s(st.user(uid), "userName"));
        o.addProperty("createtime", Store.now());
        st.orders.put(id, o);
        return Http.ok(String.valueOf(id));
    }

    /** Pays an unpaid order with gold, which goes to the master. */
    private String pay(Http.Req req) {
        int uid = req.uid("uid");
        JsonObject o = byOrderId(req.str("oid", ""));
        if (o == null || i(o, "userid") != uid) {
            return Http.fail("订单不存在");
        }
        if (req.num("status", 1) != 1) {
            return Http.fail("订单状态无效");
        }
        if (i(o, "status") != 0) {
            return Http.fail("订单已支付");
        }
        int price = i(o, "price");
        if (!st.transfer(uid, i(o, "masteruid"), price, "大师咨询：" + s(o, "typename"))) {
            return Http.fail("金币不足，请先充值");
        }
        o.addProperty("status", 1);
        o.addProperty("paytime", Store.now());
        JsonObject type = service(st.user(i(o, "masteruid")), i(o, "stid"));
        if (type != null) {
            type.addProperty("count", i(type, "count") + 1);
        }
        // an order notice (kind 11), which the message centre opens at the order
        st.message(i(o, "masteruid"), 11, "新的订单", s(o, "askusername") + "预约了您的" + s(o, "typename"), i(o, "id"));
        return Http.ok("支付成功#已为您预约" + s(o, "mastername") + "的" + s(o, "typename") + "，花费" + price
                + "金币，请在聊天中与大师沟通");
    }

    /** The user's (type 0) or the master's (type 1) orders, filtered by the tab's status (-1 all). */
    private String orders(Http.Req req) {
        int uid = req.uid("uid");
        int type = req.num("type", 0);
        int status = req.num("status", -1);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : st.orders.values()) {
            boolean mine = type == 1 ? i(o, "masteruid") == uid : i(o, "userid") == uid;
            if (mine && (status < 0 || i(o, "status") == status)) {
                // The list's rows read createtime as a Date, which Gson parses in ISO 8601 form.
                JsonObject row = o.deepCopy();
                row.addProperty("createtime", s(o, "createtime").replace(' ', 'T')
                        + new java.text.SimpleDateFormat("XXX").format(new java.util.Date()));
                rows.add(row);
            }
        }
        Collections.reverse(rows);
        return Http.okPage(Http.page(rows, req.num("page", 0), 0, 10));
    }

    private String detail(Http.Req req) {
        int uid = req.uid("uid");
        JsonObject o = st.orders.get(req.num("mid", 0));
        if (o == null || (i(o, "userid") != uid && i(o, "masteruid") != uid)) {
            return Http.fail("订单不存在");
        }
        JsonObject v = o.deepCopy();
        JsonObject master = st.user(i(o, "masteruid"));
        JsonObject user = st.user(i(o, "userid"));
        v.addProperty("uid", i(o, "userid"));
        v.addProperty("masteruid", i(o, "masteruid"));
        v.addProperty("masterhead", s(master, "userHeadUrl"));
        v.addProperty("mastertype", s(o, "typename"));
        v.addProperty("userheadurl", s(user, "userHeadUrl"));
        v.addProperty("orderstatus", new String[]{"待支付", "咨询中", "已完成"}[i(o, "status")]);
        v.addProperty("ordergold", i(o, "price"));
        v.addProperty("sex", i(o, "sex") == 1 ? "男" : "女");
        v.addProperty("addr", s(o, "incunabulum"));
        v.addProperty("quesphotos", s(o, "photos"));
        return Http.ok(v);
    }

    /** The user's review closes a paid order; the master's rating counts it. */
    private String review(Http.Req req) {
        int uid = req.uid("uid");
        JsonObject o = st.orders.get(req.num("mid", 0));
        if (o == null || i(o, "userid") != uid) {
            return Http.fail("订单不存在");
        }
        if (i(o, "status") != 1 && i(o, "status") != 2) {
            return Http.fail("该订单不能评价");
        }
        String content = req.str("content", "").trim();
        if (content.length() < 5) {
            return Http.fail("评价内容不能少于5个字");
        }
        float jl = parse(req.str("jllv")), zq = parse(req.str("zqlv")), hy = parse(req.str("hylv"));
        o.addProperty("jllv", jl);
        o.addProperty("zqlv", zq);
        o.addProperty("hylv", hy);
        o.addProperty("macontent", content);
        o.addProperty("reviewphotos", req.str("photos", ""));
        o.addProperty("status", 2);
        o.addProperty("isassess", 0);
        JsonObject a = new JsonObject();
        a.addProperty("id", st.nextId());
        a.addProperty("ma_level", Math.max(1, Math.min(5, Math.round((jl + zq + hy) / 3))));
        a.addProperty("ma_content", content);
        a.addProperty("master_UserId", i(o, "masteruid"));
        a.addProperty("smAskQuestionId", 0);
        a.addProperty("reply_id", 0);
        a.addProperty("reply_userId", uid);
        a.addProperty("isDefault", 0);
        a.addProperty("appuserId", uid);
        a.addProperty("userName", s(st.user(uid), "userName"));
        a.addProperty("stname", s(o, "typename"));
        a.addProperty("createtime", Store.now());
        st.appraisals.add(0, a);
        return Http.ok("评价成功，订单已完成");
    }

    private static float parse(String v) {
        try {
            return Math.max(0, Math.min(5, Float.parseFloat(v)));
        } catch (RuntimeException e) {
            return 5;
        }
    }

    /** Only an unpaid order can be cancelled; it is deleted, as the app's list removes it. */
    private String cancel(Http.Req req) {
        int uid = req.uid("uid");
        JsonObject o = st.orders.get(req.num("mid", 0));
        if (o == null || i(o, "userid") != uid) {
            return Http.fail("订单不存在");
        }
        if (i(o, "status") != 0) {
            return Http.fail("已支付的订单不能取消");
        }
        st.orders.remove(i(o, "id"));
        return Http.ok("订单已取消");
    }

    /** Upgrades a trial consultation to the master's full service, paying the difference in gold. */
    private String upgrade(Http.Req req) {
        int uid = req.uid("uid");
        JsonObject o = byOrderId(req.str("ordernum", ""));
        if (o == null || i(o, "userid") != uid || i(o, "status") != 1) {
            return Http.fail("订单不存在");
        }
        JsonObject master = st.user(i(o, "masteruid"));
        JsonObject full = null;
        for (JsonObject t : Http.list(services(master))) {
            if (i(t, "trial") != 1 && (full == null || i(t, "price") > i(full, "price"))) {
                full = t;
            }
        }
        if (full == null || i(full, "price") <= i(o, "price")) {
            return Http.fail("没有可升级的服务");
        }
        int diff = i(full, "price") - i(o, "price");
        if (!st.transfer(uid, i(o, "masteruid"), diff, "升级服务：" + s(full, "title"))) {
            return Http.fail("金币不足，请先充值");
        }
        o.addProperty("status", 2);
        o.addProperty("isassess", 0);
        int id = st.nextId();
        JsonObject n = o.deepCopy();
        n.addProperty("id", id);
        n.addProperty("orderid", String.valueOf(id));
        n.addProperty("stid", i(full, "stid"));
        n.addProperty("typename", s(full, "title"));
        n.addProperty("typeimg", s(full, "bigimg"));
        n.addProperty("price", i(full, "price"));
        n.addProperty("status", 1);
        n.addProperty("isassess", 1);
        n.addProperty("createtime", Store.now());
        st.orders.put(id, n);
        return Http.ok(String.valueOf(id));
    }
}
