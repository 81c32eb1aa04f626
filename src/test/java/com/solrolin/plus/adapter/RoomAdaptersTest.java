/*
 * Tests the two room adapters by binding their rows into a plain activity's FrameLayout and
 * reading the text views back. roomList builds a ClassRoomRvAdapter whose callback records the
 * reported room in soonest. room() builds beans that start and end at minute offsets from now. One
 * test fetches the list from the stub server through the app's HTTP client; the others feed
 * hand-made rooms.
 */
package com.solrolin.plus.adapter;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.solrolin.plus.AppTestBase;
import com.solrolin.plus.R;
import com.solrolin.plus.api.Urls;
import com.solrolin.plus.base.HttpCallBack;
import com.solrolin.plus.model.ClassRoomBean;
import com.solrolin.plus.model.RoomListBean;
import com.solrolin.plus.model.RoomObjectBean;
import com.solrolin.plus.util.AsyncHttpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

public class RoomAdaptersTest extends AppTestBase {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);
    /**
     * A one-element array so the adapter's lambda can write the reported room.
     */
    private final ClassRoomBean[] soonest = new ClassRoomBean[1];

    @Test
    public void roomListKeepsTheFourSoonestComingRoomsAndReportsTheFirst() {
        RoomListBean[] rooms = new RoomListBean[1];
        AsyncHttpUtil.getintacehttps().get(Urls.ROOMLIST, new RequestParams("cellphone", "13800000001"),
                new HttpCallBack<RoomObjectBean<RoomListBean>>() {
                    @Override
                    public void onSuccess(int status, Header[] headers, String raw, RoomObjectBean<RoomListBean> answer) {
                        rooms[0] = answer.getData();
                    }
                });
        // The answer arrives through the callback, so the test waits for the stored data before
        // building the adapter.
        waitUntil(() -> rooms[0] != null);
        ClassRoomRvAdapter adapter = roomList(rooms[0].getFormalList(), rooms[0].getTestList());
        assertEquals("数学思维 第2课", soonest[0].getRoomName());
        assertEquals(asList("数学思维 第2课", "拼音启蒙 第2课", "英语绘本 第1课", "体验课：科学小实验"), names(adapter));
        // The date and weekday follow the current clock, so the time line is matched by pattern.
        assertTrue(rows(adapter).get(0).matches("课堂名称：数学思维 第2课\n"
                + "上课时间：\\d{4}-\\d\\d-\\d\\d  [A-Z][a-z]+day \\d\\d:\\d\\d\n课程老师：李老师     课程形式：1对4"));
    }

    /**
     * Rooms that have ended are dropped and the rest are ordered by start and cut to four. E (-300
     * to -255 min) has ended; D (-5 to +40) is still running and comes first, before B (30), A
     * (60) and C (90), while G (120) is cut. When every room has ended, no rows remain and the
     * callback reports null.
     */
    @Test
    public void roomListCutsToFourAndReportsNullWhenEveryRoomIsOver() {
        ClassRoomRvAdapter adapter = roomList(list(room("A", 1, 60, 45), room("G", 1, 120, 45), room("B", 1, 30, 45)),
                list(room("C", 1, 90, 45), room("D", 1, -5, 45), room("E", 1, -300, 45)));
        assertEquals(asList("D", "B", "A", "C"), names(adapter));
        assertEquals("D", soonest[0].getRoomName());

        adapter = roomList(list(room("A", 1, -600, 45), room("B", 1, -300, 45)), null);
        assertEquals(asList(), rows(adapter));
        assertNull(soonest[0]);
    }

    /**
     * Types 1, 2, 4 and 6 get their labels and type 3 gets an empty one. The timetable's child row
     * puts six spaces before the type, and the room list row puts five.
     */
    @Test
    public void roomTypesGetTheirLabelsAndUnknownTypesNone() {
        int[] types = {1, 2, 4, 6, 3};
        String[] labels = {"1对1", "1对2", "1对4", "1对6", ""};
        for (int i = 0; i < types.length; i++) {
            TimeTableAdapter timetable = new TimeTableAdapter(activity);
            timetable.SetDate(list(room("A", types[i], 60, 45)), null);
            assertEquals("课程老师：王老师      课程形式：" + labels[i],
                    text(timetable.getChildView(0, 0, true, null, parent), R.id.tv_content2));
            String row = rows(roomList(list(room("A", types[i], 60, 45)), null)).get(0);
            assertEquals("课程老师：王老师     课程形式：" + labels[i], row.split("\n")[2]);
        }
    }

    private ClassRoomRvAdapter roomList(List<ClassRoomBean> formal, List<ClassRoomBean> test) {
        ClassRoomRvAdapter adapter = new ClassRoomRvAdapter(activity);
        // The callback is set before SetDate, which makes the report, so soonest always holds this
        // adapter's answer.
        adapter.SetClassRoomInterface(room -> soonest[0] = room);
        adapter.SetDate(formal, test);
        return adapter;
    }

    /** Each row as its three lines: name, time, teacher and type. */
    private List<String> rows(ClassRoomRvAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder per position, so no recycled view carries text over from another row.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(text(holder.itemView, R.id.item_room_name) + "\n" + text(holder.itemView, R.id.item_data)
                    + "\n" + text(holder.itemView, R.id.roomteacher));
        }
        return rows;
    }

    private List<String> names(ClassRoomRvAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (String row : rows(adapter)) {
            names.add(name(row));
        }
        return names;
    }

    private static String name(String row) {
        // Cuts the five-character name label from the first line.
        return row.split("\n")[0].substring(5);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<ClassRoomBean> list(ClassRoomBean... rooms) {
        return new ArrayList<>(asList(rooms));
    }

    /** A room starting this many minutes from now. */
    private static ClassRoomBean room(String name, int type, long startMinutes, long minutes) {
        ClassRoomBean room = new ClassRoomBean();
        room.setRoomName(name);
        room.setTeacherName("王老师");
        room.setRoomType(type);
        room.setStartTime(System.currentTimeMillis() + startMinutes * 60000);
        room.setEndTime(room.getStartTime() + minutes * 60000);
        return room;
    }
}
