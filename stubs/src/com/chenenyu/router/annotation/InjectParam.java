/* Stand-in for the chenenyu Router library (not served by any registry here): marks a field that
   the matching $$Router$$ParamInjector class fills from the route's extras. */
package com.chenenyu.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field filled by Router.injectParams from the extra named key.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface InjectParam {
    String key() default "";
}
