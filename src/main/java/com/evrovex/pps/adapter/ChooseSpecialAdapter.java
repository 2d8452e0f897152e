/*
 * Lists special sets (SpecialEntity.SetListBean) in a RecyclerView, showing each set's cover
 * image, name and piece count. The adapter keeps no selection state. Each tap passes the row's
 * position to the listener set through setOnItemClickListener.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.SpecialEntity;

import java.util.ArrayList;
import java.util.List;

public class ChooseSpecialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private List<SpecialEntity.SetListBean> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public ChooseSpecialAdapter(Context context, List<SpecialEntity.SetListBean> list) {
        mContext = context;
        // The given list replaces the empty default and is held as is, so edits to it need a
        // notify call to appear.
        mData = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_choose_from_special, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        SpecialEntity.SetListBean bean = mData.get(position);
        ImageUtils.show(mContext, bean.coverimg, viewHolder.image);
        viewHolder.title.setText(bean.setname);
        // mouldnum is inserted into the format held by the piece_num string resource; if the
        // placeholder does not match mouldnum's type, String.format throws.
        viewHolder.num.setText(String.format(mContext.getString(R.string.piece_num), bean.mouldnum));

        // A new listener is attached on every bind, so a recycled row reports its current position
        // and not the one it held before.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called with no null check, so setOnItemClickListener must be
                // called before rows can be tapped.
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
        private TextView title;
        private TextView num;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root_layout);
            image = itemView.findViewById(R.id.iv_image);
            title = itemView.findViewById(R.id.tv_title);
            num = itemView.findViewById(R.id.tv_num);
        }
    }
}
