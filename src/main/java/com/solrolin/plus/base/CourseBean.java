package com.solrolin.plus.base;

import com.solrolin.plus.model.ClassRoomBean;

import java.util.List;

/**
 * One group of the timetable: its child count, the total over both groups, its name and rooms.
 */
public class CourseBean {
    private int count;
    private int sun;
    private String groupname;
    private List<ClassRoomBean> classRoomBeans;

    public CourseBean(int count, int sun, String groupname, List<ClassRoomBean> classRoomBeans) {
        this.count = count;
        this.sun = sun;
        this.groupname = groupname;
        this.classRoomBeans = classRoomBeans;
    }

    public int getCount() {
        return count;
    }

    public int getSun() {
        return sun;
    }

    public String getGroupname() {
        return groupname;
    }

    public List<ClassRoomBean> getClassRoomBeans() {
        return classRoomBeans;
    }
}
