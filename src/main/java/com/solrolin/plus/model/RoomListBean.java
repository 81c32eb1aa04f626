/*
 * Holds the two room lists of the room-list answer. fastjson fills them through the setters, and
 * either list stays null when the answer lacks that key.
 */
package com.solrolin.plus.model;

import java.util.List;

/**
 * Data of the room-list answer: test rooms and formal rooms.
 */
public class RoomListBean {
    private List<ClassRoomBean> testList;
    private List<ClassRoomBean> formalList;

    public List<ClassRoomBean> getTestList() {
        return testList;
    }

    public void setTestList(List<ClassRoomBean> testList) {
        this.testList = testList;
    }

    public List<ClassRoomBean> getFormalList() {
        return formalList;
    }

    public void setFormalList(List<ClassRoomBean> formalList) {
        this.formalList = formalList;
    }
}
