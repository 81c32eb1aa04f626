/*
 * Builds a two-group expandable timetable from class rooms, with upcoming rooms first and finished
 * ones second. SetDate merges the inputs, formats each bean's start time and splits the beans on
 * whether their end time has passed. It sorts upcoming rooms earliest first and finished rooms
 * latest first. It adds a flagged placeholder bean to any empty group, so every group has at least
 * one child. The group and child views read the resulting CourseBean list; the child view draws a
 * top piece on the first row and a bottom piece with a different background on the last row.
 * roomType and setString build a separate text description of a single room.
 */
package com.solrolin.plus.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrolin.plus.R;
import com.solrolin.plus.base.CourseBean;
import com.solrolin.plus.model.ClassRoomBean;
import com.solrolin.plus.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TimeTableAdapter extends BaseExpandableListAdapter {

    /**
     * These lists are static, so all instances share them, and each SetDate call clears and
     * rebuilds what every instance displays.
     */
    private static List<CourseBean> mCourseList = new ArrayList<>();
    private static List<ClassRoomBean> aleadyRoomList = new ArrayList<>();
    private static List<ClassRoomBean> notRoomList = new ArrayList<>();
    private Context context;
    private List<ClassRoomBean> mlist;


    public TimeTableAdapter(Context context) {
        this.context = context;
    }
    /**
     * list must be non-null and modifiable; list2 is appended to it in place, so the caller's list
     * grows.
     */
    public void SetDate(List<ClassRoomBean> list,List<ClassRoomBean> list2){
        mlist=list;
        if (list2!=null&&list2.size()>0){
            mlist.addAll(list2);
        }

        aleadyRoomList.clear();
        notRoomList.clear();
        mCourseList.clear();

        for (ClassRoomBean bean:mlist){
            // Read inside the loop, so each bean is compared with the time at its own iteration.
            long timeStamp = System.currentTimeMillis();
            String[] time = stampToDate(bean.getStartTime());
            bean.setYear(time[0]);
            bean.setWeek(time[1]);
            bean.setRoomTime(time[2]);
            if (timeStamp>bean.getEndTime()){
                aleadyRoomList.add(bean);
            }else {
                notRoomList.add(bean);
            }
        }
        // Finished rooms: latest start first.
        Collections.sort(aleadyRoomList, new Comparator<ClassRoomBean>() {
            @Override
            public int compare(ClassRoomBean o1, ClassRoomBean o2) {
                return o1.getStartTime()<o2.getStartTime()?1: (o1.getStartTime()==o2.getStartTime()?0:-1);
            }
        });
        // Upcoming rooms: earliest start first.
        Collections.sort(notRoomList, new Comparator<ClassRoomBean>() {
            @Override
            public int compare(ClassRoomBean o1, ClassRoomBean o2) {
                return o1.getStartTime()>o2.getStartTime()?1: (o1.getStartTime()==o2.getStartTime()?0:-1);
            }
        });

        // Placeholders go into the group lists but not into mlist, so the total passed below
        // counts only real rooms.
        if (notRoomList.size()==0){
            ClassRoomBean bean = new ClassRoomBean();
            bean.setFlage(true);
            bean.setEmptv("您还没有预约课程");
            notRoomList.add(bean);
        }
        if (aleadyRoomList.size()==0){
            ClassRoomBean bean = new ClassRoomBean();
            bean.setFlage(true);
            bean.setEmptv("您还未上过课");
            aleadyRoomList.add(bean);
        }
        // The upcoming group goes first; each group gets the size of its own list and the size of
        // mlist as the total.
        mCourseList.add(new CourseBean(notRoomList.size(),mlist.size(),"未上课程",notRoomList));
        mCourseList.add(new CourseBean(aleadyRoomList.size(),mlist.size(),"已上课程",aleadyRoomList));

        notifyDataSetChanged();
    }

    public String[] stampToDate(long info) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd ");
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("EEEE");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm");
        Date date = new Date(info);
        String year = simpleDateFormat.format(date);
        String week = simpleDateFormat1.format(date);
        String time = simpleDateFormat2.format(date);
        return new String[]{year, week, time};
    }
    @Override
    public int getGroupCount() {
        // Two once any instance has run SetDate, since the list is shared.
        return mCourseList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mCourseList.get(groupPosition).getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCourseList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mCourseList.get(groupPosition).getClassRoomBeans().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are a constant zero, which is why hasStableIds reports false.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        GroupViewHolder groupViewHolder = null;
        // A new row is inflated and its children are looked up once; reused rows carry that holder
        // in their tag.
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_timetable_groupview,viewGroup,false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.iv_timetable_btn = view.findViewById(R.id.iv_timetable_btn);
            groupViewHolder.name = view.findViewById(R.id.name);
            groupViewHolder.countOrsum = view.findViewById(R.id.countOrsum);
            groupViewHolder.tv_tip = view.findViewById(R.id.tv_tip);
            view.setTag(groupViewHolder);
        }else {
            groupViewHolder = (GroupViewHolder) view.getTag();
        }

        if (isExpanded ) {
            groupViewHolder.iv_timetable_btn.setImageResource(R.mipmap.iv_timetable_upbtn);
        } else {
            groupViewHolder.iv_timetable_btn.setImageResource(R.mipmap.iv_timetable_downbtn);
        }
        final CourseBean data = mCourseList.get(groupPosition);
        //为ItemView设置数据
        groupViewHolder.name.setText(data.getGroupname());
        // A placeholder is only ever alone in its list, so the first child shows whether the group
        // is empty; in that case the count shows 0 rather than counting the placeholder.
        boolean flag = mCourseList.get(groupPosition).getClassRoomBeans().get(0).isFlage();

        if (!flag){
            groupViewHolder.countOrsum.setText(data.getCount()+"/"+(data.getSun()));
        }else {
            groupViewHolder.countOrsum.setText("0"+"/"+(data.getSun()));
        }

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ChildViewHolder childViewHolder = null;
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_timetable_childview,viewGroup,false);
            childViewHolder = new ChildViewHolder();

            childViewHolder.item_timetable_line = view.findViewById(R.id.item_timetable_line);
            childViewHolder.item_timetable_top = view.findViewById(R.id.item_timetable_top);

            childViewHolder.item_timetable_bottom = view.findViewById(R.id.item_timetable_bottom);
            childViewHolder.item_timetable_ll = view.findViewById(R.id.item_timetable_ll);
            childViewHolder.tvcontent1 = view.findViewById(R.id.tv_content1);
            childViewHolder.tvcontent2 = view.findViewById(R.id.tv_content2);
            childViewHolder.tvemp = view.findViewById(R.id.tv_emp);

            view.setTag(childViewHolder);
        }else {
            childViewHolder = (ChildViewHolder) view.getTag();
        }
        // The divider is hidden above the first child, and the top piece shows only on the first
        // child.
        if (childPosition==0){

            childViewHolder.item_timetable_line.setVisibility(View.GONE);
        }else {
            childViewHolder.item_timetable_line.setVisibility(View.VISIBLE);
        }

        Log.e("position=",childPosition+"");
        if (childPosition==0){
            childViewHolder.item_timetable_top.setVisibility(View.VISIBLE);
        }else {
            childViewHolder.item_timetable_top.setVisibility(View.GONE);
        }
        // The last child gets the bottom piece and the item_child_backgroud background, and other
        // children get the normal one. A group with a single child, such as a placeholder, shows
        // both the top and bottom pieces.
        if (getChildrenCount(groupPosition)==childPosition+1){
            childViewHolder.item_timetable_bottom.setVisibility(View.VISIBLE);
            childViewHolder.item_timetable_ll.setBackgroundResource(R.drawable.item_child_backgroud);
        }else {
            childViewHolder.item_timetable_bottom.setVisibility(View.GONE);
            childViewHolder.item_timetable_ll.setBackgroundResource(R.drawable.item_child_backgroudnormal);
        }
        ClassRoomBean classRoomBeans = mCourseList.get(groupPosition).getClassRoomBeans().get(childPosition);
        // A placeholder shows only its message; INVISIBLE keeps the space of the hidden text views
        // in the layout.
        if (classRoomBeans.isFlage()){
            childViewHolder.tvcontent1.setVisibility(View.INVISIBLE);
            childViewHolder.tvcontent2.setVisibility(View.INVISIBLE);
            childViewHolder.tvemp.setVisibility(View.VISIBLE);
            childViewHolder.tvemp.setText(classRoomBeans.getEmptv());
        }else {
            childViewHolder.tvcontent1.setVisibility(View.VISIBLE);
            childViewHolder.tvcontent2.setVisibility(View.VISIBLE);
            childViewHolder.tvemp.setVisibility(View.INVISIBLE);
            // Types other than 1, 2, 4 and 6 give an empty label.
            String typename = "";
            if (classRoomBeans.getRoomType() ==1) {
                typename = "1对1";
            }
            if (classRoomBeans.getRoomType() ==2) {
                typename = "1对2";
            }
            if (classRoomBeans.getRoomType() ==4) {
                typename = "1对4";
            }
            if (classRoomBeans.getRoomType() ==6) {
                typename = "1对6";
            }
            // A null teacher name shows as empty text, and the bean itself is left unchanged.
            String teachername = classRoomBeans.getTeacherName()==null?"":classRoomBeans.getTeacherName();

            childViewHolder.tvcontent1.setText("课堂名称：" + classRoomBeans.getRoomName() + "      上课时间：" + classRoomBeans.getYear() + " "
                                        + classRoomBeans.getWeek() + " " +
                                        classRoomBeans.getRoomTime() );
            childViewHolder.tvcontent2.setText("课程老师："+ teachername
                                        + "      课程形式："+typename);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected.
        return false;
    }

    /**
     * Cached views of a group row, stored in the row's tag.
     */
    static class GroupViewHolder{
        private ImageView iv_timetable_btn;
        private TextView name;
        private TextView countOrsum;
        private TextView tv_tip;
    }

    /**
     * Cached views of a child row, stored in the row's tag.
     */
    static class ChildViewHolder{

        private View item_timetable_line;
        private View item_timetable_top;
        private View item_timetable_bottom;
        private LinearLayout item_timetable_ll;
        private TextView tvcontent1;
        private TextView tvcontent2;
        private TextView tvemp;

    }
    /**
     * Longer type label used by setString; any type other than 1, 2, 4 or 6 gives null.
     */
    public String roomType(int type){
        if (type==1){
            return "一对一";
        }else if (type==2){
            return "一对二";
        }else if (type==4){
            return "一对四";
        }else if (type==6){
            return "一对六";
        }
        return null;
    }
    /**
     * Needs API level N, as annotated, and returns null for a null bean. The teacher name and
     * roomType result are concatenated as they are, so a null from either shows as the text null.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public String  setString(ClassRoomBean bean){
        String s = null;
        if (bean!=null){
            s = "课堂名称：" + bean.getRoomName() +
                    "\t" + "上课时间: " + DateUtils.dateToDateTime(new Date(bean.getStartTime())) + " " +
                    DateUtils.getWeekOfDate(new Date(bean.getStartTime())) + " " +
                    DateUtils.dateToHHmm(new Date(bean.getStartTime()))+
                    "\n" + "课程老师：" + bean.getTeacherName() + "\t" + "课程形式: " + roomType(bean.getRoomType());
        }

        return s;
    }

}
