/*
 * Lists template covers to choose from in SelectCoverActivity. Each cover is sized from its rate
 * string, drawn through Fresco with a placeholder colour, and shown with a selected overlay when
 * it is the chosen item. A tap stores the position in mSelectItem, rebinds all items so only that
 * one shows the overlay, and passes the bean to the listener. Binding the last position asks the
 * hosting activity for more data unless setIsNoMore(true) was called, so the context must be a
 * SelectCoverActivity.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.fresco.FrescoUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.SelectCoverActivity;
import com.evrovex.pps.adapter.base.ListBaseAdapter;
import com.evrovex.pps.adapter.base.SuperViewHolder;
import com.evrovex.pps.network.entity.SpecialDetailEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.VideoThumb;

public class SelectCoverAdapter extends ListBaseAdapter<SpecialDetailEntity.MouldListBean> {

    private Context mContext;
    private boolean mIsNoMore;
    private OnItemClickListener mOnItemClickListener;
    /**
     * -1 means nothing is selected: no position matches, so every overlay is hidden.
     */
    private int mSelectItem = -1;
    /**
     * Cover width of 80dp, converted to pixels. The heights and the Fresco size argument below are
     * derived from it.
     */
    private int mDraweeViewWidth;
    private int[] mPlaceHolders = new int[]{
            R.color.place_holder1,
            R.color.place_holder2,
            R.color.place_holder3,
            R.color.place_holder4
    };

    public SelectCoverAdapter(Context context) {
        super(context);
        mContext = context;

        mDraweeViewWidth = DensityUtil.dip2px(80);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_select_cover;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {

        RelativeLayout rlRootView = holder.getView(R.id.rl_root_view);
        SimpleDraweeView simpleDraweeView = holder.getView(R.id.draweeView);
        RelativeLayout rlSelect = holder.getView(R.id.rl_select);

        if (mSelectItem == position) {
            rlSelect.setVisibility(View.VISIBLE);
        } else {
            rlSelect.setVisibility(View.GONE);
        }

        SpecialDetailEntity.MouldListBean item = mDataList.get(position);


        // onItemClick监听
        setOnItemClickListener(item, position, rlRootView);

        // 设置宽高
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) simpleDraweeView.getLayoutParams();
        // Height follows the width:height rate with integer division. For a 240 px width: "3:4"
        // gives 320, "4:3" gives 180, and "9:16" gives 240*16/9 = 426.
        if ("1:1".equals(item.rate)) {
            layoutParams.height = mDraweeViewWidth;
            simpleDraweeView.setAspectRatio(1.0f);
        } else if ("3:4".equals(item.rate)) {
            layoutParams.height = mDraweeViewWidth * 4 / 3;
            simpleDraweeView.setAspectRatio(0.75f);
        } else if ("4:3".equals(item.rate)) {
            layoutParams.height = mDraweeViewWidth * 3 / 4;
            simpleDraweeView.setAspectRatio(1.333333333f);
        } else if ("9:16".equals(item.rate)) {
            layoutParams.height = mDraweeViewWidth * 16 / 9;
            simpleDraweeView.setAspectRatio(0.5625f);
        } else {
            // Any other rate, including null, falls back to a square cover.
            layoutParams.height = mDraweeViewWidth;
            simpleDraweeView.setAspectRatio(1.0f);
        }

        // 视频换成缩略图
        if (!TextUtils.isEmpty(item.img)) {
            // An .mp4 URL is swapped for a thumbnail from VideoThumb and written back into the
            // bean, so later binds see the image URL. If no thumbnail is returned, the video URL
            // is kept.
            if (item.img.endsWith(".mp4")) {
                String img = VideoThumb.get(item.img);
                if (img != null) {
                    item.img = img;
                }
            }
        }

        // 设置封面
        int index = (int) (System.currentTimeMillis() & 0x3);
        // The index is the low two bits of the clock, 0 to 3, so each bind picks one of the four
        // placeholder colours. For example, a time ending in binary 10 gives index 2.
        int placeHolderResId = mPlaceHolders[index];
        FrescoUtils.showImage(
                FrescoUtils.addCompressPara(Utils.replaceImg(item.img), Constants.IMAGE_SUFFIX_DEFAULT),
                simpleDraweeView, true, mDraweeViewWidth / 2, placeHolderResId);

        // 底部加载更多
        setLoadMoreListener(position);
    }

    /**
     * 底部加载监听
     */
    private void setLoadMoreListener(int position) {
        // This runs on every bind of the last position, not once per page, so re-binding that item
        // calls the activity again.
        if (position == getItemCount() - 1) {
            if (mIsNoMore) {
                return;
            }

            ((SelectCoverActivity) mContext).onLastItemVisible();
        }
    }


    /**
     * 设置onItemClick事件
     */
    private void setOnItemClickListener(SpecialDetailEntity.MouldListBean bean, int position, RelativeLayout rlRootView) {
        rlRootView.setOnClickListener(view -> {
            // With no listener set, a tap changes nothing, including the selection.
            if (mOnItemClickListener == null) {
                return;
            }

            mSelectItem = position;
            notifyDataSetChanged();

            mOnItemClickListener.onItemClick(bean);
        });
    }

    public void setIsNoMore(boolean isNoMore) {
        mIsNoMore = isNoMore;
    }

    /**
     * Lets the host preselect a cover; passing -1 clears the selection.
     */
    public void setSelectItem(int selectItem) {
        mSelectItem = selectItem;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    public interface OnItemClickListener {
        void onItemClick(SpecialDetailEntity.MouldListBean bean);
    }
}
