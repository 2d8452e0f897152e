/*
 * Shows each sticker of the supplied list as a Glide-loaded image in a pps_sticker_item cell,
 * preferring imgCut over img. Taps are reported by position to the listener given to
 * setOnItemClickListener.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.StickerListEntity;
import com.evrovex.pps.utils.QiniuUtils;
import com.evrovex.pps.widget.Rectangle1p1Layout;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<StickerListEntity.DataBean> mList;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Finds the root and image views once per inflated cell so binds can reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        Rectangle1p1Layout root_layout;
        ImageView pic;

        public ViewHolder(View view) {
            super(view);
            root_layout = (Rectangle1p1Layout) view.findViewById(R.id.root_layout);
            pic = (ImageView) view.findViewById(R.id.pic);
        }
    }

    public StickerAdapter(Context context, ArrayList<StickerListEntity.DataBean> list) {
        this.mContext = context;
        // Keeps the caller's list reference rather than a copy. Items the caller adds or removes
        // are counted by getItemCount once the adapter is notified.
        this.mList = list;
    }

    public void setOnItemClickListener(StickerAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int v);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        StickerListEntity.DataBean sticker = mList.get(position);

        // An empty or null imgCut falls back to img.
        String pic = TextUtils.isEmpty(sticker.imgCut) ? sticker.img : sticker.imgCut;

        // Loads straight into the view, so rebinding a recycled holder replaces its earlier
        // request and shows the placeholder until the new image arrives.
        Glide.with(mContext).load(pic + QiniuUtils.getNewCorpParams()).placeholder(R.mipmap.square_pp).dontAnimate().error(R.mipmap.square_pp).diskCacheStrategy(DiskCacheStrategy.RESULT).into(viewHolder.pic);

        // The handler calls the listener without a check, so setOnItemClickListener has to be
        // called before cells can be tapped.
        viewHolder.root_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the cell the RecyclerView's layout
        // params without adding it to the parent here.
        View layout_template = LayoutInflater.from(mContext).inflate(R.layout.pps_sticker_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(layout_template);
        return viewHolder;
    }

    /**
     * Ids equal positions, so they name slots rather than stickers.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
