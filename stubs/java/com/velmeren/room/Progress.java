/*
 * Stand-in for the room engine (a WebRTC media engine talking to a room server), which cannot be had here:
 * the progress callback of audio file playing; the stand-in plays nothing.
 */
package com.velmeren.room;

public interface Progress {
}
