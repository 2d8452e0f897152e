/*
 * Binds a list of theme entries into image cells for a RecyclerView grid of mSpanCount columns.
 * Each bind sizes the picture from the screen width and the entry's rate string. When the URL ends
 * in ".mp4", it swaps in a thumbnail path if one is available and shows a play icon. The image is
 * then loaded through Fresco with a placeholder color. Taps on a cell go to the optional
 * OnItemClickListener as a position.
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

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.fresco.FrescoUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.HotThemeListEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.VideoThumb;

import java.util.ArrayList;
import java.util.List;

public class HotThemeAdapter extends RecyclerView.Adapter<HotThemeAdapter.ViewHolder> {

    private Context mContext;
    private List<HotThemeListEntity.DataBean> mData = new ArrayList<>();
    /**
     * Column count; it divides the usable screen width to get the base cell height, and a value of
     * 3 makes every cell square whatever its rate.
     */
    private int mSpanCount = 2;

    /**
     * Four placeholder colors; onBindViewHolder picks one of them by an index from 0 to 3.
     */
    private int[] mPlaceHolders = new int[] {
            R.color.place_holder1, R.color.place_holder2, R.color.place_holder3, R.color.place_holder4};
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Stores the given list itself with the default span of 2, so later changes to that list need
     * a notify call before they show.
     */
    public HotThemeAdapter(Context ctx, List<HotThemeListEntity.DataBean> data) {
        mContext = ctx;
        mData = data;
    }

    public HotThemeAdapter(Context ctx, List<HotThemeListEntity.DataBean> data, int spanCount) {
        mContext = ctx;
        mData = data;
        mSpanCount = spanCount;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_hot_theme, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final ViewGroup.LayoutParams params = viewHolder.pic.getLayoutParams();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Usable width is the screen width less 24dp of margin; the base height is that width
        // split by the column count, for example 1008px over 2 columns gives 504px.
        int width = wm.getDefaultDisplay().getWidth() - DensityUtil.dip2px(24);
        int height = width / mSpanCount;
        if (mSpanCount == 3) {
            params.height = height;
            viewHolder.pic.setAspectRatio((float) 1);
        } else {
            // With any span other than 3 the entry's rate string picks the height; a missing or
            // unrecognized rate reaches the final branch and stays square.
            if ("1:1".equals(mData.get(position).rate)) {
                params.height = height;
                viewHolder.pic.setAspectRatio((float) 1);
            } else if ("3:4".equals(mData.get(position).rate)) {
                // A 3:4 rate makes a taller cell: 504 * 4 / 3 = 672px. The aspect ratio is passed
                // as width over height.
                params.height = height * 4 / 3;
                viewHolder.pic.setAspectRatio((float) 3 / 4);
            } else if ("4:3".equals(mData.get(position).rate)) {
                // A 4:3 rate gives a shorter cell: 504 * 3 / 4 = 378px, multiplying before
                // dividing so integer division loses less.
                params.height = height * 3 / 4;
                viewHolder.pic.setAspectRatio((float) 4 / 3);
            } else if ("9:16".equals(mData.get(position).rate)) {
                // A 9:16 rate gives the tallest cell: 504 * 16 / 9 = 896px.
                params.height = height * 16 / 9;
                viewHolder.pic.setAspectRatio((float) 9 / 16);
            } else {
                params.height = height;
                viewHolder.pic.setAspectRatio((float) 1);
            }
        }

        String mediaUrl = mData.get(position).img;
        if (!TextUtils.isEmpty(mData.get(position).img)) {
            mediaUrl = mData.get(position).img;
        }
        // Any ".mp4" entry shows the play icon; VideoThumb.get replaces the URL only when it
        // returns a non-null path, otherwise the video URL itself goes to the loader.
        if (mediaUrl.endsWith(".mp4")) {
            String path = VideoThumb.get(mediaUrl);
            if (path != null) {
                mediaUrl = path;
            }
            viewHolder.play.setVisibility(View.VISIBLE);
        } else {
            viewHolder.play.setVisibility(View.GONE);
        }

        // Masking the current time with 0x03 keeps its two lowest bits, so the index is always 0
        // to 3 and matches the four placeholder colors.
        int index = (int) (System.currentTimeMillis() & 0x03);
        int placeholder = mPlaceHolders[index];
        // The URL gets the default compression suffix through addCompressPara, and the cell width,
        // usable width over the column count, is passed with the chosen placeholder.
        FrescoUtils.showImage(FrescoUtils.addCompressPara(mediaUrl, Constants.IMAGE_SUFFIX_DEFAULT),
                viewHolder.pic, true, width / mSpanCount, placeholder);

        // The click reports the position passed to this bind, and only when a listener has been
        // set.
        viewHolder.root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the root layout, the picture and the play icon once per inflated item_hot_theme
     * view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView pic;
        public ImageView play;
        public LinearLayout root_layout;

        public ViewHolder(View view) {
            super(view);
            root_layout = (LinearLayout) view.findViewById(R.id.root_layout);
            pic = (SimpleDraweeView) view.findViewById(R.id.pic);
            play = (ImageView) view.findViewById(R.id.play);
        }
    }
}
