/*
 * Shows template entries as square image tiles and reports taps by position. Each tile loads
 * resImg when it is non-empty, otherwise img, with the crop parameter string from QiniuUtils
 * appended to the URL. The row count equals the list size.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.utils.QiniuUtils;
import com.evrovex.pps.widget.Rectangle1p1Layout;

import java.util.ArrayList;

public class ThemeStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The caller's list, held by reference; getItemCount and binding read it directly.
     */
    private ArrayList<TemplateListEntity.DataBean> mList;

    public ThemeStickerAdapter(Context context, ArrayList<TemplateListEntity.DataBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TemplateListEntity.DataBean item = mList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        String showImg;
        // Example: an entry with resImg empty and img set loads img plus the crop parameters; if
        // resImg is set, img is ignored.
        if(!TextUtils.isEmpty(item.resImg)) {
            showImg = item.resImg;
        } else {
            showImg = item.img;
        }
        ImageUtils.showVerticalRadius5(mContext, showImg + QiniuUtils.getNewCorpParams(), viewHolder.pic);
        viewHolder.root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setOnItemClickListener is a
                // precondition for tapping tiles.
                mOnItemClickListener.onClick(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.pps_sticker_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        Rectangle1p1Layout root_layout;
        ImageView pic;

        public ViewHolder(View view) {
            super(view);
            root_layout = view.findViewById(R.id.root_layout);
            pic = view.findViewById(R.id.pic);
        }
    }

    public interface OnItemClickListener {
        void onClick(int postion);
    }
}
