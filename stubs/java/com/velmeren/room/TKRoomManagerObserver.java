/*
 * Stand-in for the room engine (a WebRTC media engine talking to a room server), which cannot be had here:
 * the engine's events, all delivered on the main thread.
 */
package com.velmeren.room;

import java.util.Map;

public interface TKRoomManagerObserver {
    void onRoomJoined();

    void onRoomLeaved();

    void onError(int errorCode, String errMsg);

    void onUserJoined(RoomUser user);

    void onUserLeft(RoomUser user);

    void onUserPropertyChanged(RoomUser user, Map<String, Object> changed, String fromId);

    void onRemotePubMsg(String id, String name, Object data, String fromId);

    void onRemoteDelMsg(String id, String name, Object data, String fromId);

    void onKickedout(int reason);
}
