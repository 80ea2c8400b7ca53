/* Stand-in for Jolyglot's GsonSpeaker (io.victoralbertos.jolyglot:gson, not served by any registry here): Jolyglot over Gson. */
package io.victoralbertos.jolyglot;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Jolyglot backed by Gson.
 */
public class GsonSpeaker implements Jolyglot {
    private final Gson gson = new Gson();

    @Override
    public String toJson(Object src) {
        return gson.toJson(src);
    }

    @Override
    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
