/*
 * Stand-in for the room engine (a WebRTC media engine talking to a room server), which cannot be had here:
 * the callback of stream recording; the stand-in records nothing.
 */
package com.velmeren.room;

public interface StreamRecordCallBack {
}
