/*
 * Shows template entries as grid tiles and, when the list is non-empty, adds one trailing footer
 * row that spans the full grid width. The footer text is shown and tappable only after
 * setFootViewVisible(true); its tap goes to onFindBeforeClick, while tile taps go to onClick with
 * the position. The full-width span is installed in onAttachedToRecyclerView, so a
 * GridLayoutManager must already be set on the RecyclerView when this adapter is attached. Tile
 * images follow the same resImg-then-img choice with crop parameters appended.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.utils.QiniuUtils;
import com.evrovex.pps.widget.Rectangle1p1Layout;

import java.util.ArrayList;

public class ThemeStickerAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<TemplateListEntity.DataBean> mList;

    private static final int COMMON = 0;//普通的item
    private static final int FOOTER = 1;//footItem

    public ThemeStickerAdapterNew(Context context, ArrayList<TemplateListEntity.DataBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Read only while the footer is bound, so a change takes effect after the footer row is
     * rebound through a notify call.
     */
    private boolean isFooterVisible = false;

    public void setFootViewVisible(boolean footViewvisible) {
        isFooterVisible = footViewvisible;
    }

    @Override
    public int getItemCount() {
        // 6 tiles give 7 rows, with the footer at index 6; an empty list gives 0 rows and no
        // footer.
        if (mList.size() > 0) {
            return mList.size() + 1;
        } else {
            return mList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Index mList.size() is the only FOOTER index that getItemCount allows.
        if (position < mList.size()) {
            return COMMON;
        } else {
            return FOOTER;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);

        switch (type) {
            case COMMON:
                final TemplateListEntity.DataBean item = mList.get(position);
                ViewHolder viewHolder = (ViewHolder) holder;
                String showImg;
                // resImg wins when non-empty; otherwise img is loaded. The crop parameters are
                // appended in both cases.
                if (!TextUtils.isEmpty(item.resImg)) {
                    showImg = item.resImg;
                } else {
                    showImg = item.img;
                }
                ImageUtils.showVerticalRadius5(mContext, showImg + QiniuUtils.getNewCorpParams(), viewHolder.pic);
                viewHolder.root_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Called without a null check, so a listener must be set before tiles are
                        // tapped.
                        mOnItemClickListener.onClick(position);
                    }
                });
                break;
            case FOOTER:
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                // The footer text and its tap handler are set only when visible; otherwise the
                // text is GONE, so a hidden footer takes no height.
                if (isFooterVisible) {
                    footViewHolder.tvFindBefore.setVisibility(View.VISIBLE);
                    footViewHolder.tvFindBefore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Also called without a null check, so the listener is needed once the
                            // footer is shown.
                            mOnItemClickListener.onFindBeforeClick();
                        }
                    });
                } else {
                    footViewHolder.tvFindBefore.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets the span lookup; with other layout managers the footer is
        // laid out like any other row.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            //footItem占满整行
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    //当前是footItem
                    return isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    //判断是否是FootItem
    public boolean isFooter(int position) {
        // True only for the last index, getItemCount()-1. With 6 tiles only position 6 qualifies,
        // and with an empty list no position does, because the count is 0.
        return position < getItemCount() && position >= getItemCount() - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than COMMON or FOOTER.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case COMMON:
                view = LayoutInflater.from(mContext).inflate(R.layout.pps_sticker_item, parent, false);
                holder = new ViewHolder(view);
                break;
            case FOOTER:
                view = LayoutInflater.from(mContext).inflate(R.layout.find_before, parent, false);
                holder = new FootViewHolder(view);
                break;
            default:
                break;
        }

        return holder;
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

    public class FootViewHolder extends RecyclerView.ViewHolder {
        public TextView tvFindBefore;

        public FootViewHolder(View itemView) {
            super(itemView);
            // The footer text is not set here, so its wording comes from the find_before layout.
            tvFindBefore = (TextView) itemView.findViewById(R.id.find_before);
        }
    }

    public interface OnItemClickListener {
        void onClick(int postion);

        void onFindBeforeClick();
    }

}
