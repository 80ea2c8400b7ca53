/* Stand-in for the app's server (stubs/server): uploads, gold packages and payment orders (which
 * never complete here), cash-out accounts, the default values, error logs and the points page. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import static stubserver.Store.i;
import static stubserver.Store.s;

/**
 * and_clt_upload.html, common/goldlist.html, the payment paths, iapppay/*, and_clt_cashorder.html,
 * and_clt_syspar.html, error/uploadlog, point/url. No payment is ever completed: order paths
 * answer an unpaid order or fail, and nothing here credits gold.
 */
final class MiscHandler extends Handler {

    /**
     * The Alipay signing key the app's order answer carries: an RSA key made on this machine when
     * the server first starts (PKCS#8, Base64), no one else's. Alipay's stand-in never pays.
     */
    private static String alipayKey;

    MiscHandler(Store store, Map<String, SmServer.Route> r) {
        super(store, r);
        on("and_clt_upload.html", "androidUploadFile", this::upload);
        on("common/goldlist.html", this::goldList);
        on("and_clt_zfbPay.html", req -> order(req, "alipay"));
        on("and_clt_weiXinPay.html", req -> order(req, "iapppay"));
        on("iapppay/gettransid.html", req -> order(req, "iapppay"));
        on("newwxpay/wx", req -> order(req, "weixin"));
        on("bzsmpay/getweixin.html", req -> Http.fail("微信支付暂不可用，请选择其他支付方式"));
        on("iapppay/addgold", req -> Http.fail("充值未完成，金币未到账"));
        on("iapppay/addvipgold", req -> Http.fail("未开通会员，无法领取会员金币"));
        on("smSelf/getOrder", this::myOrders);
        on("and_clt_cashorder.html", this::cash);
        on("and_clt_syspar.html", this::defaults);
        on("error/uploadlog", this::errorLog);
        on("point/url", this::pointsPage);
    }

    // ---------------------------------------------------------------- uploads

    /** Keeps the uploaded bytes (raw body or the first multipart file) and answers their path. */
    private String upload(Http.Req req) {
        String category = req.str("uploadCategory", "smfiles").replaceAll("[^A-Za-z0-9_]", "");
        String name = req.str("fileName", "cli_a_" + st.nextId()).replaceAll("[^A-Za-z0-9_.]", "");
        // A multipart body gives its file part; a body sent raw (some uploaders declare multipart
        // but write the bytes alone) is kept as it is.
        byte[] data = req.contentType.startsWith("multipart/") ? multipartFile(req) : null;
        if (data == null) {
            data = req.body;
        }
        if (data == null || data.length == 0) {
            return "0";
        }
        String path = "upload/" + category + "/" + st.nextId() + "_" + name;
        st.files.put(path, data);
        return path;
    }

