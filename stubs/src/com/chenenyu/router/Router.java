/* Stand-in for the chenenyu Router library (not served by any registry here): a small working
   replacement. Paths are resolved through the tables given to handleRouteTable, the query part of
   a path becomes string extras, and injectParams runs the generated ParamInjector classes. */
package com.chenenyu.router;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point: build(path) starts a request, handleRouteTable registers routes, injectParams fills
 * an activity's @InjectParam fields.
 */
public class Router {
    static final String TAG = "Router";
    private static final Map<String, Class<?>> ROUTES = new HashMap<>();

    /**
     * @param path a route path, optionally followed by "?key=value&key2=value2"
     */
    public static IRouter build(String path) {
        return new IRouter(path);
    }

    public static void handleRouteTable(RouteTable routeTable) {
        if (routeTable != null) {
            synchronized (ROUTES) {
                routeTable.handle(ROUTES);
            }
        }
    }

    /** The class registered for a path without its query part, or null. */
    static Class<?> findRoute(String path) {
        synchronized (ROUTES) {
            return ROUTES.get(path);
        }
    }

    /**
     * Calls the "<class>$$Router$$ParamInjector" generated for the target's class, if there is one.
     */
    public static void injectParams(Object target) {
        String name = target.getClass().getName() + "$$Router$$ParamInjector";
        try {
            Class<?> clazz = Class.forName(name);
            ParamInjector injector = (ParamInjector) clazz.newInstance();
            injector.inject(target);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "No ParamInjector for " + target.getClass().getName());
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create " + name, e);
        }
    }
}
