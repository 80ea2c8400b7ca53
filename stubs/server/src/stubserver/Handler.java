/* Stand-in for the app's server (stubs/server): what every handler shares, the store it answers
 * from and the route table its paths go in. */
package stubserver;

import java.util.Map;

/**
 * A family of server paths over the store. A handler names its paths in its constructor:
 * on(path, route) for a path, on(path, doAction, route) for each action of a path that carries
 * its action in doAction (an action not named is answered 未知操作).
 */
abstract class Handler {

    final Store st;
    private final Map<String, SmServer.Route> routes;

    Handler(Store store, Map<String, SmServer.Route> routes) {
        this.st = store;
        this.routes = routes;
    }

    void on(String path, SmServer.Route route) {
        routes.put(path, route);
    }

    void on(String path, String action, SmServer.Route route) {
        routes.put(path + "?doAction=" + action, route);
        routes.putIfAbsent(path, req -> {
            SmServer.Route answer = routes.get(path + "?doAction=" + req.action());
            return answer == null ? Http.fail("未知操作") : answer.handle(req);
        });
    }
}
