/* Stand-in for the app's server (stubs/server): the free and paid test catalogues and their
 * readings, tarot draws, shake lots, personal fortunes, the almanac, share texts and cartoons. */
package stubserver;

import com.dalmenia.chinesecalendar.util.LunarUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubserver.Store.i;
import static stubserver.Store.s;

/** newselftest/*, and_clt_testing.html, smSelf/getValues, askquestion/divination|customfortune, share/*, data/huangli.html, cartoon/*. */
final class TestHandler extends Handler {

    private static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    private static final String[] ELEMENTS = {"木", "木", "火", "火", "土", "土", "金", "金", "水", "水"};
    private static final String[] STARS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
    private static final int[] STAR_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    private final Random random = new Random();

    TestHandler(Store store, Map<String, SmServer.Route> r) {
        super(store, r);
        on("newselftest/firsttab", req -> Http.ok(selfTestMain(0)));
        on("newselftest/zncs", req -> Http.ok(selfTestMain(req.num("page", 0))));
        on("newselftest/moreselftest", req -> Http.ok(Http.page(Http.list(payTests()), req.num("page", 0), 0, 10)));
        on("newselftest/freetest", req -> Http.ok(freeTestMain(req.num("page", 0))));
        on("newselftest/mfcs", req -> Http.ok(freeTestMain(req.num("page", 0))));
        on("newselftest/getsmpay", this::payTest);
        on("newselftest/commitpaytest", this::commitPayTest);
        on("newselftest/mypaytest", this::payHistory);
        on("newselftest/getmytestvalue", this::payDetail);
        on("newselftest/freetest_str", this::freeTestText);
        on("newselftest/freetest_list", this::freeTestReading);
        on("newselftest/madefortune", this::madeFortune);
        on("and_clt_testing.html", this::shakeLots);
        on("smSelf/getValues", this::lot);
        on("askquestion/divination.html", this::divination);
        on("askquestion/customfortune.html", this::customFortune);
        on("askquestion/getcustomfortune.html", this::customFortune);
        on("share/getcontent.html", this::share);
        on("share/paytestshare", this::payTestShare);
        on("data/huangli.html", this::almanac);
        on("cartoon/main.html", req -> Http.ok(Http.page(Http.list(st.misc.getAsJsonArray("cartoons")), req.num("page", 0), 0, 10)));
        on("cartoon/cartoondetail", this::cartoonDetail);
    }

    private JsonArray payTests() {
        return st.catalogue.getAsJsonArray("payTests");
    }

    private JsonObject selfTestMain(int page) {
        JsonObject o = new JsonObject();
        o.add("bannerlist", st.catalogue.getAsJsonArray("payBanners"));
        o.add("smPayTests", Http.page(Http.list(payTests()), page, 0, 20));
        return o;
    }

    private JsonObject freeTestMain(int page) {
        JsonObject o = new JsonObject();
        o.add("smTestTypes", Http.page(Http.list(st.catalogue.getAsJsonArray("freeTests")), page, 0, 20));
        o.add("smMainTips", st.catalogue.getAsJsonArray("freeBanners"));
        o.add("smFreeInfos", st.catalogue.getAsJsonArray("freeInfos"));
        return o;
    }

    private JsonObject payTestById(int id) {
        for (JsonObject t : Http.list(payTests())) {
            if (i(t, "paytypeid") == id) {
                return t;
            }
        }
        return null;
    }

    private String payTest(Http.Req req) {
        JsonObject t = payTestById(req.num("paytypeid", 0));
        return t == null ? Http.fail("该测算已下架") : Http.ok(t);
    }

    // ---------------------------------------------------------------- readings

    static String animal(int year) {
        return ANIMALS[((year - 4) % 12 + 12) % 12];
    }

    static String element(int year) {
        return ELEMENTS[((year - 4) % 10 + 10) % 10];
    }

    static String star(int month, int day) {
        int m = Math.max(1, Math.min(12, month)) - 1;
        return day >= STAR_START[m] ? STARS[(m + 1) % 12] : STARS[m];
    }

