package com.zalnotra.interfaces;

/**
 * Room events that concern the screen that started the join.
 */
public interface MeetingNotify {
    void onKickOut(int reason);

    void onWarning(int param);

    void onClassBegin();

    void onClassDismiss();
}
