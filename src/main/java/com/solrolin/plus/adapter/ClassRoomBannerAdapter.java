/*
 * Shows the banner pictures of the classroom tab in a RecyclerView: one inflated item per
 * BannerBean, with its image loaded by Glide from imgUrl. Callers hand over the list with SetDate,
 * which replaces the reference and redraws every row. Until then the count is zero, so no row is
 * bound against a null list.
 */
package com.solrolin.plus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solrolin.plus.R;
import com.solrolin.plus.model.BannerBean;

import java.util.List;

/**
 * The banner pictures of the classroom tab, one row each, loaded with Glide.
 */
public class ClassRoomBannerAdapter extends RecyclerView.Adapter<ClassRoomBannerAdapter.ViewHolder> {
    private Context mContext;
    private List<BannerBean> mList;

    public ClassRoomBannerAdapter(Context context) {
        this.mContext = context;
    }

    public void SetDate(List<BannerBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind starts a new Glide load into the ImageView, which replaces whatever the
        // recycled holder showed before.
        Glide.with(mContext).load(mList.get(position).getImgUrl()).into(holder.iv_banner);
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_banner;

        ViewHolder(View itemView) {
            super(itemView);
            iv_banner = itemView.findViewById(R.id.iv_banner);
        }
    }
}