    private String trait(String table, String key) {
        JsonObject t = st.catalogue.getAsJsonObject(table);
        return t != null && t.has(key) ? t.get(key).getAsString() : "";
    }

    /** The reading of one section, worked out from the birth data the app sent. */
    private String section(JsonObject sec, Http.Req req, String suffix) {
        int year = req.num("year" + suffix, 1990);
        int month = req.num("month" + suffix, 1);
        int day = req.num("day" + suffix, 1);
        String name = req.str("un" + suffix, req.str("name", "缘主"));
        String text;
        switch (s(sec, "source")) {
            case "zodiac":
                text = "生肖属" + animal(year) + "。" + trait("zodiacTraits", animal(year));
                break;
            case "element":
                text = "年命五行属" + element(year) + "。" + trait("elementTraits", element(year));
                break;
            case "star":
                // The app sends the lunar date; the sign goes by the solar one.
                Calendar solar = LunarUtil.lunarToSolar(year, month, day, false);
                String sign = star(solar.get(Calendar.MONTH) + 1, solar.get(Calendar.DAY_OF_MONTH));
                text = "星座为" + sign + "。" + trait("starTraits", sign);
                break;
            case "word":
                text = "网名“" + req.str("word", "") + "”：" + nameText(req.str("word", ""));
                break;
            default:
                JsonArray variants = sec.getAsJsonArray("texts");
                int pick = Math.abs((year * 372 + month * 31 + day + req.num("hour" + suffix, 0)) % variants.size());
                text = variants.get(pick).getAsString();
        }
        return name + "，" + text;
    }

    /** The sections of a reading; locked ones carry only a lead-in until paid (never, here). */
    private JsonArray sections(JsonArray spec, Http.Req req, boolean unlocked) {
        JsonArray out = new JsonArray();
        int n = 0;
        for (JsonObject sec : Http.list(spec)) {
            String suffix = i(sec, "second") == 1 ? "1" : "";
            String text = section(sec, req, suffix);
            JsonObject v = new JsonObject();
            v.addProperty("title", s(sec, "title"));
            v.addProperty("tips", s(sec, "tips"));
            boolean open = unlocked;
            v.addProperty("content", open ? text : text.substring(0, Math.min(12, text.length())) + "……（支付后查看完整解读）");
            out.add(v);
            n++;
        }
        return out;
    }

    private JsonObject userValue(Http.Req req, int id, JsonObject test, int status) {
        JsonObject u = new JsonObject();
        int year = req.num("year", 1990);
        u.addProperty("id", id);
        u.addProperty("typeid", i(test, "paytypeid"));
        u.addProperty("typename", s(test, "title"));
        u.addProperty("typeimg", s(test, "img"));
        u.add("price", test.get("price"));
        u.addProperty("username", req.str("un", req.str("name", req.str("xing", "") + req.str("ming", ""))));
        u.addProperty("sex", req.num("sex", 1));
        u.addProperty("year", year);
        u.addProperty("month", req.num("month", 1));
        u.addProperty("day", req.num("day", 1));
        u.addProperty("hour", req.num("hour", 0));
        u.addProperty("minute", req.num("minute", 0));
        u.addProperty("animals", animal(year));
        u.addProperty("thislife", element(year) + "命");
        u.addProperty("status", status);
        u.addProperty("createtime", Store.now());
        return u;
    }

