package com.solrolin.plus.util;

import java.util.regex.Pattern;

/**
 * Format checks for phone numbers and passwords.
 */
public class RegularUtils {
    private static final String REGEX_MOBILE = "^1[3-9]\\d{9}$";
    private static final String REGEX_PWD = "^[A-Za-z0-9]{6,16}$";

    /**
     * An 11-digit mainland mobile number.
     */
    public static boolean isMobile(String mobile) {
        return Pattern.matches(REGEX_MOBILE, mobile);
    }

    /**
     * 6 to 16 letters or digits.
     */
    public static boolean isPwd(String pwd) {
        return Pattern.matches(REGEX_PWD, pwd);
    }
}