    private static byte[] multipartFile(Http.Req req) {
        int b = req.contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = req.contentType.substring(b + 9).replace("\"", "").trim();
        byte[] body = req.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0) {
                return null;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd);
            if (next < 0) {
                return null;
            }
            if (headers.contains("filename=")) {
                return Arrays.copyOfRange(body, headerEnd + 4, next);
            }
            start = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int n = Math.max(0, from); n <= data.length - pattern.length; n++) {
            for (int k = 0; k < pattern.length; k++) {
                if (data[n + k] != pattern[k]) {
                    continue outer;
                }
            }
            return n;
        }
        return -1;
    }

    // ---------------------------------------------------------------- gold packages and payment

    private String goldList(Http.Req req) {
        if (st.user(req.uid("appuserId")) == null) {
            return Http.fail("请登录");
        }
        return Http.ok(st.misc.getAsJsonObject("goldPackages"));
    }

    /** Records the order the app asks for and answers it unpaid; the payment itself never completes. */
    private String order(Http.Req req, String channel) {
        int uid = req.uid("appuserId");
        int money = req.num("money", 0);
        int gold = req.num("gold", 0);
        if (st.user(uid) == null) {
            return Http.fail("请登录");
        }
        if (money <= 0 || gold < 0) {
            return "0";
        }
        String tradeNo = "SM" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + st.nextId();
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("out_trade_no", tradeNo);
        o.addProperty("channel", channel);
        o.addProperty("money", money);
        o.addProperty("gold", gold);
        o.addProperty("freegold", req.num("freegold", 0));
        o.addProperty("buqiandate", req.str("buqiandate", ""));
        o.addProperty("paytestid", req.num("paytestid", 0));
        o.addProperty("status", 0);
        o.addProperty("createtime", Store.now());
        st.payOrders.add(o);
        JsonObject answer = new JsonObject();
        answer.addProperty("out_trade_no", tradeNo);
        answer.addProperty("body", gold + "金币");
        answer.addProperty("status", 0);
        if ("alipay".equals(channel)) {
            // The notify address and seller stay blank in this stub, while an Alipay app payment
            // request carries the merchant's own values for them, signed with the key that
            // merchant registered with Alipay.
            answer.addProperty("notify_url", "");
            answer.addProperty("seller_email", "");
            answer.addProperty("private_key", alipayKey());
        } else if ("weixin".equals(channel)) {
            // appid, partnerid, prepayid and sign stay blank in this stub, while a WeChat Pay app
            // request needs each of them filled from the merchant account and from a prepay order
            // placed with WeChat Pay, so this answer cannot open a real payment.
            answer.addProperty("appid", "");
            answer.addProperty("partnerid", "");
            answer.addProperty("prepayid", "");
            answer.addProperty("package_sm", "Sign=WXPay");
            answer.addProperty("noncestr", tradeNo);
            answer.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            answer.addProperty("sign", "");
        } else {
            answer.addProperty("transid", tradeNo);
        }
        return Http.ok(answer);
    }

    private static synchronized String alipayKey() {
        if (alipayKey == null) {
            try {
                java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                alipayKey = java.util.Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return alipayKey;
    }

    /** The user's payment orders, all unpaid (raw list). */
    private String myOrders(Http.Req req) {
        int uid = req.uid();
        JsonArray out = new JsonArray();
        for (JsonObject o : st.payOrders) {
            if (i(o, "uid") == uid) {
                out.add(o.deepCopy());
            }
        }
        return Http.json(out);
    }

    // ---------------------------------------------------------------- cash-out

    private String cash(Http.Req req) {
        int uid = req.uid("appuserId");
        if (st.user(uid) == null) {
            return Http.fail("请登录");
        }
        switch (req.action()) {
            case "getBankType":
                return Http.json(st.misc.getAsJsonArray("bankTypes"));
            case "getCashAccount": {
                JsonArray out = new JsonArray();
                for (JsonObject a : st.cashAccounts.values()) {
                    if (i(a, "appuserId") == uid && i(a, "deleted") == 0) {
                        out.add(a.deepCopy());
                    }
                }
                return Http.json(out);
            }
            case "addCashAccount":
                return saveAccount(req, uid, null);
            case "updateCashAccount": {
                JsonObject a = st.cashAccounts.get(req.num("cashaccountId", 0));
                return a == null || i(a, "appuserId") != uid ? Http.ok("0") : saveAccount(req, uid, a);
            }
            case "deleteCashAccount": {
                JsonObject a = st.cashAccounts.get(req.num("cashaccountId", 0));
                if (a == null || i(a, "appuserId") != uid) {
                    return Http.ok("0");
                }
                a.addProperty("deleted", 1);
                return Http.ok("1");
            }
            case "insertCashOrder":
                return cashOrder(req, uid);
            case "getCashRecords": {
                JsonArray out = new JsonArray();
                for (JsonObject row : st.goldLog) {
                    if (i(row, "uid") == uid && s(row, "msg").startsWith("提现")) {
                        out.add(row.deepCopy());
                    }
                }
                return Http.json(out);
            }
            case "getCashSumMonth": {
                String month = new SimpleDateFormat("yyyy-MM").format(new Date());
                int sum = 0;
                for (JsonObject row : st.goldLog) {
                    if (i(row, "uid") == uid && s(row, "msg").startsWith("提现") && s(row, "dates").startsWith(month)) {
                        sum -= i(row, "gold");
                    }
                }
                return Http.ok(String.valueOf(sum));
            }
            default:
                return Http.fail("未知操作");
        }
    }

    private String saveAccount(Http.Req req, int uid, JsonObject existing) {
        String number = req.str("banknumber", "").trim();
        String name = req.str("name", "").trim();
        if (number.isEmpty() || name.isEmpty()) {
            return Http.ok("0");
        }
        JsonObject a = existing == null ? new JsonObject() : existing;
        if (existing == null) {
            int id = st.nextId();
            a.addProperty("cashaccountId", id);
            a.addProperty("appuserId", uid);
            a.addProperty("deleted", 0);
            st.cashAccounts.put(id, a);
        }
        int bank = req.num("banktypeId", 0);
        int type = req.num("accounttypeId", 1);
        a.addProperty("accountType", type);
        a.addProperty("accountTypeName", type == 2 ? "支付宝" : type == 3 ? "微信" : "银行卡");
        a.addProperty("bankType", bank);
        String bankName = "";
        for (JsonObject b : Http.list(st.misc.getAsJsonArray("bankTypes"))) {
            if (i(b, "banktypeId") == bank) {
                bankName = s(b, "bankname");
            }
        }
        // a bank only for a bank card (type 1); an Alipay or WeChat account names no bank
        a.addProperty("bankTypeName", type == 1 ? bankName : "");
        a.addProperty("banknumber", number);
        a.addProperty("name", name);
        a.addProperty("isdefault", req.num("isdefaul", 0));
        a.addProperty("phonenumber", req.str("phonenumber", ""));
        a.addProperty("remarks", req.str("remarks", ""));
        return Http.ok("1");
    }

    /** A cash-out request takes the gold from the account at once. */
    private String cashOrder(Http.Req req, int uid) {
        JsonObject account = st.cashAccounts.get(req.num("cashaccountId", 0));
        int amount = req.num("consumegold", 0);
        if (account == null || i(account, "appuserId") != uid || i(account, "deleted") == 1) {
            return Http.fail("请选择提现账户");
        }
        if (amount < 100) {
            return Http.fail("提现金币不能少于100");
        }
        if (!st.gold(uid, -amount, "提现申请")) {
            return Http.fail("可提现金币不足");
        }
        return Http.ok("提现申请已提交，请等待审核");
    }

    // ---------------------------------------------------------------- the rest

    private String defaults(Http.Req req) {
        JsonObject values = st.misc.getAsJsonObject("defaults");
        String key = req.str("pmky", "gz");
        return values.has(key) ? values.get(key).getAsString() : "";
    }

    private String errorLog(Http.Req req) {
        st.errorLogs.add(req.str("uid", "") + " " + req.str("mob", "") + " " + req.str("scode", "") + " "
                + req.str("content", ""));
        return Http.ok("1");
    }

    /** The points page the app opens in its web view. */
    private String pointsPage(Http.Req req) {
        JsonObject u = st.user(req.uid("uid"));
        if (u == null) {
            return "<html><body><p>请先登录</p></body></html>";
        }
        return Http.htmlPage("积分商城", "<p>" + s(u, "userName") + "，您当前有" + i(u, "point")
                + "积分。</p><p>积分可通过分享测试和擂台获得。</p>");
    }
}
