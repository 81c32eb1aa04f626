/*
 * Detects repeated clicks using static fields that both methods and every caller share. A call
 * counts as a fast repeat only when its view id equals the stored id and it falls within the time
 * window.
 */
package com.zalnotra.utils;

public class ButtonUtils {
    public static long lastClickTime;
    public static int viewid;

    public static boolean isFastDoubleClick(int id) {
        boolean flag = false;
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        if (viewid != id || (timeD < 0 || timeD >= 3000)) {
            viewid = id;
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    public static boolean isFast2DoubleClick(int id) {
        boolean flag = false; //不是快速点击
        long time = System.currentTimeMillis();
        //点击时间差
        long timeD = time - lastClickTime;
        // The 1000 ms window runs from the last accepted click, because fast repeats leave
        // lastClickTime unchanged. isFastDoubleClick restarts its 3000 ms window on every call.
        if (viewid == id && 0 <= timeD && timeD < 1000) {
            //是快速点击
            flag = true;
        } else {
            //保存上次点击时间和控件id
            lastClickTime = time;
            viewid = id;
            //不是快速点击
            flag = false;
        }
        return flag;
    }
}
