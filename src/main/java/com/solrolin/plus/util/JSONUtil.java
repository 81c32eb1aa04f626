package com.solrolin.plus.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON checks.
 */
public class JSONUtil {

    /**
     * True when the text is a JSON object; false for null, empty or anything else.
     */
    public static boolean isJson(String str) {
        try {
            return JSON.parseObject(str) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
