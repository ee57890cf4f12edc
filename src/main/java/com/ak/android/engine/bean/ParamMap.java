/*
 * Collects int, double, String or JSONObject request parameters under string keys and turns them
 * into one JSONObject for a request body.
 */
package com.ak.android.engine.bean;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数表，ordered 时按放入顺序输出。
 */
public class ParamMap {
    private final Map<String, Object> params;

    public ParamMap(boolean ordered) {
        // With ordered true, a LinkedHashMap keeps insertion order; a HashMap keeps no fixed
        // order. In both, a repeated key replaces its earlier value.
        params = ordered ? new LinkedHashMap<String, Object>() : new HashMap<String, Object>();
    }

    public void put(String key, int value) {
        params.put(key, value);
    }

    public void put(String key, double value) {
        params.put(key, value);
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, JSONObject value) {
        params.put(key, value);
    }

    public JSONObject toJson() {
        return new JSONObject(params);
    }
}
