/*
 * Shows up to four upcoming class rooms in a RecyclerView. SetDate merges the two input lists and
 * drops rooms whose end time has passed. It fills each remaining bean's display fields from its
 * start time and sorts the rooms by start time. It then reports the earliest room through the
 * ClassRoomInterface callback, trims the list to four and refreshes. onBindViewHolder only reads
 * those prepared fields, so beans must pass through SetDate before they are bound.
 */
package com.solrolin.plus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrolin.plus.R;
import com.solrolin.plus.interfaces.ClassRoomInterface;
import com.solrolin.plus.model.ClassRoomBean;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ClassRoomRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private List<ClassRoomBean> mList;
    /**
     * Receives the earliest upcoming room from SetDate, which uses it without a null check, so
     * SetClassRoomInterface has to be called before SetDate.
     */
    private ClassRoomInterface roomInterface;

    public ClassRoomRvAdapter(Context context){
        this.mContext = context;
    }

    public void SetClassRoomInterface(ClassRoomInterface roomInterface){
        this.roomInterface = roomInterface;
    }
    /**
     * Splits a millisecond timestamp into three strings, using the default locale and time zone: a
     * date with a trailing space, the full weekday name and a 24-hour HH:mm time. SetDate stores
     * these on each bean for display.
     */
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

    /**
     * list must be non-null and modifiable, because it becomes mList itself; the merge, removals
     * and trimming below all change the caller's list too.
     */
    public void SetDate(List<ClassRoomBean> list, List<ClassRoomBean> list2){
        mList=list;
        if (list2!=null&&list2.size()>0)
         mList.addAll(list2);

        long timeStamp = System.currentTimeMillis();

        System.out.println("timeStamp == "+timeStamp);
        System.out.println(mList.size()+"过滤前");
        // Removal goes through the iterator so the list can shrink while it is walked; a room
        // stays only while the current time is at or before its end time.
        Iterator<ClassRoomBean> listIterator = mList.iterator();
        while (listIterator.hasNext()) {
            ClassRoomBean classRoomBean = listIterator.next();
            if (timeStamp>classRoomBean.getEndTime()){
                listIterator.remove();
            }else {
                String[] time = stampToDate(classRoomBean.getStartTime());
                classRoomBean.setYear(time[0]);
                classRoomBean.setWeek(time[1]);
                classRoomBean.setRoomTime(time[2]);
                if (classRoomBean.getTeacherName()==null){
                    classRoomBean.setTeacherName("");
                }

                // Room types other than 1, 2, 4 and 6 leave the type name empty.
                String typename = "";
                if (classRoomBean.getRoomType() ==1) {
                    typename = "1对1";
                }
                if (classRoomBean.getRoomType() ==2) {
                    typename = "1对2";
                }
                if (classRoomBean.getRoomType() ==4) {
                    typename = "1对4";
                }
                if (classRoomBean.getRoomType() ==6) {
                    typename = "1对6";
                }
                classRoomBean.setTypename(typename);
            }
        }
        System.out.println(mList.size()+"过滤后");

        // Earliest start first, so index 0 is the next room to begin.
        Collections.sort(mList, new Comparator<ClassRoomBean>() {
            @Override
            public int compare(ClassRoomBean o1, ClassRoomBean o2) {

                return o1.getStartTime()>o2.getStartTime()?1: (o1.getStartTime()==o2.getStartTime()?0:-1);
            }
        });
        // Runs before trimming, so the callback gets the earliest upcoming room, or null when
        // every room has ended.
        roomInterface.SetClassRoom(mList==null||mList.size()==0?null:mList.get(0));

        // keep at most the first four rooms
        for (int i = mList.size()-1;i>3;i--){
            // Walking down from the end keeps lower indexes valid; with six rooms it removes index
            // 5 and then 4, leaving indexes 0 to 3.
            mList.remove(i);
        }
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_classroom, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder){

            // Hides the divider under the last row only.
            if (position==mList.size()-1){
                ((ViewHolder) holder).line.setVisibility(View.GONE);
            }else {
                ((ViewHolder) holder).line.setVisibility(View.VISIBLE);
            }
            ClassRoomBean bean = mList.get(position);

            ((ViewHolder) holder).item_room_name.setText("课堂名称："+ bean.getRoomName() );
            ((ViewHolder) holder).item_data.setText("上课时间："+ bean.getYear() + " " + bean.getWeek()
                                                + " " + bean.getRoomTime() );
            ((ViewHolder) holder).item_room_teacher.setText("课程老师："+ bean.getTeacherName()
                                        + "     课程形式："+bean.getTypename());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Zero until SetDate has supplied a list.
        return mList!=null?mList.size():0;
    }
    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so a row view is only reused for the same
        // position; onCreateViewHolder ignores the type and always inflates the same layout.
        return position;
    }
    class ViewHolder extends RecyclerView.ViewHolder {

        View line;
        public TextView item_room_teacher;
        public TextView item_room_name;
        public TextView item_data;
        public ViewHolder(View itemView) {
            super(itemView);
            line = itemView.findViewById(R.id.item_classroom_line);
            item_room_teacher = itemView.findViewById(R.id.roomteacher);
            item_room_name = itemView.findViewById(R.id.item_room_name);
            item_data = itemView.findViewById(R.id.item_data);
        }
    }
}
