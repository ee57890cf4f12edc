package com.ak.android.engine.util;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * 广告位列表转为请求中的 spaces 文本：广告位 id 的 JSON 数组。
 */
public final class SpaceFormatter {

    /** 每项是一个 Object[]，第 0 个元素为广告位 id */
    public static String format(ArrayList spaces) {
        JSONArray ids = new JSONArray();
        for (Object space : spaces) {
            ids.put(((Object[]) space)[0]);
        }
        return ids.toString();
    }
}
