/* Stand-in for the chenenyu Router library (not served by any registry here): the interface of the
   generated "<Activity>$$Router$$ParamInjector" classes that Router.injectParams calls. */
package com.chenenyu.router;

/**
 * Copies a route's extras into the target's @InjectParam fields.
 */
public interface ParamInjector {
    void inject(Object target);
}
