/*
 * A plain bean with one getter and setter per field and no logic. fastjson can fill it from a
 * server answer by field name, and the adapters add their display strings to the same object.
 */
package com.solrolin.plus.model;

/**
 * A booked room. Times are in milliseconds. year, week, roomTime and typename are filled in by
 * the adapters; flage marks a placeholder row whose text is emptv.
 */
public class ClassRoomBean {
    private String roomThirdId;
    private String roomName;
    private String teacherName;
    private int roomType;
    /**
     * Kept as long because millisecond timestamps exceed the int range; a value such as
     * 1,600,000,000,000 would overflow an int.
     */
    private long startTime;
    private long endTime;
    /**
     * year, week, roomTime and typename stay null unless the answer or an adapter sets them, so
     * code that reads them must allow for null.
     */
    private String year;
    private String week;
    private String roomTime;
    private String typename;
    /**
     * flage defaults to false, so a parsed room is an ordinary row unless the answer or a caller
     * sets it; emptv is only meaningful when flage is true.
     */
    private boolean flage;
    private String emptv;

    public String getRoomThirdId() {
        return roomThirdId;
    }

    public void setRoomThirdId(String roomThirdId) {
        this.roomThirdId = roomThirdId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getRoomTime() {
        return roomTime;
    }

    public void setRoomTime(String roomTime) {
        this.roomTime = roomTime;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public boolean isFlage() {
        return flage;
    }

    public void setFlage(boolean flage) {
        this.flage = flage;
    }

    public String getEmptv() {
        return emptv;
    }

    public void setEmptv(String emptv) {
        this.emptv = emptv;
    }
}
