/*
 * Stand-in for the analytics library's Action (the library is not to be had here): a bag of params
 * and extras that a Tracker sends.
 */
package com.xiaomi.analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps params and extras in insertion order; a repeated key replaces its earlier value, and
 * paramsJson writes a null param as JSONObject.NULL.
 */
public abstract class Action {
    private final Map<String, Object> mParams = new LinkedHashMap<>();
    private final Map<String, String> mExtras = new LinkedHashMap<>();

    public Action addParam(String key, String value) {
        return put(key, value);
    }

    public Action addParam(String key, int value) {
        return put(key, value);
    }

    public Action addParam(String key, long value) {
        return put(key, value);
    }

    public Action addParam(String key, boolean value) {
        return put(key, value);
    }

    public Action addParam(String key, double value) {
        return put(key, value);
    }

    public Action addExtra(String key, String value) {
        mExtras.put(key, value);
        return this;
    }

    private Action put(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    String getExtra(String key) {
        return mExtras.get(key);
    }

    JSONObject paramsJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> e : mParams.entrySet()) {
            json.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
        }
        return json;
    }

    JSONObject extrasJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> e : mExtras.entrySet()) {
            json.put(e.getKey(), e.getValue());
        }
        return json;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + mParams + mExtras;
    }
}