    /** Takes the paid test's input and keeps it; the result stays locked (status 0). */
    private String commitPayTest(Http.Req req) {
        int uid = req.uid("uid");
        JsonObject test = payTestById(req.num("type", 0));
        if (st.user(uid) == null) {
            return Http.fail("请登录");
        }
        if (test == null) {
            return Http.fail("该测算已下架");
        }
        if (req.str("un") == null && req.str("xing") == null) {
            return Http.fail("请填写姓名");
        }
        int id = st.nextId();
        JsonObject record = new JsonObject();
        record.addProperty("uid", uid);
        JsonObject input = new JsonObject();
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            input.addProperty(e.getKey(), e.getValue());
        }
        record.add("input", input);
        record.add("user", userValue(req, id, test, 0));
        st.payRecords.put(id, record);
        return Http.ok(result(record));
    }

    private JsonObject result(JsonObject record) {
        JsonObject input = record.getAsJsonObject("input");
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : input.entrySet()) {
            query.append(e.getKey()).append('=').append(e.getValue().getAsString().replace("&", "")).append('&');
        }
        Http.Req replay = new Http.Req("GET", "", "", new byte[0], "");
        Http.parseForm(query.toString(), replay.params);
        JsonObject user = record.getAsJsonObject("user");
        JsonObject readings = st.catalogue.getAsJsonObject("payReadings");
        String key = String.valueOf(i(user, "typeid"));
        JsonArray spec = readings.has(key) ? readings.getAsJsonArray(key) : readings.getAsJsonArray("default");
        JsonObject o = new JsonObject();
        o.add("user", user.deepCopy());
        o.add("data", sections(spec, replay, i(user, "status") == 1));
        return o;
    }

    private String payHistory(Http.Req req) {
        int uid = req.uid("uid");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject record : st.payRecords.values()) {
            if (i(record, "uid") == uid) {
                rows.add(0, record.getAsJsonObject("user"));
            }
        }
        return Http.ok(Http.page(rows, req.num("page", 0), 0, 10));
    }

    private String payDetail(Http.Req req) {
        JsonObject record = st.payRecords.get(req.num("mid", 0));
        if (record == null || i(record, "uid") != req.uid()) {
            return Http.fail("测算记录不存在");
        }
        return Http.ok(result(record));
    }

    /** Zodiac pairings (ids 30/31) and net-name readings (32), as HTML text. */
    private String freeTestText(Http.Req req) {
        int id = req.num("smSelfTestingId", 0);
        if (id == 30 || id == 31) {
            String a = req.str("sx1", "");
            String b = req.str("sx2", "");
            int ia = indexOf(a), ib = indexOf(b);
            if (ia < 0 || ib < 0) {
                return Http.fail("请选择生肖");
            }
            int d = Math.abs(ia - ib);
            String level = (ia + ib) % 12 == 1 || d == 4 || d == 8 ? "good" : d == 6 ? "bad" : "normal";
            JsonObject p = st.catalogue.getAsJsonObject("pairings");
            return Http.ok("<p>男属" + a + "，女属" + b + "。</p><p>" + p.get(level).getAsString() + "</p>");
        }
        if (id == 32) {
            String word = req.str("word", req.str("name", ""));
            if (word.isEmpty()) {
                return Http.fail("请输入网名");
            }
            return Http.ok("<p>“" + word + "”</p><p>" + nameText(word) + "</p>");
        }
        return Http.fail("暂无该测试");
    }

    private String nameText(String word) {
        JsonArray texts = st.catalogue.getAsJsonArray("nameTexts");
        // Net-name readings here are only a catalogue text chosen by the word's hash code. The
        // same word always gets the same text, and two different words can share one.
        return texts.get(Math.abs(word.hashCode() % texts.size())).getAsString();
    }

    private static int indexOf(String animal) {
        for (int n = 0; n < ANIMALS.length; n++) {
            if (ANIMALS[n].equals(animal)) {
                return n;
            }
        }
        return -1;
    }

    /** Free birth readings: every section open. */
    private String freeTestReading(Http.Req req) {
        int id = req.num("smSelfTestingId", 0);
        JsonObject test = null;
        for (JsonObject t : Http.list(st.catalogue.getAsJsonArray("freeTests"))) {
            if (i(t, "smSelfTestingId") == id) {
                test = t;
            }
        }
        if (test == null) {
            return Http.fail("暂无该测试");
        }
        JsonObject readings = st.catalogue.getAsJsonObject("freeReadings");
        JsonArray spec = readings.has(String.valueOf(id)) ? readings.getAsJsonArray(String.valueOf(id))
                : readings.getAsJsonArray("default");
        JsonObject pseudo = new JsonObject();
        pseudo.addProperty("paytypeid", id);
        pseudo.addProperty("title", s(test, "selfTestingName"));
        pseudo.addProperty("img", s(test, "imgUrl"));
        pseudo.addProperty("price", 0);
        JsonObject o = new JsonObject();
        o.add("user", userValue(req, id, pseudo, 1));
        o.add("data", sections(spec, req, true));
        return Http.ok(o);
    }

    private String madeFortune(Http.Req req) {
        int uid = req.uid("uid");
        if (st.user(uid) == null) {
            return Http.fail("请登录");
        }
        return Http.ok(req.str("name", "缘主") + "的命盘已生成：生肖属" + animal(req.num("year", 1990)) + "，"
                + star(req.num("month", 1), req.num("day", 1)) + "。");
    }

    // ---------------------------------------------------------------- lots and cards

    private JsonObject drawLot(int testId) {
        JsonArray lots = st.lots.getAsJsonArray(String.valueOf(testId));
        if (lots == null || lots.size() == 0) {
            return null;
        }
        JsonObject lot = lots.get(random.nextInt(lots.size())).getAsJsonObject().deepCopy();
        lot.addProperty("smSelfTestingValuesId", testId * 100 + random.nextInt(100));
        return lot;
    }

    /** The shake-lot for test 1 (bare list the converter parses). */
    private String shakeLots(Http.Req req) {
        JsonArray out = new JsonArray();
        JsonObject lot = drawLot(req.num("smSelfTestingId", 1));
        if (lot != null) {
            out.add(lot);
        }
        return Http.json(out);
    }

    /** The lot for 观音/黄大仙/妈祖 (bare object); with a tag, the reading of that phone number. */
    private String lot(Http.Req req) {
        String tag = req.str("tag");
        if (tag != null) {
            return phoneReading(tag.replaceAll("\\D", ""));
        }
        JsonObject lot = drawLot(req.num("id", 0));
        return lot == null ? "" : Http.json(lot);
    }

    /** 号码测吉凶: the last four digits divided by 80, the remainder (80 for none) is the number's 数理. */
    private String phoneReading(String digits) {
        if (digits.isEmpty()) {
            return "";
        }
        int n = Integer.parseInt(digits.substring(Math.max(0, digits.length() - 4))) % 80;
        n = n == 0 ? 80 : n;
        boolean lucky = false;
        for (JsonElement e : st.catalogue.getAsJsonArray("phoneLucky")) {
            lucky |= e.getAsInt() == n;
        }
        String level = lucky ? "吉" : "凶";
        JsonObject v = new JsonObject();
        v.addProperty("outMsgTag", level);
        v.addProperty("outMsg", "<p>号码" + digits + "的数理为" + n + "，属" + level + "。</p><p>"
                + st.catalogue.getAsJsonObject("phoneTexts").get(level).getAsString() + "</p>");
        return Http.json(v);
    }

    private String divination(Http.Req req) {
        if (st.user(req.uid("appuserId")) == null) {
            return Http.fail("请登录");
        }
        JsonObject card = st.tarots.get(random.nextInt(st.tarots.size())).getAsJsonObject().deepCopy();
        // The card and its kind, 1 or 2, are drawn at random on each call, so repeating a request
        // with the same input can give a different card.
        card.addProperty("kind", random.nextBoolean() ? 1 : 2);
        return Http.ok(card);
    }

    /** The user's fortune for today/this week/this month, from the constellation and the day. */
    private String customFortune(Http.Req req) {
        JsonObject u = st.user(req.uid("appuserId"));
        if (u == null) {
            return "-1";
        }
        String birthday = s(u, "birthday");
        int month = 1, day = 1;
        try {
            String[] parts = birthday.split("-");
            month = Integer.parseInt(parts[1]);
            day = Integer.parseInt(parts[2].substring(0, 2));
        } catch (RuntimeException e) {
            // no birthday: the first sign
        }
        String star = star(month, day);
        Calendar c = new GregorianCalendar();
        int seed = Math.abs((star.hashCode() + c.get(Calendar.DAY_OF_YEAR) * 7 + req.num("fortuneTimeType", 0)) % 97);
        JsonArray texts = st.catalogue.getAsJsonArray("fortuneTexts");
        JsonObject f = new JsonObject();
        f.addProperty("firstname", s(u, "userName"));
        f.addProperty("sex", i(u, "sex") == 1 ? "男" : "女");
        f.addProperty("allindex", (seed % 3 + 3) + "#" + (seed % 5 + 1) + "#" + ((seed / 5) % 5 + 1) + "#" + ((seed / 7) % 5 + 1));
        f.addProperty("overallfortune", (seed % 3 + 3) * 20 + "分");
        f.addProperty("context", "<p>" + star + "：" + texts.get(seed % texts.size()).getAsString() + "</p>");
        // the day, week and month the reading is for, each as ms ("day#week#month")
        long now = System.currentTimeMillis();
        f.addProperty("createtime", now + "#" + now + "#" + now);
        return Http.json(f);
    }

    // ---------------------------------------------------------------- share, almanac, cartoons

    private String share(Http.Req req) {
        JsonObject shares = st.misc.getAsJsonObject("shares");
        String kind = String.valueOf(req.num("kind", 0));
        return Http.ok(shares.has(kind) ? shares.get(kind) : shares.get("0"));
    }

    private String payTestShare(Http.Req req) {
        JsonObject test = payTestById(req.num("paytypeid", 0));
        if (test == null) {
            return Http.fail("该测算已下架");
        }
        JsonObject s = st.misc.getAsJsonObject("shares").getAsJsonObject("0").deepCopy();
        s.addProperty("title", s(test, "title"));
        s.addProperty("content", "我在用这个测算：" + s(test, "title") + "，你也来测测吧！");
        return Http.ok(s);
    }

    /** The almanac rows covering the month's calendar grid, Sunday before the 1st to Saturday after the end (bare list). */
    private String almanac(Http.Req req) {
        String month = req.str("dateyue", "");
        if (!month.matches("\\d{4}-\\d{2}")) {
            return "-1";
        }
        Calendar first = new GregorianCalendar(Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(5)) - 1, 1);
        Calendar start = (Calendar) first.clone();
        start.add(Calendar.DAY_OF_MONTH, 1 - first.get(Calendar.DAY_OF_WEEK));
        Calendar end = (Calendar) first.clone();
        end.add(Calendar.MONTH, 1);
        end.add(Calendar.DAY_OF_MONTH, -1);
        end.add(Calendar.DAY_OF_MONTH, 7 - end.get(Calendar.DAY_OF_WEEK));
        String from = String.format("%tF", start);
        String to = String.format("%tF", end);
        JsonArray out = new JsonArray();
        for (JsonObject row : Http.list(st.huangli)) {
            String d = s(row, "gongliriqi");
            if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) {
                // The app shows the parts after the label and '#' (值神: name#黑道/黄道).
                JsonObject shown = row.deepCopy();
                String[][] labels = {{"yi", "宜"}, {"ji", "忌"}, {"chongsha", "冲煞"}, {"wuxing", "五行"},
                        {"xingxiu", "星宿"}, {"taishen", "胎神"}, {"pengzu", "彭祖"}};
                for (String[] l : labels) {
                    // An empty field is shown as 无 rather than as a bare label.
                    shown.addProperty(l[0], l[1] + "#" + (s(row, l[0]).isEmpty() ? "无" : s(row, l[0])));
                }
                shown.addProperty("zhushen", "值神#" + s(row, "zhushen").replace("(", "#").replace(")", ""));
                out.add(shown);
            }
        }
        // A month with no rows in the loaded almanac data answers "-1", the same as a malformed
        // month.
        return out.size() == 0 ? "-1" : Http.json(out);
    }

    private String cartoonDetail(Http.Req req) {
        int id = req.num("cid", 0);
        for (JsonObject c : Http.list(st.misc.getAsJsonArray("cartoons"))) {
            if (i(c, "id") == id) {
                return Http.ok(c.getAsJsonArray("pages"));
            }
        }
        return Http.fail("漫画不存在");
    }
}
