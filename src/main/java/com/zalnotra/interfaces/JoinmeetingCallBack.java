package com.zalnotra.interfaces;

/**
 * Result of joining a room: 0 joined, else the room's error code.
 */
public interface JoinmeetingCallBack {
    void callBack(int nRet);
}
