/*
 * Stand-in for the room engine (a WebRTC media engine talking to a room server), which cannot be had here:
 * the observer of raw media frames; the stand-in delivers none.
 */
package com.velmeren.room;

public interface TKMediaFrameObserver {
}
