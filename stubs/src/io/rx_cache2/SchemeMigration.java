/* Stand-in for RxCache's @SchemeMigration (io.rx_cache2, not served by any registry here): a working replacement, see internal/RxCache. */
package io.rx_cache2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The migrations of a providers interface, applied by RxCache.using.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SchemeMigration {
    Migration[] value();
}
