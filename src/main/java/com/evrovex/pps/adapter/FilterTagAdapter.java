/*
 * Shows the tag strings from FilterManager.getTagList() with one tag selected. The list is read
 * again for every bind and for every item count. The selected tag gets an indicator image, bold
 * text and the title color; the others get normal text and the description color. Tapping an
 * unselected tag selects it, rebinds the list and reports the tag's position to the listener.
 */
package com.evrovex.pps.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.FilterManager;

public class FilterTagAdapter extends RecyclerView.Adapter<FilterTagAdapter.MyViewHolder> {

    /**
     * Starts at 0, so the first tag is selected at first; only a tap on another tag changes it.
     */
    private int mSelectPos;
    private OnItemClickListener mOnItemClickListener;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_filter_tag, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Each list element is cast to String, so a non-String element throws ClassCastException
        // here.
        final String tag = (String) FilterManager.getTagList().get(position);
        // The layout params are changed in place. The first tag gets a 15dp left margin and every
        // other tag is set back to 0, since a recycled holder may carry the 15dp from position 0.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.rlItem.getLayoutParams();
        if (position == 0) {
            params.leftMargin = DensityUtil.dip2px(15);
        } else {
            params.leftMargin = 0;
        }
        holder.tvName.setText(tag);
        if (mSelectPos == position) {
            holder.ivImg.setVisibility(View.VISIBLE);
            // Passing a null typeface with style 1 (Typeface.BOLD) or 0 (Typeface.NORMAL) changes
            // only the weight of the default font.
            holder.tvName.setTypeface(null, 1);
            holder.tvName.setTextColor(ContextCompat.getColor(holder.tvName.getContext(), R.color.item_title_color));
        } else {
            holder.ivImg.setVisibility(View.GONE);
            holder.tvName.setTypeface(null, 0);
            holder.tvName.setTextColor(ContextCompat.getColor(holder.tvName.getContext(), R.color.item_des_color));
        }

        holder.rlItem.setOnClickListener(v -> {
            // Tapping the selected tag is ignored, so the listener only hears about real changes.
            if (mSelectPos != position) {
                mSelectPos = position;
                notifyDataSetChanged();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read live from FilterManager, so changes to that list appear only after a
        // notify call.
        return FilterManager.getTagList().size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlItem;
        private ImageView ivImg;
        private TextView tvName;

        public MyViewHolder(View itemView) {
            super(itemView);
            rlItem = itemView.findViewById(R.id.rl_item);
            ivImg = itemView.findViewById(R.id.iv_select);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
