/*
 * Shows filter thumbnails from a list of FilterBean, each labelled with a name built from
 * reelModel. One row at a time is selected, and its label is drawn highlighted. Tapping a
 * different row selects it, rebinds the list and passes that row's bean to the listener. Tapping
 * the row that is already selected does nothing.
 */
package com.evrovex.pps.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.pps.R;
import com.evrovex.pps.bean.FilterBean;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyViewHolder> {
    /**
     * The empty default makes getItemCount return 0 until setListData is called.
     */
    private List<FilterBean> mListData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * -1 means no row is selected. Before setListData runs, the field is 0, so the first row would
     * show as selected.
     */
    private int mSelectPos;

    public void setListData(List<FilterBean> listData) {
        this.mListData = listData;
        // Replacing the list clears the selection, so an old index is not carried over to new
        // data.
        mSelectPos = -1;
        notifyDataSetChanged();
    }

    /**
     * Setting the selection this way redraws the list but never calls the listener.
     */
    public void setSelectPos(int selectPos) {
        mSelectPos = selectPos;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_filter, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final FilterBean pos = mListData.get(position);
        holder.ivImg.setImageResource(pos.reelId);
        // The first space-separated word is dropped: "Film Warm Tone" shows as "Warm Tone". A
        // one-word model such as "Vivid" is shown unchanged.
        String[] split = pos.reelModel.split(" ");
        String modelName = "";
        if (split != null && split.length > 1) {
            for (int i = 1; i < split.length; i++) {
                if (i != split.length - 1) {
                    modelName += split[i] + " ";
                } else {
                    modelName += split[i];
                }
            }
        } else {
            modelName = pos.reelModel;
        }
        holder.tvName.setText(modelName);

        // Both branches reset background and color, because a recycled holder may carry the
        // highlight from another row.
        if (mSelectPos == position) {
            holder.tvName.setBackgroundResource(R.drawable.shape_filter_text_bg);
            holder.tvName.setTextColor(ContextCompat.getColor(holder.tvName.getContext(), R.color.white));
        } else {
            holder.tvName.setBackgroundResource(0);
            holder.tvName.setTextColor(ContextCompat.getColor(holder.tvName.getContext(), R.color.item_title2_color));
        }

        // The listener fires only when the selection actually changes, after the rebind has been
        // requested.
        holder.llItem.setOnClickListener(v -> {
            if (mSelectPos != position) {
                mSelectPos = position;
                notifyDataSetChanged();
                if (mOnItemClickListener != null) {
                    // The bean passed on is the one captured when this row was bound.
                    mOnItemClickListener.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llItem;
        private ImageView ivImg;
        private TextView tvName;

        public MyViewHolder(View itemView) {
            super(itemView);
            llItem = itemView.findViewById(R.id.ll_item);
            ivImg = itemView.findViewById(R.id.iv_img);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(FilterBean bean);
    }

}
