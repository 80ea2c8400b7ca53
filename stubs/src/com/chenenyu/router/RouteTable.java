/* Stand-in for the chenenyu Router library (not served by any registry here): a route table fills
   the path -> Activity map that Router.build(path) resolves. */
package com.chenenyu.router;

import java.util.Map;

/**
 * Adds routes to the router's table; passed to Router.handleRouteTable.
 */
public interface RouteTable {
    void handle(Map<String, Class<?>> map);
}
