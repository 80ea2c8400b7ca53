package stubserver;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.TreeSet;

/**
 * What only a test may do to the running stand-in server's state: a payment completed, a sign-in
 * made on another day. Nothing in the app or the server can do either.
 */
public final class TestState {

    private TestState() {
    }

    private static Store store() throws Exception {
        Field server = Class.forName("com.galbedex.sm.TestServer").getDeclaredField("server");
        server.setAccessible(true);
        Field store = SmServer.class.getDeclaredField("store");
        store.setAccessible(true);
        return (Store) store.get(server.get(null));
    }

    /** Marks the user's payment orders paid. */
    public static void pay(int uid) throws Exception {
        for (JsonObject o : store().payOrders) {
            if (Store.i(o, "uid") == uid) {
                o.addProperty("status", 1);
            }
        }
    }

    /** A field of the 命书 form the server holds for the user, or null if none was sent. */
    public static String mingshu(int uid, String key) throws Exception {
        JsonObject m = store().mingshu.get(uid);
        return m == null ? null : m.get(key).getAsString();
    }

    /** Runs the action while the server holds back every answer, as a slow network would. */
    public static <T> T whileServerWaits(java.util.concurrent.Callable<T> action) throws Exception {
        synchronized (store()) {
            return action.call();
        }
    }

    /** Records a sign-in of the user on the day (yyyy-MM-dd). */
    public static void signedIn(int uid, String day) throws Exception {
        store().signIns.computeIfAbsent(uid, k -> new TreeSet<>()).add(day);
    }
}
