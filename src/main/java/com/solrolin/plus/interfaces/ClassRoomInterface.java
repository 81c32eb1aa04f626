package com.solrolin.plus.interfaces;

import com.solrolin.plus.model.ClassRoomBean;

/**
 * Receives the next upcoming room, or null when there is none.
 */
public interface ClassRoomInterface {
    void SetClassRoom(ClassRoomBean roomBean);
}
