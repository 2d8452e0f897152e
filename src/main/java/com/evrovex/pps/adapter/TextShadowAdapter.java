/*
 * Shows shadow-style thumbnails from a list of TextShadowItem, framing each item whose isUsed flag
 * is set, and reports a click with the item's position. The selection state lives in the items
 * themselves, so the caller updates isUsed and rebinds to move the frame.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.pps.R;
import com.evrovex.pps.bean.TextShadowItem;
import com.evrovex.pps.widget.Rectangle1p1Layout;

import java.util.ArrayList;

/**
 * 文字阴影选择的adapter
 */
public class TextShadowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //上下文
    private Context mContext;
    //数据
    private ArrayList<TextShadowItem> mList;
    //列表项点击监听
    private OnClickListener mOnClickListener;

    /**
     * Keeps the caller's list reference, so changes the caller makes to the list appear after the
     * next bind.
     */
    public TextShadowAdapter(Context context, ArrayList<TextShadowItem> list) {
        mContext = context;
        mList = list;
    }

    /**
     * 设置列表项点击监听
     * @param listenet Listener
     */
    public void setOnClickListener(OnClickListener listenet) {
        mOnClickListener = listenet;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder h = (ViewHolder) holder;
        //背景图片
        h.pic.setImageDrawable(mContext.getResources().getDrawable(mList.get(position).imgRes));

        //边框颜色
        if (mList.get(position).isUsed) {
            // Any number of items can have isUsed set, and each one gets a frame.
            h.root_layout.setBackground(mContext.getResources().getDrawable(R.drawable.font_color_selected_bg));
        } else {
            // Clearing the background is needed because a recycled view may still have the frame
            // from an earlier item.
            h.root_layout.setBackground(null);
        }

        //列表项点击
        h.root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured at bind time; a listener must be set before any
                // item is clicked.
                mOnClickListener.onClick(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pps_text_shadow_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they change when the list changes.
        return position;
    }

    /**
     * 文字阴影选择的事件回调接口
     */
    public interface OnClickListener {
        void onClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        //根布局
        Rectangle1p1Layout root_layout;
        //背景图
        ImageView pic;

        public ViewHolder(View itemView) {
            super(itemView);
            root_layout = (Rectangle1p1Layout) itemView.findViewById(R.id.root_layout);
            pic = (ImageView) itemView.findViewById(R.id.pic);
        }
    }
}
