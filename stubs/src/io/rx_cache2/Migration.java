/* Stand-in for RxCache's @Migration (io.rx_cache2, not served by any registry here): a working replacement, see internal/RxCache. */
package io.rx_cache2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One step of the cache scheme: records of evictClasses stored before this version are dropped.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface Migration {
    int version();

    Class[] evictClasses();
}
