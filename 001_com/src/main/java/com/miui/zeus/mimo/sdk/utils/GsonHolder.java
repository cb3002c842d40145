/*
 * Shares one lazily built Gson whose Integer values fall back to 0 instead of failing the parse.
 */
package com.miui.zeus.mimo.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class GsonHolder {
    private static volatile Gson instance;

    public static Gson getGson() {
        // Double-checked locking on the volatile field builds the instance once, even when threads
        // race on the first call.
        if (instance == null) {
            synchronized (GsonHolder.class) {
                if (instance == null) {
                    instance = createGsonBuilder().create();
                }
            }
        }
        return instance;
    }

    public static GsonBuilder createGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Integer.class,
                new IntegerDeserializer());

        return gsonBuilder;
    }

    /**
     * A primitive that reads as an int is returned, e.g. 12 or the string "12". An object or
     * array, or text such as "abc" whose getAsInt throws, becomes 0.
     */
    public static class IntegerDeserializer implements JsonDeserializer<Integer> {
        @Override
        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            int result = 0;
            try {
                if (json.isJsonPrimitive()) {
                    result = json.getAsInt();
                }
            } catch (Exception e) {
            }

            return result;
        }

    }
}
