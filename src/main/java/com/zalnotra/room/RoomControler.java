package com.zalnotra.room;

import com.velmeren.room.TKRoomManager;

/**
 * Room switches read from the properties that the join returned.
 */
public class RoomControler {

    public static boolean isAutoClassBegin() {
        return TKRoomManager.getInstance().getRoomProperties().optBoolean("autoClassBegin");
    }

    public static boolean isNotLeaveAfterClass() {
        return TKRoomManager.getInstance().getRoomProperties().optBoolean("notLeaveAfterClass");
    }
}
