/*
 * Shows mould images from a list of SpecialDetailEntity.MouldListBean in a RecyclerView, with one
 * row marked as selected. The selection is a single index that is compared with each row as it is
 * bound. A tap does not change the selection; it only passes the row's position to the registered
 * listener, which is expected to call setSelected.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.SpecialDetailEntity;

import java.util.ArrayList;
import java.util.List;

public class ChooseAllMouldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private List<SpecialDetailEntity.MouldListBean> mData = new ArrayList<>();
    /**
     * Starts at 0, so the first row shows as selected until setSelected is called; a value outside
     * 0..size-1 leaves every row unmarked.
     */
    private int mSelectPosition;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public ChooseAllMouldAdapter(Context context, List<SpecialDetailEntity.MouldListBean> list) {
        mContext = context;
        // The caller's list replaces the empty default and is held as is, so later edits to it
        // show only after a notify call.
        mData = list;
    }

    public void setSelected(int position) {
        mSelectPosition = position;
        // A full rebind is needed because the old and the new selected rows must both update their
        // overlay.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_choose_all_mould, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        SpecialDetailEntity.MouldListBean bean = mData.get(position);
        ImageUtils.show(mContext, bean.img, viewHolder.image);

        // Both branches are required: a recycled holder may still show the overlay from the
        // position it last held.
        if (position == mSelectPosition) {
            viewHolder.selectedLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedLayout.setVisibility(View.GONE);
        }

        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called with no null check, so setOnItemClickListener must run
                // before any row can be tapped.
                mOnItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout;
        private ImageView image;
        private RelativeLayout selectedLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root_layout);
            image = itemView.findViewById(R.id.iv_image);
            selectedLayout = itemView.findViewById(R.id.selected_layout);
        }
    }
}
