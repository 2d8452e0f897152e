/*
 * Shows a background picker in a RecyclerView. Row 0 is an "add" tile that opens the EasyPhotos
 * album picker. Every other row shows the background at that index of mBgList, and the row whose
 * entry matches PuzzleManager.mUseBgUrl gets a check mark. Tapping one of these rows posts a
 * BgClickEvent through RxBus. The entry at index 0 is never drawn, because that slot always shows
 * the add tile. The ratio string picks one item layout for the whole list.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.huantansheng.easyphotos.EasyPhotos;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.GlideEngine;
import com.evrovex.pps.utils.PuzzleManager;
import com.evrovex.pps.utils.rx.BgClickEvent;
import com.evrovex.pps.widget.CustomImageView;

import java.util.ArrayList;

public class CustomBgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private ArrayList<String> mBgList;
    /**
     * Recognised values are "1:1", "3:4", "4:3" and "9:16"; anything else, null included, falls
     * back to the 1:1 layout.
     */
    private String mRate;

    public CustomBgAdapter(Context context, ArrayList<String> list, String rate) {
        mContext = context;
        mBgList = list;
        mRate = rate;
    }

    @Override
    public int getItemCount() {
        return mBgList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = null;
        if ("1:1".equals(mRate)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.pps_bg1_1_item, parent, false);
        } else if ("3:4".equals(mRate)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.pps_bg3_4_item, parent, false);
        } else if ("4:3".equals(mRate)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.pps_bg4_3_item, parent, false);
        } else if ("9:16".equals(mRate)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.pps_bg9_16_item, parent, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.pps_bg1_1_item, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Row 0 clears the radius, the selection mark and the background. The other branch sets
        // each of these again, because holders move between the add tile and image rows when
        // recycled.
        if (position == 0) {
            viewHolder.pic.setRadius(0);
            viewHolder.pic.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.add_bg));
            viewHolder.ivSelect.setVisibility(View.GONE);
            viewHolder.root_layout.setBackgroundResource(0);
        } else {
            viewHolder.root_layout.setBackgroundResource(R.drawable.puzzle_rect_bg);
            // Gives image rows a 10dp corner radius, converted to pixels.
            viewHolder.pic.setRadius(DensityUtil.dip2px(10));
            ImageUtils.showFrame(mContext, mBgList.get(position), viewHolder.pic);
            // A row is marked only when the shared current URL is non-empty and equal to its
            // entry. While no background is in use, no row shows the mark.
            if (!TextUtils.isEmpty(PuzzleManager.mUseBgUrl)
                    && TextUtils.equals(mBgList.get(position), PuzzleManager.mUseBgUrl)) {
                viewHolder.ivSelect.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivSelect.setVisibility(View.GONE);
            }
        }

        viewHolder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position == 0) {
                    // mContext must be an Activity for this cast. The picker's result returns to
                    // that Activity under request code 8. The authority is the package name plus
                    // ".fileProvider".
                    EasyPhotos.createAlbum((Activity) mContext, false, GlideEngine.getInstance())
                            .setFileProviderAuthority(mContext.getPackageName() + ".fileProvider")
                            .start(8);
                } else {
                    // Only the URL is posted. The check mark moves only after
                    // PuzzleManager.mUseBgUrl changes and the list is rebound.
                    RxBus.getInstance().post(new BgClickEvent(mBgList.get(position)));
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout root_layout;
        CustomImageView pic;
        ImageView ivSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            root_layout = itemView.findViewById(R.id.root_layout);
            pic = itemView.findViewById(R.id.pic);
            ivSelect = itemView.findViewById(R.id.iv_select);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
