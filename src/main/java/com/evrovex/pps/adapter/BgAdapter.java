/*
 * Shows background images for a puzzle, inflating an item layout chosen by an aspect ratio string,
 * marking the background whose img equals PuzzleManager.mUseBgUrl, and reporting taps by position
 * to an OnItemClickListener. The list reference is kept as passed, so its size and contents drive
 * the rows.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.BgListEntity;
import com.evrovex.pps.utils.PuzzleManager;
import com.evrovex.pps.utils.QiniuUtils;

import java.util.ArrayList;

public class BgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<BgListEntity.DataBean> mList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * 背景图比例
     */
    private String mRate;

    /**
     * Receives the adapter position of the tapped background.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    public BgAdapter(Context context, ArrayList<BgListEntity.DataBean> lists, String rate) {
        mContext = context;
        mList = lists;
        mRate = rate;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * The id is the position itself, so it only identifies an item while the list order stays the
     * same.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Only the exact strings "1:1", "3:4", "4:3" and "9:16" pick their own layout; any other
        // value, including null, falls through to the 1:1 layout.
        if ("1:1".equals(mRate)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.pps_bg1_1_item, parent, false);
        } else if ("3:4".equals(mRate)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.pps_bg3_4_item, parent, false);
        } else if ("4:3".equals(mRate)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.pps_bg4_3_item, parent, false);
        } else if ("9:16".equals(mRate)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.pps_bg9_16_item, parent, false);
        } else {    // 默认1:1的
            view = LayoutInflater.from(mContext).inflate(R.layout.pps_bg1_1_item, parent, false);
        }

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final int finalPos = position;
        final BgListEntity.DataBean listBean = mList.get(finalPos);
        // The cut image is preferred; when imgCut is null or empty the full img is shown, and the
        // Qiniu crop parameters are appended to whichever URL is chosen.
        String path = TextUtils.isEmpty(listBean.imgCut) ? listBean.img : listBean.imgCut;
        ImageUtils.showFrame(mContext, path + QiniuUtils.getNewCorpParams(), viewHolder.pic);
        // Selection is matched against img, not the shown path, so a bean with a cut image is
        // still marked by its full image URL.
        setSelectUI(viewHolder, listBean);
        viewHolder.root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(finalPos);
            }
        });
    }

    private void setSelectUI(ViewHolder viewHolder, BgListEntity.DataBean listBean) {
        // The check mark shows only when a background is in use and its URL equals this bean's
        // img; the else branch is needed because a recycled holder may still carry VISIBLE from
        // another row.
        if(!TextUtils.isEmpty(PuzzleManager.mUseBgUrl) && TextUtils.equals(PuzzleManager.mUseBgUrl, listBean.img)){
            viewHolder.ivSelect.setVisibility(View.VISIBLE);
        }else {
            viewHolder.ivSelect.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root_layout;
        ImageView pic;
        ImageView ivSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            this.root_layout = (RelativeLayout) itemView.findViewById(R.id.root_layout);
            this.pic = (ImageView) itemView.findViewById(R.id.pic);
            ivSelect = itemView.findViewById(R.id.iv_select);
        }
    }
}
