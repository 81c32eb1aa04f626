package com.zalnotra.room;

/**
 * State of the room the app is in.
 */
public class RoomSession {

    public static boolean isClassBegin = false;
}
