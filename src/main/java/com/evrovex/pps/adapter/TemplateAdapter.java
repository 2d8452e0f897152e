/*
 * Renders template entries as pps_template_item cells in a grid. Each image is sized from the
 * screen width divided by the span count and from the entry's rate. The image url prefers resImg
 * over img, and a cached video frame over an .mp4 url. The desc caption is shown only when
 * present, and taps are passed by position to the optional listener.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.fresco.FrescoUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.HomeThemeListEntity;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.VideoThumb;

import java.util.ArrayList;
import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<TemplateListEntity.DataBean> mList;
    private List<HomeThemeListEntity.ThemeListBean> mThemeList = new ArrayList<>();
    private TemplateAdapter.OnItemClickListener mOnItemClickListener;
    /**
     * Defaults to two columns. A span count of three turns every cell into a square, whatever its
     * rate.
     */
    private int mSpanCount = 2;
    private int[] mPlaceHolders = {R.color.place_holder1, R.color.place_holder2, R.color.place_holder3, R.color.place_holder4};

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

    public TemplateAdapter(Context context, ArrayList<TemplateListEntity.DataBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    public TemplateAdapter(Context context, ArrayList<TemplateListEntity.DataBean> list, int spanCount) {
        this.mContext = context;
        this.mList = list;
        this.mSpanCount = spanCount;
    }

    public void setOnItemClickListener(TemplateAdapter.OnItemClickListener onItemClickListener) {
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

        // The cast requires pic to sit directly inside a RelativeLayout in pps_template_item.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.pic.getLayoutParams();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Subtracts the margin and splits the rest evenly. A 1080-pixel display with dip2px(24)
        // giving 72 yields w = 504 at two columns and 336 at three.
        int w = (windowManager.getDefaultDisplay().getWidth() - DensityUtil.dip2px(24)) / mSpanCount;
        if (mSpanCount == 3) {
            layoutParams.height = w;
            viewHolder.pic.setAspectRatio(1f);
        } else {
            // Rate reads width:height. For w = 504, "3:4" gives 672, "4:3" gives 378 and "9:16"
            // gives 896. An unknown or null rate stays square.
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
        // A non-empty resImg overrides img as the image source.
        if (!TextUtils.isEmpty(mList.get(position).resImg)) {
            url = mList.get(position).resImg;
        }

        // For an .mp4 source, a cached frame replaces the url when one exists. Otherwise the video
        // url itself goes to Fresco. The play icon marks the cell either way.
        if (url.endsWith(".mp4")) {
            //先查询缓存,如果缓存不存在则是网络图片
            String cacheUrl = VideoThumb.get(url);
            url = cacheUrl == null ? url : cacheUrl;
            viewHolder.play.setVisibility(View.VISIBLE);
        } else {
            viewHolder.play.setVisibility(View.GONE);
        }

        // The low two bits of the clock pick one of the four placeholder colours, so the index
        // stays within 0 to 3.
        long randomNum = System.currentTimeMillis() & 3;
        int placeHolder = mPlaceHolders[(int) (randomNum)];

        FrescoUtils.showImage(FrescoUtils.addCompressPara(url, Constants.IMAGE_SUFFIX_DEFAULT), viewHolder.pic, true, w / 2, placeHolder);
        viewHolder.name.setText(mList.get(position).desc);
        // Visibility is set on every bind because a recycled holder keeps whatever state its
        // previous entry left.
        if (TextUtils.isEmpty(mList.get(position).desc)) {
            viewHolder.name.setVisibility(View.GONE);
        } else {
            viewHolder.name.setVisibility(View.VISIBLE);
        }

        viewHolder.root_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The null check lets the adapter run without a listener. The reported position is
                // the one captured at this bind.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout_template = LayoutInflater.from(mContext).inflate(R.layout.pps_template_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(layout_template);
        return viewHolder;
    }

    /**
     * Ids are positions, not item identities.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
