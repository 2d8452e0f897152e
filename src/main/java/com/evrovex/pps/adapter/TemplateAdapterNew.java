/*
 * Shows template entries in a two- or three-column grid and appends one footer row after them
 * whenever the list is non-empty. getItemViewType splits positions into entries and the footer,
 * and onCreateViewHolder inflates pps_template_item or find_before to match. onBindViewHolder
 * either sizes and loads an entry image or shows or hides the footer text, following the flag from
 * setFootViewVisible. In a staggered grid, the footer is stretched across all columns when
 * attached, and footer taps call onFindBeforeClick on the entries' listener.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.fresco.FrescoUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.VideoThumb;

import java.util.ArrayList;

public class TemplateAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<TemplateListEntity.DataBean> mList;
    private TemplateAdapterNew.OnItemClickListener mOnItemClickListener;
    private int mSpanCount = 2;
    private int[] mPlaceHolders = {R.color.place_holder1, R.color.place_holder2, R.color.place_holder3, R.color.place_holder4};
    /**
     * View type ids returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder, so all three must stay in step.
     */
    private static final int COMMON = 0;
    private static final int FOOTER = 1;

    /**
     * Read only when the footer is bound. setFootViewVisible does not notify the adapter, so a
     * change shows the next time the footer row is bound.
     */
    private boolean isFooterVisible = false;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout root_layout;
        public SimpleDraweeView pic;
        public ImageView play;
        public TextView name;

        public ViewHolder(View view) {
            super(view);
            root_layout = (LinearLayout) view.findViewById(R.id.root_layout);
            pic = (SimpleDraweeView) view.findViewById(R.id.pic);
            play = (ImageView) view.findViewById(R.id.play);
            name = (TextView) view.findViewById(R.id.name);
        }
    }

    public class FootViewHolder extends RecyclerView.ViewHolder {
        public TextView tvFindBefore;

        public FootViewHolder(View view) {
            super(view);
            tvFindBefore = (TextView) view.findViewById(R.id.find_before);
        }
    }

    public TemplateAdapterNew(Context context, ArrayList<TemplateListEntity.DataBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * A span count of 3 makes every entry square. Any other count sizes entries from their rate.
     */
    public TemplateAdapterNew(Context context, ArrayList<TemplateListEntity.DataBean> list, int spanCount) {
        this.mContext = context;
        this.mList = list;
        this.mSpanCount = spanCount;
    }

    public void setOnItemClickListener(TemplateAdapterNew.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    public void setFootViewVisible(boolean footViewVisible) {
        isFooterVisible = footViewVisible;
    }

    /**
     * The footer calls onFindBeforeClick without a null check, so a listener must be set before a
     * visible footer can be tapped.
     */
    public interface OnItemClickListener {
        void onClick(int v);

        void onFindBeforeClick();
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0, with no footer. Three entries give 4, the fourth being the
        // footer.
        if (mList.size() > 0) {
            return mList.size() + 1;
        } else {
            return mList.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int itemVuewType = getItemViewType(position);
        switch (itemVuewType) {
            case COMMON:
                final ViewHolder viewHolder = (ViewHolder) holder;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.pic.getLayoutParams();
                WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                // Same sizing as TemplateAdapter. A 1080-pixel display with dip2px(24) giving 72
                // yields w = 504 at two columns and 336 at three.
                int w = (windowManager.getDefaultDisplay().getWidth() - DensityUtil.dip2px(24)) / mSpanCount;
                if (mSpanCount == 3) {
                    layoutParams.height = w;
                    viewHolder.pic.setAspectRatio(1f);
                } else {
                    // Rate reads width:height. For w = 504, "3:4" gives 672, "4:3" gives 378 and
                    // "9:16" gives 896. Any other value, null included, stays square.
                    if ("1:1".equals(mList.get(position).rate)) {
                        layoutParams.height = w;
                        viewHolder.pic.setAspectRatio(1f);
                    } else if ("3:4".equals(mList.get(position).rate)) {
                        layoutParams.height = w * 4 / 3;
                        viewHolder.pic.setAspectRatio(0.75f);
                    } else if ("4:3".equals(mList.get(position).rate)) {
                        layoutParams.height = w * 3 / 4;
                        viewHolder.pic.setAspectRatio(1.3333334f);
                    } else if ("9:16".equals(mList.get(position).rate)) {
                        layoutParams.height = w * 16 / 9;
                        viewHolder.pic.setAspectRatio(0.5625f);
                    } else {
                        layoutParams.height = w;
                        viewHolder.pic.setAspectRatio(1);
                    }
                }

                String url = mList.get(position).img;
                if (!TextUtils.isEmpty(mList.get(position).resImg)) {
                    url = mList.get(position).resImg;
                }

                // A cached frame replaces an .mp4 url when available; otherwise the video url is
                // loaded as is. The play icon shows in both cases.
                if (url.endsWith(".mp4")) {
                    //先查询缓存,如果缓存不存在则是网络图片
                    String cacheUrl = VideoThumb.get(url);
                    url = cacheUrl == null ? url : cacheUrl;
                    viewHolder.play.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.play.setVisibility(View.GONE);
                }

                // The low two clock bits pick one of the four placeholder colours, always an index
                // from 0 to 3.
                long randomNum = System.currentTimeMillis() & 3;
                int placeHolder = mPlaceHolders[(int) (randomNum)];

                FrescoUtils.showImage(FrescoUtils.addCompressPara(url, Constants.IMAGE_SUFFIX_DEFAULT), viewHolder.pic, true, w / 2, placeHolder);
                viewHolder.name.setText(mList.get(position).desc);
                // Visibility is reset on each bind since recycled holders keep the previous
                // entry's state.
                if (TextUtils.isEmpty(mList.get(position).desc)) {
                    viewHolder.name.setVisibility(View.GONE);
                } else {
                    viewHolder.name.setVisibility(View.VISIBLE);
                }

                viewHolder.root_layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null)
                            mOnItemClickListener.onClick(position);
                    }
                });
                break;
            case FOOTER:
                // The cast matches because onCreateViewHolder builds a FootViewHolder for the
                // FOOTER type.
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                // A hidden footer still occupies its position, with its text set to GONE. The
                // click handler is attached only while the footer is visible.
                if (isFooterVisible) {
                    footViewHolder.tvFindBefore.setVisibility(View.VISIBLE);
                    footViewHolder.tvFindBefore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
    public int getItemViewType(int position) {
        // Positions inside the list are entries. The one extra position that getItemCount adds is
        // the footer.
        if (position < mList.size()) {
            return COMMON;
        }
        return FOOTER;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only a staggered grid gives items StaggeredGridLayoutManager params, so under other
        // layout managers nothing changes here.
        if (isStaggeredGridLayout(holder)) {
            handleLayoutIfStaggeredGridLayout(holder, holder.getLayoutPosition());
        }
    }

    private boolean isStaggeredGridLayout(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        return layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams;
    }

    /**
     * Full span stretches the footer across every column instead of placing it in one column
     * beside entries.
     */
    protected void handleLayoutIfStaggeredGridLayout(RecyclerView.ViewHolder holder, int position) {
        if (isFooter(position)) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            p.setFullSpan(true);
        }
    }

    /**
     * True only for position itemCount - 1. With an empty list the count is 0, so no position
     * matches.
     */
    public boolean isFooter(int position) {
        int itemCount = getItemCount();
        return (position < itemCount) && (position >= itemCount - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType returns only COMMON or FOOTER, so one branch always creates the holder.
        switch (viewType) {
            case COMMON:
                View viewCommon = LayoutInflater.from(mContext).inflate(R.layout.pps_template_item, parent, false);
                holder = new ViewHolder(viewCommon);
                break;
            case FOOTER:
                View viewFooter = LayoutInflater.from(mContext).inflate(R.layout.find_before, parent, false);
                holder = new FootViewHolder(viewFooter);
                break;
        }
        return holder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
