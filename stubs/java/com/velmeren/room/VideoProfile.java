/*
 * Stand-in for the room engine (a WebRTC media engine talking to a room server), which cannot be had here:
 * the video capture profile TKRoomManager passes on; it carries nothing here.
 */
package com.velmeren.room;

public class VideoProfile {
}
