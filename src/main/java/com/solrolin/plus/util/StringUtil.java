package com.solrolin.plus.util;

/**
 * String checks used by the input screens.
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True when the text holds any whitespace character.
     */
    public static boolean containSpace(String str) {
        return str != null && str.matches("(?s).*\\s.*");
    }
}
