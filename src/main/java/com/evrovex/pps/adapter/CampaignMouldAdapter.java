/*
 * Shows a campaign's template entries as grid cards, each sized from its aspect-ratio string, with
 * one trailing footer row whenever any data exists. Binding a card loads its image or video
 * thumbnail and shows a rank badge for the first three entries in "hot" order. It also shows the
 * vote state and wires the avatar, like and picture gestures. Likes are applied to the item and
 * view at once, sent to the template API, and undone when the server rejects them or the call
 * fails. A double tap on the picture sends a vote to the campaign API, and binding the last data
 * row asks the load-more listener for the next page.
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
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.evrovex.pps.network.entity.CampaignMouldEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.VideoThumb;
import com.evrovex.pps.widget.CampaignTemplateDialog;
import com.evrovex.pps.widget.OnClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CampaignMouldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType: data rows are COMMON, and the single extra row
     * after them is FOOTER.
     */
    private static final int COMMON = 0;
    private static final int FOOTER = 1;

    private List<CampaignMouldEntity.DataBean> mData = new ArrayList<>();
    private Activity mActivity;
    /**
     * Number of grid columns used to split the usable screen width. The value 3 forces square
     * cards; any other value sizes cards from each item's rate.
     */
    private int mSpanCount = 2;
    /**
     * Four placeholder colours; a card picks one from the low two bits of the clock.
     */
    private int[] mPlaceHolders = {R.color.place_holder1, R.color.place_holder2,
        R.color.place_holder3, R.color.place_holder4};
    private boolean isFooterVisible = false;
    private String mOrder = null;
    /**
     * Left null until setItemPosition runs. Once it is set, each bind renumbers the first three
     * items 1, 2 and 3 for the rank badges.
     */
    private CampaignMouldEntity.DataBean mBean = null;
    /**
     * Campaign id sent as "campid" with every vote request.
     */
    private String mCampId = null;

    private OnItemClickListener mOnItemClickListener;
    private OnLoadMoreListener mOnLoadMoreListener;

    /**
     * The list is stored by reference, not copied, so changes the caller makes to it show up here
     * after a notify call.
     */
    public CampaignMouldAdapter(Activity activity, List<CampaignMouldEntity.DataBean> data, String order, String campId) {
        this.mActivity = activity;
        this.mData = data;
        this.mOrder = order;
        this.mCampId = campId;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setFootViewVisible(boolean visible) {
        this.isFooterVisible = visible;
    }

    /**
     * Adds one row for the footer only when there is at least one item; an empty list gives 0
     * rows, so no footer is shown.
     */
    @Override
    public int getItemCount() {
        if (mData.size() > 0) {
            return mData.size() + 1;
        }
        return mData.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        switch (type) {
            case COMMON:
                final ViewHolder viewHolder = (ViewHolder) holder;
                final CampaignMouldEntity.DataBean item = mData.get(position);
                ViewGroup.LayoutParams layoutParams = viewHolder.ivPic.getLayoutParams();
                ViewGroup.LayoutParams rlLayoutParams = viewHolder.voteSuccessLayout.getLayoutParams();
                // The card width is the screen width minus 24dp of padding, split across the
                // columns. For example, at a width of 1080px and a density of 3, the padding is
                // 72px, leaving 1008px, so each of 2 columns is 504px wide.
                int screenWidth = ((WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getWidth() - DensityUtil.dip2px(24);
                int width = screenWidth / mSpanCount;
                // With three columns every card is square, whatever its rate.
                if (mSpanCount == 3) {
                    layoutParams.height = width;
                    rlLayoutParams.height = width;
                    viewHolder.ivPic.setAspectRatio(1);
                } else {
                    // Heights multiply before they divide, so integer rounding happens only once.
                    // With a width of 504, "3:4" gives 672, "4:3" gives 378, "9:16" gives 896, and
                    // an unknown rate falls back to 504, a square. The image view and the vote
                    // overlay get the same height, so the overlay covers the picture exactly.
                    if ("1:1".equals(item.rate)) {
                        layoutParams.height = width;
                        rlLayoutParams.height = width;
                        viewHolder.ivPic.setAspectRatio(1);
                    } else if ("3:4".equals(item.rate)) {
                        layoutParams.height = width * 4 / 3;
                        rlLayoutParams.height = width * 4 / 3;
                        viewHolder.ivPic.setAspectRatio((float) 3 / 4);
                    } else if ("4:3".equals(item.rate)) {
                        layoutParams.height = width * 3 / 4;
                        rlLayoutParams.height = width * 3 / 4;
                        viewHolder.ivPic.setAspectRatio((float) 4 / 3);
                    } else if ("9:16".equals(item.rate)) {
                        layoutParams.height = width * 16 / 9;
                        rlLayoutParams.height = width * 16 / 9;
                        viewHolder.ivPic.setAspectRatio((float) 9 / 16);
                    } else {
                        layoutParams.height = width;
                        rlLayoutParams.height = width;
                        viewHolder.ivPic.setAspectRatio(1);
                    }
                }
                String imgUrl = item.img;
                if (!TextUtils.isEmpty(item.img)) {
                    imgUrl = item.img;
                }
                // A video URL is swapped for the local thumbnail path when VideoThumb has one;
                // otherwise the video URL itself is passed to the image loader. The play icon is
                // shown only for ".mp4" items.
                if (imgUrl.endsWith(".mp4")) {
                    String bitmapPath = VideoThumb.get(imgUrl);
                    if (bitmapPath != null) {
                        imgUrl = bitmapPath;
                    }
                    viewHolder.ivPlay.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivPlay.setVisibility(View.GONE);
                }
                // Masking with 3 keeps the index between 0 and 3, matching the four placeholders.
                // For example, a time ending in binary 110 picks index 2.
                int index = (int)(System.currentTimeMillis() & 3);
                int placeHolder = mPlaceHolders[index];
                FrescoUtils.showImage(FrescoUtils.addCompressPara(imgUrl, Constants.IMAGE_SUFFIX_DEFAULT), viewHolder.ivPic,
                    true, width, placeHolder);

                // This runs on every bind, not once. It overwrites the position field of the first
                // three items with 1 to 3, and lists with fewer items get only as many ranks as
                // they have.
                if (mBean != null) {
                    if (mData.size() == 1) {
                        mData.get(0).position = 1;
                    } else if (mData.size() == 2) {
                        mData.get(0).position = 1;
                        mData.get(1).position = 2;
                    } else if (mData.size() >= 3) {
                        mData.get(0).position = 1;
                        mData.get(1).position = 2;
                        mData.get(2).position = 3;
                    }
                }

                // Rank badges are set only in "hot" order, for positions 1 to 3; any other
                // position hides the badge.
                if ("hot".equals(mOrder)) {
                    switch (item.position) {
                        case 1:
                            viewHolder.ivRank.setVisibility(View.VISIBLE);
                            viewHolder.ivRank.setImageResource(R.mipmap.rank_01);
                            break;
                        case 2:
                            viewHolder.ivRank.setVisibility(View.VISIBLE);
                            viewHolder.ivRank.setImageResource(R.mipmap.rank_02);
                            break;
                        case 3:
                            viewHolder.ivRank.setVisibility(View.VISIBLE);
                            viewHolder.ivRank.setImageResource(R.mipmap.rank_03);
                            break;
                        default:
                            viewHolder.ivRank.setVisibility(View.GONE);
                            break;
                    }
                }
                viewHolder.tvTitle.setText(item.username);
                ImageUtils.showAvatar(mActivity, item.userimg, viewHolder.ivAvatar,
                    R.mipmap.square_pp);
                //投票成功
                if (item.isvote) {
                    viewHolder.voteSuccessLayout.setVisibility(View.VISIBLE);
                    viewHolder.tvVote.setText(String.format(mActivity.getString(R.string.have_vote), item.voteNum));
                } else {
                    viewHolder.voteSuccessLayout.setVisibility(View.GONE);
                }
                // The icon and count are drawn from the item's current state before the click
                // handler is attached. Both read and change the same bean, so a rebind shows any
                // like already toggled.
                setPraiseUI(viewHolder.ivLike, viewHolder.tvLikeNum, item);
                setPraiseListener(viewHolder.ivLike, viewHolder.tvLikeNum, item);
                // Binding the last data row, not the footer, triggers loading. It fires again each
                // time that row is bound.
                setLoadMoreListener(position);
                // The handler captures the position from bind time. It opens the user centre only
                // after Utils.isLoginAndIntent approves.
                viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.isLoginAndIntent(mActivity)) {
                            intentUserCenter(mData.get(position));
                        }
                    }
                });
                // The touch listener tells single taps from double taps: a single tap opens the
                // detail dialog, and a double tap votes.
                viewHolder.ivPic.setOnTouchListener(new com.evrovex.pps.widget.OnClickListener(new com.evrovex.pps.widget.OnClickListener.ClickCallback() {
                    @Override
                    public void onSingleClick() {
                        try {
                            CampaignTemplateDialog campaignTemplateDialog = new CampaignTemplateDialog(mActivity, mData.get(position));
                            // When the dialog reports a like change, this card's icon is switched
                            // and the raw praisenum of the item at this position is written to the
                            // count.
                            campaignTemplateDialog.setOnPraiseListener(new CampaignTemplateDialog.OnPraiseListener() {
                                @Override
                                public void onPraise(boolean isLike) {
                                    if (isLike) {
                                        viewHolder.ivLike.setImageResource(R.drawable.praised);
                                        viewHolder.tvLikeNum.setText(String.valueOf(mData.get(position).praisenum));
                                    } else {
                                        viewHolder.ivLike.setImageResource(R.drawable.praise);
                                        viewHolder.tvLikeNum.setText(String.valueOf(mData.get(position).praisenum));
                                    }
                                }
                            });
                            campaignTemplateDialog.show();
                        } catch (Exception e) {
                            // Any exception while building or showing the dialog is printed, and
                            // the tap is dropped.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDoubleClick() {
                        // This reads isvote from the bound item, which campaignVote sets on
                        // success.
                        if (item.isvote) {
                            CustomToask.showToast(mActivity.getString(R.string.has_voted));
                        } else {
                            campaignVote(item, viewHolder.voteSuccessLayout, viewHolder.tvVote,
                                viewHolder.ivBlueStar);
                        }
                    }
                }));
                break;
            case FOOTER:
                FootViewHolder footerHolder = (FootViewHolder)holder;
                // The "find before" link is made visible on every footer bind.
                footerHolder.tvFindBefore.setVisibility(View.VISIBLE);
                footerHolder.tvFindBefore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There is no null check here, so setOnItemClickListener must be called
                        // before the footer can be tapped.
                        mOnItemClickListener.onFindBeforeClick();
                    }
                });
                break;
        }
    }

    private void intentUserCenter(CampaignMouldEntity.DataBean dataBean) {
        Intent intent = new Intent(mActivity, UserCenterNewActivity.class);
        intent.putExtra("user_id", dataBean.userid);
        mActivity.startActivity(intent);
    }

    /**
     * Compares against the last data index, mData.size() - 1. For a 20-item list, position 19
     * fires the listener.
     */
    private void setLoadMoreListener(int position) {
        if (position == mData.size() - 1) {
            if (mOnLoadMoreListener != null) {
                mOnLoadMoreListener.OnLoadMore();
            }
        }
    }

    /**
     * Positions below the data size are cards; the one position past them is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < mData.size()) {
            return COMMON;
        } else {
            return FOOTER;
        }
    }

    /**
     * Only the two view types above are ever produced; any other type would return a null holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case COMMON:
                View view = LayoutInflater.from(mActivity).inflate(R.layout.item_campaign_mould,
                    parent, false);
                holder = new ViewHolder(view);
                break;
            case FOOTER:
                View foot = LayoutInflater.from(mActivity).inflate(R.layout.find_before, parent,
                    false);
                holder = new FootViewHolder(foot);
                break;
        }
        return holder;
    }

    /**
     * Without a network connection, only a toast is shown and neither the bean nor the view
     * changes.
     */
    private void setPraiseListener(final ImageView ivLike, final TextView tvLikeNum,
        final CampaignMouldEntity.DataBean dataBean) {
        ivLike.setOnClickListener(v -> {
            if (CommonUtils.isNetworkAvailable()) {
                // The toggle runs first, so the request below reads the new state and the user
                // sees the change before the server answers.
                presupposePraiseSuccess(ivLike, tvLikeNum, dataBean);
                requestPraise(ivLike, tvLikeNum, dataBean);
            } else {
                CustomToask.showNoNetworkToast();
            }
        });
    }

    /**
     * Sends the like or unlike for the template's "mouldid". The success toast is chosen from the
     * already toggled state.
     */
    private void requestPraise(final ImageView ivLike, final TextView tvLikeNum,
        final CampaignMouldEntity.DataBean dataBean) {
        Map<String, String> map = new HashMap<>();
        map.put("mouldid", dataBean.mid);
        // The status comes from the toggled state: a like just made (ispraise now true) sends "0",
        // and an unlike sends "1".
        map.put("status", dataBean.ispraise ? "0" : "1");

        RetrofitHelper.getTemplateApi()
            .praise(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(baseModelEntity -> {
                if (TextUtils.equals("0", baseModelEntity.busCode)) {
                    if (dataBean.ispraise) {
                        CustomToask.showToast(R.string.praise_success);
                    } else {
                        CustomToask.showToast(R.string.cancel_praise);
                    }
                } else {
                    // A business error toggles again, which restores the earlier flag and count.
                    CustomToask.showToast(baseModelEntity.busMsg);
                    presupposePraiseSuccess(ivLike, tvLikeNum, dataBean);
                }
            }, throwable -> {
                throwable.printStackTrace();
                // A network or parsing failure also undoes the optimistic toggle.
                presupposePraiseSuccess(ivLike, tvLikeNum, dataBean);
            });
    }

    /**
     * 预设点赞成功
     */
    private void presupposePraiseSuccess(ImageView ivLike, TextView tvLikeNum,
        CampaignMouldEntity.DataBean dataBean) {
        // Flips the flag and moves the count by one in the same direction. For example, 10 likes
        // become 11 on a like, and go back to 10 when it is toggled again.
        dataBean.ispraise = !dataBean.ispraise;
        if (dataBean.ispraise) {
            dataBean.praisenum += 1;
        } else {
            dataBean.praisenum -= 1;
        }
        setPraiseUI(ivLike, tvLikeNum, dataBean);
    }

    /**
     * 设置点赞UI
     */
    private void setPraiseUI(ImageView ivLike, TextView tvLikeNum,
        CampaignMouldEntity.DataBean dataBean) {
        // The count is formatted with the "wan" unit string through NumberUtils.formatWan.
        tvLikeNum.setText(NumberUtils.formatWan(dataBean.praisenum, mActivity.getString(R.string.wan)));
        if (dataBean.ispraise) {
            ivLike.setImageResource(R.drawable.praised);
        } else {
            ivLike.setImageResource(R.drawable.praise);
        }
    }

    //普通模板投票
    private void campaignVote(CampaignMouldEntity.DataBean dataBean,
                              RelativeLayout voteSuccessLayout, TextView tvVote, ImageView ivBlueStar) {
        // Votes send status "0"; nothing is changed locally until the server confirms.
        Map<String, String> map = new HashMap<>();
        map.put("mid", dataBean.mid);
        map.put("campid", mCampId);
        map.put("status", "0");

        RetrofitHelper.getCampaignApi().campaignVote(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(baseModelEntity -> {
                // Only a busCode of "0" marks the bean as voted, adds one to voteNum, shows the
                // overlay with the fading star and refreshes the vote text. A later double tap
                // then hits the already-voted toast.
                if (TextUtils.equals("0", baseModelEntity.busCode)) {
                    dataBean.isvote = true;
                    dataBean.voteNum += 1;
                    voteSuccessLayout.setVisibility(View.VISIBLE);
                    playAnim(ivBlueStar);
                    tvVote.setText(String.format(mActivity.getString(R.string.have_vote),
                        dataBean.voteNum));
                    CustomToask.showToast(R.string.vote_success);
                } else {
                    CustomToask.showToast(R.string.vote_fail);
                }
            }, throwable -> {
                throwable.printStackTrace();
                CustomToask.showToast(R.string.vote_fail);
            });
    }

    /**
     * Fades the view from fully transparent to fully opaque over 600ms.
     */
    private void playAnim(ImageView imageView) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(600);
        // This keeps the view at full opacity after the animation ends, instead of snapping back.
        animation.setFillAfter(true);
        imageView.setAnimation(animation);
        animation.start();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Writes the position onto the bean directly. Storing the bean also turns on the top-three
     * renumbering in later binds.
     */
    public void setItemPosition(CampaignMouldEntity.DataBean dataBean, int position) {
        this.mBean = dataBean;
        dataBean.position = position;
    }

    public interface OnItemClickListener {
        void onClick(int postion);

        void onFindBeforeClick();
    }

    /**
     * Looks up every view of item_campaign_mould once, so later binds reuse them without searching
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        RelativeLayout voteSuccessLayout;
        ImageView ivBlueStar;
        ImageView ivVoteSuccess;
        TextView tvVote;
        ImageView ivAvatar;
        SimpleDraweeView ivPic;
        TextView tvTitle;
        ImageView ivLike;
        TextView tvLikeNum;
        ImageView ivPlay;
        ImageView ivRank;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_layout);
            voteSuccessLayout = itemView.findViewById(R.id.vote_success_layout);
            ivBlueStar = itemView.findViewById(R.id.iv_blue_star);
            ivVoteSuccess = itemView.findViewById(R.id.iv_vote_success);
            tvVote = itemView.findViewById(R.id.tv_vote);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            ivPic = itemView.findViewById(R.id.iv_pic);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            ivLike = itemView.findViewById(R.id.iv_like);
            tvLikeNum = itemView.findViewById(R.id.tv_like_num);
            ivPlay = itemView.findViewById(R.id.iv_play);
            ivRank = itemView.findViewById(R.id.iv_rank);
        }
    }

    /**
     * Holds the "find before" text of the footer layout.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder {
        TextView tvFindBefore;

        FootViewHolder(View itemView) {
            super(itemView);
            tvFindBefore = (TextView) itemView.findViewById(R.id.find_before);
        }
    }

    /**
     * Called whenever the last data row is bound, which can happen repeatedly for the same page.
     */
    public interface OnLoadMoreListener {
        public void OnLoadMore();
    }
}
