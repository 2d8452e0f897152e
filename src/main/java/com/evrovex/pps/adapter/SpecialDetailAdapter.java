/*
 * Binds each MouldListBean into a two-column grid cell of item_special_detail. The cell's width is
 * half the screen minus a margin, and its height follows the item's rate string. The image is the
 * item's thumb, a cached video frame, or the raw img url, and a play icon marks img urls ending in
 * .mp4. Taps on the root layout go to the listener by position.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.fresco.FrescoUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.base.ListBaseAdapter;
import com.evrovex.pps.adapter.base.SuperViewHolder;
import com.evrovex.pps.network.entity.SpecialDetailEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.VideoThumb;
import com.evrovex.pps.widget.CustomSimpleDraweeView;

public class SpecialDetailAdapter extends ListBaseAdapter<SpecialDetailEntity.MouldListBean> {
    private Context mContext;
    /**
     * Loading placeholder colours. The index mask in onBindItemHolder depends on there being
     * exactly four.
     */
    private int[] mPlaceHolders = {R.color.place_holder1, R.color.place_holder2, R.color.place_holder3, R.color.place_holder4};
    private SpecialDetailAdapter.OnItemClickListener mOnItemClickListener;

    public SpecialDetailAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_special_detail;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        RelativeLayout rlItem = holder.getView(R.id.rl_item);
        CustomSimpleDraweeView draweeView = holder.getView(R.id.draweeView);
        draweeView.setRadius(DensityUtil.dip2px(5f));
        ImageView play = holder.getView(R.id.iv_play);
        LinearLayout root_layout = (LinearLayout) holder.getView(R.id.root_layout);
        SpecialDetailEntity.MouldListBean item = mDataList.get(position);
        setOnItemClickListener(root_layout, position);

        ViewGroup.LayoutParams layoutParams = rlItem.getLayoutParams();
        // Two columns share what is left after the margin. For example, a 1080-pixel screen with
        // dip2px(45) giving 135 yields w = 472.
        int w = (CommonUtils.getScreenWidth(mContext) - DensityUtil.dip2px(45)) / 2;
        layoutParams.width = w;
        // Rate reads width:height, and multiplying before dividing rounds only once. For w = 472,
        // "3:4" gives 629, "4:3" gives 354 and "9:16" gives 839. Any other rate, null included,
        // stays square.
        if ("1:1".equals(item.rate)) {
            layoutParams.height = w;
            draweeView.setAspectRatio(1);
        } else if ("3:4".equals(item.rate)) {
            layoutParams.height = w * 4 / 3;
            draweeView.setAspectRatio(0.75f);
        } else if ("4:3".equals(item.rate)) {
            layoutParams.height = w * 3 / 4;
            draweeView.setAspectRatio(1.3333334f);
        } else if ("9:16".equals(item.rate)) {
            layoutParams.height = w * 16 / 9;
            draweeView.setAspectRatio(0.5625f);
        } else {
            layoutParams.height = w;
            draweeView.setAspectRatio(1);
        }

        //显示图片
        String url = item.img;
        if (!TextUtils.isEmpty(item.img)) {
            if (item.img.endsWith(".mp4")) {
                //先查询缓存,如果缓存不存在则是网络图片
                if (TextUtils.isEmpty(item.thumb)) {
                    // VideoThumb.get returns null when no frame is cached. A hit is written back
                    // into item.thumb, so later binds of the same item skip the lookup.
                    String cacheUrl = VideoThumb.get(item.img);
                    if (cacheUrl != null) {
                        item.thumb = cacheUrl;
                    }
                }
                play.setVisibility(View.VISIBLE);
            } else {
                play.setVisibility(View.GONE);
            }
        } else {
            play.setVisibility(View.GONE);
        }

        // Masking the low two bits of the clock gives 0 to 3, which is always a valid index into
        // the four placeholders.
        long randomNum = System.currentTimeMillis() & 3;
        int placeHolder = mPlaceHolders[(int) (randomNum)];

        //如果是视频就返回视频截图地址
        url = TextUtils.isEmpty(item.thumb) ? url : item.thumb;

        // A non-empty thumb replaces the img url. A video with neither a thumb nor a cached frame
        // therefore loads its .mp4 url as is.
        FrescoUtils.showImage(FrescoUtils.addCompressPara(url, Constants.IMAGE_SUFFIX_DEFAULT), draweeView, true, w / 2, placeHolder);
    }

    /**
     * The listener field is read at click time, so a listener set after binding still gets clicks.
     * The position reported is the one captured at bind time.
     */
    private void setOnItemClickListener(LinearLayout root_layout, final int v) {
        root_layout.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int v);
    }

    public void setOnItemClickListener(SpecialDetailAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
