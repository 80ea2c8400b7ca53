/* Stand-in for the app's server (stubs/server): the tiny shared helper that reads a request's
 * parameters and writes the answer envelopes the app parses. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request parameters (query string and x-www-form-urlencoded body together) and the answer
 * forms: the ReturnJson envelope {"code":1,"content":"..."} whose content is text (often JSON
 * text that the app parses a second time), code 0 with a Chinese reason, or a bare body.
 */
final class Http {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private Http() {
    }

    /** One request: its path below /sm/, method, parameters and raw body. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final byte[] body;
        final String contentType;
        /** The Host header: where the app reached this server, for the full addresses of pages. */
        String host = "";

        Req(String method, String path, String query, byte[] body, String contentType) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.contentType = contentType == null ? "" : contentType;
            parseForm(query, params);
            if (this.contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        String str(String key) {
            String v = params.get(key);
            return v == null || "null".equals(v) ? null : v;
        }

        String str(String key, String def) {
            String v = str(key);
            return v == null ? def : v;
        }

        int num(String key, int def) {
            String v = str(key);
            if (v == null) {
                return def;
            }
            try {
                return (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The first of the keys that is present, as a number. */
        int num(int def, String... keys) {
            for (String k : keys) {
                if (str(k) != null) {
                    return num(k, def);
                }
            }
            return def;
        }

        /** The acting user: the named id, else the common uid_must parameter. */
        int uid(String... keys) {
            int id = num(0, keys);
            return id > 0 ? id : num("uid_must", 0);
        }

        String action() {
            return str("doAction", "");
        }
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Code 1 with content: a string as it is, anything else as its JSON text. */
    static String ok(Object content) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("content", content instanceof String ? (String) content : GSON.toJson(content));
        return GSON.toJson(o);
    }

    /** Code 1 with a page of rows; an empty page as content "0", which the app's lists read as no rows (RetrofitManager, ListResponseCallback). */
    static String okPage(JsonArray page) {
        return ok(page.size() == 0 ? "0" : page);
    }

    /** A page for the app's web view: the title as its heading above the given body. */
    static String htmlPage(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    /** Code 0 with the reason the app shows. */
    static String fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("content", message);
        return GSON.toJson(o);
    }

    /** A bare JSON body, for callers that parse the body itself. */
    static String json(Object value) {
        return GSON.toJson(value);
    }

    /** The page of a list: page numbers from {@code first}, {@code size} rows a page. */
    static JsonArray page(List<? extends JsonElement> rows, int page, int first, int size) {
        JsonArray out = new JsonArray();
        int index = Math.max(0, page - first);
        int from = index * size;
        for (int i = from; i < rows.size() && i < from + size; i++) {
            out.add(rows.get(i).deepCopy());
        }
        return out;
    }

    static List<JsonObject> list(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }
}
