/* Stand-in for Jolyglot's JSON interface (io.victoralbertos.jolyglot, not served by any registry here): only what the RxCache stand-in uses. */
package io.victoralbertos.jolyglot;

import java.lang.reflect.Type;

/**
 * Turns objects into JSON text and back.
 */
public interface Jolyglot {
    String toJson(Object src);

    <T> T fromJson(String json, Type typeOfT);
}
