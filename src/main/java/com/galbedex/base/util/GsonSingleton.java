/*
 * Hands out one Gson built once when the class loads; Gson is thread-safe, so all callers share
 * it.
 */
package com.galbedex.base.util;

import com.google.gson.Gson;

/** The app's one Gson. */
public class GsonSingleton {
    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
