/*
 * Stand-in for the room engine (a WebRTC media engine talking to a room server), which cannot be had here:
 * a user in the room.
 */
package com.velmeren.room;

import java.util.HashMap;

public class RoomUser {
    public String peerId;
    public int role;
    /**
     * 0 none, 1 audio, 2 video, 3 both: the "publishstate" property.
     */
    public int publishState;
    public HashMap<String, Object> properties = new HashMap<String, Object>();

    public RoomUser(String peerId, int role) {
        this.peerId = peerId;
        this.role = role;
    }
}
