package com.zalnotra.interfaces;

/**
 * Result of the version check: 0 up to date, 1 must update, 2 may update.
 */
public interface CheckForUpdateCallBack {
    void callBack(int code);
}
