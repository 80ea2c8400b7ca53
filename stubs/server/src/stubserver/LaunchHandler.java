/* Stand-in for the app's server (stubs/server): what the app asks for at its start, the splash ad,
 * the poster after login, the desk shrine of the floating window and the self-update check. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static stubserver.Store.i;
import static stubserver.Store.s;

/** cartoon/screen, appuser/checksm, cartoon/float, android_client_update.html; their data is in launch.json. */
final class LaunchHandler extends Handler {

    LaunchHandler(Store store, Map<String, SmServer.Route> r) {
        super(store, r);
        on("cartoon/screen", this::screenAd);
        on("appuser/checksm", this::poster);
        on("cartoon/float", this::shrine);
        on("android_client_update.html", this::update);
    }

    /** The full address of a page on this server, as the app reached it. */
    private static String page(Http.Req req, String path) {
        return "http://" + req.host + "/sm/" + path;
    }

    /** The stored splash ad (SmScreenAdvert): picture, title, seconds shown and the page it opens. */
    private String screenAd(Http.Req req) {
        JsonObject ad = st.launch.getAsJsonObject("screenAd");
        if (ad == null || s(ad, "imgurl").isEmpty()) {
            return Http.fail("暂无开屏广告");
        }
        JsonObject o = new JsonObject();
        o.addProperty("imgurl", s(ad, "imgurl"));
        o.addProperty("weburl", page(req, s(ad, "page")));
        o.addProperty("title", s(ad, "title"));
        o.addProperty("time", i(ad, "time"));
        return Http.ok(o);
    }

    /** The stored poster's picture, offered once to each user ("" once offered: no poster). */
    private String poster(Http.Req req) {
        int uid = req.uid("uid");
        String img = s(st.launch.getAsJsonObject("poster"), "img");
        if (st.user(uid) == null || img.isEmpty() || !st.postersShown.add(uid + ":" + img)) {
            return Http.ok("");
        }
        return Http.ok(img);
    }

    /** The desk shrine (FloatJson): its page and its picture. */
    private String shrine(Http.Req req) {
        JsonObject shrine = st.launch.getAsJsonObject("shrine");
        JsonObject o = new JsonObject();
        o.addProperty("godurl", page(req, s(shrine, "page")));
        o.addProperty("godimg", s(shrine, "img"));
        return Http.ok(o);
    }

    /**
     * "yes#force#size#version#notes..." when the stored latest version is newer than the one sent
     * (a version code such as 57, or a name such as 5.7), else "no".
     */
    private String update(Http.Req req) {
        JsonObject latest = st.launch.getAsJsonObject("update");
        String sent = req.str("version", "");
        boolean newer = sent.contains(".") ? compare(s(latest, "name"), sent) > 0 : i(latest, "code") > num(sent);
        if (!newer) {
            return "no";
        }
        StringBuilder answer = new StringBuilder("yes#").append(s(latest, "force")).append('#')
                .append(i(latest, "size")).append('#').append(s(latest, "name"));
        for (JsonElement note : latest.getAsJsonArray("notes")) {
            answer.append('#').append(note.getAsString());
        }
        return answer.toString();
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int n = 0; n < Math.max(x.length, y.length); n++) {
            int d = num(n < x.length ? x[n] : "0") - num(n < y.length ? y[n] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
