/*
 * Stand-in for the room engine (a WebRTC media engine talking to a room server), which cannot be had here:
 * the choice between a peer's large and small video stream.
 */
package com.velmeren.room.entity;

public enum TK_VIDEO_STREAM_TYPE {
}
