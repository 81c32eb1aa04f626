/*
 * Stand-in for the room engine (a WebRTC media engine talking to a room server), which cannot be had here:
 * the local video mirror settings TKRoomManager names.
 */
package com.velmeren.room;

public enum TKVideoMirrorMode {
}
