/*
 * A RecyclerView adapter for a grid of PastIncludeEntity.DataBean posts, followed by one footer
 * row. Each post shows an image sized from the usable screen width, the column count and its rate
 * string, plus a play marker for .mp4 links, the author's name and avatar, and a like button.
 * Likes are optimistic. presupposePraiseSuccess flips the bean's ispraise and praisenum and
 * redraws right away. requestPraise then sends the new state and calls presupposePraiseSuccess
 * again to flip back when the server rejects it or the call fails. Tapping the image opens
 * PastIncludeTemplateDialog with the same bean, and its praise callback refreshes the row.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.library.common.utils.fresco.FrescoUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.UserCenterNewActivity;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.PastIncludeEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.VideoThumb;
import com.evrovex.pps.widget.PastIncludeTemplateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PastIncludeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    /**
     * The constructor replaces this with the caller's list reference, so the adapter reads the
     * caller's data directly.
     */
    private List<PastIncludeEntity.DataBean> mData = new ArrayList<>();
    /**
     * View types: COMMON for every position below mData.size(), FOOTER for the single extra
     * position after them.
     */
    private static final int COMMON = 0;
    private static final int FOOTER = 1;
    private boolean isFooterVisible = false;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The usable width is divided by this column count. A value of 3 forces square cells; any
     * other value sizes cells from each post's rate.
     */
    private int mSpanCount = 2;
    //统一颜色处理
    private int[] mPlaceHolders = new int[]{
            R.color.place_holder1, R.color.place_holder2,
            R.color.place_holder3, R.color.place_holder4};

    public PastIncludeAdapter(Activity activity, List<PastIncludeEntity.DataBean> data) {
        this.mActivity = activity;
        this.mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setFootViewVisible(boolean visible) {
        this.isFooterVisible = visible;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case COMMON:
                View commonView = LayoutInflater.from(mActivity).inflate(R.layout.item_past_include, parent, false);
                viewHolder = new ViewHolder(commonView);
                break;
            case FOOTER:
                View footerView = LayoutInflater.from(mActivity).inflate(R.layout.find_before, parent, false);
                viewHolder = new FootViewHolder(footerView);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        switch (type) {
            case COMMON:
                final ViewHolder viewHolder = (ViewHolder) holder;
                final PastIncludeEntity.DataBean bean = mData.get(position);
                ViewGroup.LayoutParams lp = viewHolder.ivPic.getLayoutParams();
                // Cell width is the display width minus 24dp, divided by the span count. For
                // example, on a 1080px display at density 3, 24dp is 72px, so 1008 / 2 gives 504px
                // per cell.
                int screenWidth = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - DensityUtil.dip2px(24);
                int width = screenWidth / mSpanCount;
                if (mSpanCount == 3) {
                    lp.height = width;
                    viewHolder.ivPic.setAspectRatio(1f);
                } else {
                    //根据rate计算高度
                    if ("1:1".equals(bean.rate)) {
                        lp.height = width;
                        viewHolder.ivPic.setAspectRatio(1f);
                    } else if ("3:4".equals(mData.get(position).rate)) {
                        lp.height = width * 4 / 3;
                        viewHolder.ivPic.setAspectRatio(3f / 4f);
                    } else if ("4:3".equals(mData.get(position).rate)) {
                        lp.height = width * 3 / 4;
                        viewHolder.ivPic.setAspectRatio(4f / 3f);
                    } else if ("9:16".equals(mData.get(position).rate)) {
                        lp.height = width * 16 / 9;
                        viewHolder.ivPic.setAspectRatio(9f / 16f);
                    } else {
                        lp.height = width;
                        viewHolder.ivPic.setAspectRatio(1f);
                    }
                }
                String url = mData.get(position).img;
                if (!TextUtils.isEmpty(mData.get(position).img)) {
                    url = mData.get(position).img;
                }
                // For a video link, the thumbnail path from VideoThumb is used when it isn't null;
                // otherwise the .mp4 link itself is kept. The play icon shows in both cases and is
                // hidden for other links, because holders are recycled.
                if (url.endsWith(".mp4")) {
                    String path = VideoThumb.get(url);
                    if (path != null) {
                        url = path;
                    }
                    viewHolder.ivPlay.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivPlay.setVisibility(View.GONE);
                }

                // Masking with 3 keeps only the two lowest bits, so the index is always 0 to 3,
                // inside the four-entry array. For example, a time ending in binary 110 gives
                // index 2.
                long val = System.currentTimeMillis() & 3L;
                int index = (int) val;
                int placeHolder = mPlaceHolders[index];
                FrescoUtils.showImage(FrescoUtils.addCompressPara(url, Constants.IMAGE_SUFFIX_DEFAULT), viewHolder.ivPic, true, width / 2, placeHolder);

                viewHolder.tvTitle.setText(bean.username);
                ImageUtils.showAvatar(mActivity, bean.userimg, viewHolder.ivAvatar, R.mipmap.default_avatar);
                //加载点赞情况
                setPraiseUI(viewHolder.ivLike, viewHolder.tvLikeNum, bean);
                //设置点赞监听
                setPraiseListener(viewHolder.ivLike, viewHolder.tvLikeNum, bean);
                // The user centre opens only when Utils.isLoginAndIntent returns true for this
                // activity.
                viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.isLoginAndIntent(mActivity)) {
                            intentUserCenter(bean);
                        }
                    }
                });
                // The dialog gets the same bean object. Its callback reads praisenum back from
                // that bean rather than from the callback, and only the icon depends on the praise
                // flag. Any exception while building or showing the dialog is printed, so the tap
                // does nothing instead of crashing.
                viewHolder.ivPic.setOnClickListener(view -> {
                    try {
                        PastIncludeTemplateDialog dialog = new PastIncludeTemplateDialog(mActivity, mData.get(position));
                        dialog.setOnPraiseListener(new PastIncludeTemplateDialog.OnPraiseListener() {
                            @Override
                            public void onPraise(boolean praise) {
                                if (praise) {
                                    viewHolder.ivLike.setImageResource(R.drawable.praised);
                                    viewHolder.tvLikeNum.setText(String.valueOf(mData.get(position).praisenum));
                                } else {
                                    viewHolder.ivLike.setImageResource(R.drawable.praise);
                                    viewHolder.tvLikeNum.setText(String.valueOf(mData.get(position).praisenum));
                                }
                            }
                        });
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                break;
            case FOOTER:
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                // The footer is forced visible with a fixed text on every bind.
                footViewHolder.tvFindBefore.setVisibility(View.VISIBLE);
                footViewHolder.tvFindBefore.setText("没有更多啦!");
                break;
            default:
                break;
        }

    }

    private void intentUserCenter(PastIncludeEntity.DataBean bean) {
        Intent intent = new Intent(mActivity, UserCenterNewActivity.class);
        // The author's id is passed under the key "user_id".
        intent.putExtra("user_id", bean.userid);
        mActivity.startActivity(intent);
    }

    private void setPraiseListener(ImageView ivLike, TextView tvLikeNum, PastIncludeEntity.DataBean bean) {
        // Without a network, neither the bean nor the UI changes and only a toast appears. With a
        // network, the optimistic flip happens before the request, so requestPraise sees the
        // already-toggled ispraise.
        ivLike.setOnClickListener(v -> {
            if (CommonUtils.isNetworkAvailable()) {
                presupposePraiseSuccess(ivLike, tvLikeNum, bean);
                requestPraise(ivLike, tvLikeNum, bean);
            } else
                CustomToask.showNoNetworkToast();
        });
    }

    private void requestPraise(final ImageView ivLike, final TextView tvLikeNum, final PastIncludeEntity.DataBean bean) {
        Map<String, String> map = new HashMap<>();
        map.put("mouldid", bean.mid);
        // Because the bean was flipped first, ispraise true means the user just liked the post, so
        // status "1" is sent; unliking sends "0". For example, an unliked post at 10 likes becomes
        // ispraise true with 11 likes, and "1" is sent.
        map.put("status", bean.ispraise ? "0" : "1");
        RetrofitHelper.getTemplateApi().praise(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        baseEntity -> {
                            // A busCode of "0" counts as success and shows a toast matching the
                            // new state. Any other code shows busMsg and flips the bean back, so
                            // in the example 11 returns to 10 and the icon reverts.
                            if (TextUtils.equals("0", baseEntity.busCode)) {
                                if (bean.ispraise) {
                                    CustomToask.showToast(R.string.praise_success);
                                } else {
                                    CustomToask.showToast(R.string.cancel_praise);
                                }
                            } else {
                                CustomToask.showToast(baseEntity.busMsg);
                                presupposePraiseSuccess(ivLike, tvLikeNum, bean);
                            }
                        }, throwable -> {
                            // A failed call is rolled back the same way as a rejected one.
                            throwable.printStackTrace();
                            presupposePraiseSuccess(ivLike, tvLikeNum, bean);
                        }
                );
    }


    private void presupposePraiseSuccess(ImageView ivLike, TextView tvLikeNum, PastIncludeEntity.DataBean bean) {
        // Two calls restore the original flag and count, which is why this one method serves both
        // the optimistic update and the rollback.
        bean.ispraise = !bean.ispraise;
        if (bean.ispraise)
            bean.praisenum += 1;
        else
            bean.praisenum -= 1;
        setPraiseUI(ivLike, tvLikeNum, bean);
    }

    private void setPraiseUI(ImageView ivLike, TextView tvLikeNum, PastIncludeEntity.DataBean bean) {
        //设置text赞的数量
        tvLikeNum.setText(NumberUtils.formatWan(bean.praisenum, mActivity.getString(R.string.wan)));
        if (bean.ispraise)
            ivLike.setImageResource(R.drawable.praised);
        else
            ivLike.setImageResource(R.drawable.praise);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the end of the data is treated as the footer.
        if (position < mData.size()) {
            return COMMON;
        } else {
            return FOOTER;
        }
    }

    @Override
    public int getItemCount() {
        // The footer adds a row only when there is data. For example, six posts give seven rows
        // with the footer at position 6, while an empty list gives zero rows and so no lone
        // footer.
        if (mData.size() > 0)
            return mData.size() + 1;
        return mData.size();
    }

    public class FootViewHolder extends RecyclerView.ViewHolder {
        TextView tvFindBefore;

        FootViewHolder(View itemView) {
            super(itemView);
            tvFindBefore = (TextView) itemView.findViewById(R.id.find_before);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView ivPic;
        LinearLayout rootLayout;
        ImageView ivAvatar;
        TextView tvTitle;
        ImageView ivLike;
        TextView tvLikeNum;
        ImageView ivPlay;

        public ViewHolder(View view) {
            super(view);
            rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
            ivPic = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
            ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            ivLike = (ImageView) view.findViewById(R.id.iv_like);
            tvLikeNum = (TextView) view.findViewById(R.id.tv_like_num);
            ivPlay = (ImageView) view.findViewById(R.id.iv_play);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
