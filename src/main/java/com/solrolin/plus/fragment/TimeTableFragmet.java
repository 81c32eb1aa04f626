/*
 * Shows a timetable built from a room-list request for the mobile number stored in SpUtils. The
 * request's test and formal class lists go into a TimeTableAdapter inside an ExpandableListView.
 * initView binds the views and creates the adapter, and initData issues the request; initView must
 * run first because the callbacks touch rlnotwork and the adapter. A failed request reveals a
 * retry layout whose button reruns initData. The data is fetched again whenever the fragment is
 * un-hidden.
 */
package com.solrolin.plus.fragment;

import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrolin.plus.R;
import com.solrolin.plus.adapter.TimeTableAdapter;
import com.solrolin.plus.api.Urls;
import com.solrolin.plus.base.BaseFragment;
import com.solrolin.plus.base.HttpCallBack;
import com.solrolin.plus.model.ClassRoomBean;
import com.solrolin.plus.model.RoomListBean;
import com.solrolin.plus.model.RoomObjectBean;
import com.solrolin.plus.util.AsyncHttpUtil;
import com.solrolin.plus.util.SpUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 课程表Fragment
 */
public class TimeTableFragmet extends BaseFragment {

    private ExpandableListView expandableListView;

    private TimeTableAdapter adapter;

    private RelativeLayout rlnotwork;
    private TextView renewload;

    private int status;

    private AsyncHttpClient client = new AsyncHttpClient();

    @Override
    protected int setLayoutResourceID() {
        return R.layout.fragment_timetable;
    }

    @Override
    protected void initView() {
        mTitleBar.setTitle("课程表");
        expandableListView = getContentView().findViewById(R.id.timetable_elv);
        rlnotwork = getContentView().findViewById(R.id.rl_notwork);
        renewload = getContentView().findViewById(R.id.renewload);
        renewload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry simply repeats the whole request, including showing the progress
                // indicator.
                initData();
            }
        });
        // Reuses an existing adapter if initView runs again, so previously loaded data survives a
        // view rebuild.
        if (adapter == null) {
            adapter = new TimeTableAdapter(getContext());
        }
        expandableListView.setAdapter(adapter);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                if (expandableListView.isGroupExpanded(groupPosition)) {
                    expandableListView.collapseGroup(groupPosition);
                } else {
                    expandableListView.expandGroup(groupPosition);
                }
                return true;
            }
        });

    }

    @Override
    protected void initData() {
        long timeStamp = System.currentTimeMillis();
        System.out.println("timeStamp == "+timeStamp);
        String mobile = SpUtils.getmobile();
        showProgress();
        RequestParams params = new RequestParams();
        // The current time changes on every call, so repeated GETs carry distinct query strings.
        params.put("_",timeStamp);
        params.put("cellphone",mobile);
        String url = Urls.ROOMLIST;
        AsyncHttpUtil.getintacehttps().get(url, params, new HttpCallBack<RoomObjectBean<RoomListBean>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, RoomObjectBean<RoomListBean> response) {
                dismissProgress();
                // The retry layout is hidden on any transport success, even when the body code is
                // not 200. In that case the list keeps whatever it showed before.
                rlnotwork.setVisibility(View.GONE);
                if(response.getCode() == 200) {
                    //信息加载成功
                    setData(response);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, RoomObjectBean<RoomListBean> errorResponse) {
                Log.e("leo","onFailure: "+throwable.getMessage());
                // On failure the old list stays in place and the retry layout is shown.
                dismissProgress();
                //信息加载失败
                rlnotwork.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setData(RoomObjectBean<RoomListBean> response) {
        List<ClassRoomBean> beanList1 = response.getData().getTestList();
        List<ClassRoomBean> beanList = response.getData().getFormalList();
        // The adapter receives the formal list first and the test list second, the reverse of the
        // order they are read above.
        adapter.SetDate(beanList, beanList1);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only becoming visible triggers a refetch; hiding does nothing.
        if (!hidden) {
            initData();
        }
    }
}
