/*
 * Shows template entries as grid cards: each card sizes its cover from the column count and the
 * entry's rate string, loads a cover or video thumbnail through Fresco, and shows the author
 * avatar, name and praise state. A praise click flips the entry's flag and count at once, then
 * sends the request; a non-zero busCode or a request error calls the same toggle again to undo it.
 * Binding the last position calls the load-more listener, and the caller adds items to the list
 * returned by getDataList. The avatar, praise and card clicks each go through
 * Utils.isLoginAndIntent before acting.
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
import com.evrovex.pps.network.entity.TemplateLibraryEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.VideoThumb;
import com.evrovex.pps.widget.UseTemplateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 模板库适配器
 */
public class TemplateLibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflation, resources and starting activities, and cast to Activity when a card is
     * clicked, so it must be an Activity.
     */
    private Context mContext;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Number of columns the usable screen width is split into; a value of 3 makes every cover
     * square whatever its rate.
     */
    private int mSpanCount = 2;

    /**
     * Four placeholder colors, indexed by a value from 0 to 3 chosen on each bind.
     */
    private int[] mPlaceHolders = {
            R.color.place_holder1, R.color.place_holder2,
            R.color.place_holder3, R.color.place_holder4};

    /**
     * Backing list for the adapter; getDataList hands out this same list, so callers fill it
     * directly.
     */
    private List<TemplateLibraryEntity.MouldListBean> mData =
            new ArrayList<TemplateLibraryEntity.MouldListBean>();

    public TemplateLibraryAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_lobby_care, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder h = (ViewHolder) holder;
        final TemplateLibraryEntity.MouldListBean bean = mData.get(position);

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) h.draweeView.getLayoutParams();

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Usable width is the display width minus 24dp of padding; for example on a 1080px screen
        // where 24dp is 72px, this gives 1008px and, at two columns, itemWidth 504px.
        int width = wm.getDefaultDisplay().getWidth() - DensityUtil.dip2px(24);
        final int itemWidth = width / mSpanCount;

        // Checked before the rate, so in three-column mode the rate is ignored.
        if (mSpanCount == 3) {
            layoutParams.height = itemWidth;
            h.draweeView.setAspectRatio(1);
        } else if ("1:1".equals(bean.rate)) {
            layoutParams.height = itemWidth;
            h.draweeView.setAspectRatio(1);
        } else if ("3:4".equals(bean.rate)) {
            // The layout height follows the rate, and the drawee aspect ratio is width over
            // height. For example, at 504px wide a 3:4 item is 672px tall and a 9:16 item is 896px
            // tall. Integer division truncates the result.
            layoutParams.height = itemWidth * 4 / 3;
            h.draweeView.setAspectRatio(0.75f);
        } else if ("4:3".equals(bean.rate)) {
            // For example, at 504px wide a 4:3 item is 378px tall.
            layoutParams.height = itemWidth * 3 / 4;
            h.draweeView.setAspectRatio(1.3333334f);
        } else if ("9:16".equals(bean.rate)) {
            layoutParams.height = itemWidth * 16 / 9;
            h.draweeView.setAspectRatio(0.5625f);
        } else {
            layoutParams.height = itemWidth;
            h.draweeView.setAspectRatio(1);
        }

        String imgUrl = bean.img;
        // Expects img to be non-null. For an mp4 URL, VideoThumb.get supplies a thumbnail URL; if
        // it returns null the video URL itself is passed on, and the play icon is shown either
        // way.
        if (imgUrl.endsWith(".mp4")) {
            String url = VideoThumb.get(imgUrl);
            if (url != null) {
                imgUrl = url;
            }

            h.ivPlay.setVisibility(View.VISIBLE);
        } else {
            h.ivPlay.setVisibility(View.GONE);
        }

        // Masking the clock with 3 keeps only its two low bits, giving 0 to 3, which always fits
        // the four placeholders.
        int index = (int) (System.currentTimeMillis() & 3);
        int placeHolder = mPlaceHolders[index];

        FrescoUtils.showImage(FrescoUtils.addCompressPara(imgUrl,
                Constants.IMAGE_SUFFIX_DEFAULT),
                h.draweeView, true, itemWidth / 2, placeHolder);

        ImageUtils.showAvatar(mContext, bean.userimg + Constants.HEADIMAGE_SUFFIX_SMALL, h.ivUserImg
                , R.mipmap.default_avatar);
        // The lambda captures the bean of this bind; a recycled holder gets a new listener on its
        // next bind.
        h.ivUserImg.setOnClickListener(view -> onUserImgClickListener(bean));

        h.tvUserName.setText(bean.username);

        setPraiseUI(h.ivPraise, h.tvPraiseCount, bean);
        setPraiseListener(h.ivPraise, h.tvPraiseCount, bean);
        // Runs on every bind, so the listener fires each time the last item is bound again, for
        // example after scrolling away and back.
        setLoadMoreListener(position);
        setItemClickListener(h.llRootView, bean);
    }

    private void onUserImgClickListener(TemplateLibraryEntity.MouldListBean bean) {
        // The user centre opens only when Utils.isLoginAndIntent returns true.
        boolean isLoginAndIntent = Utils.isLoginAndIntent(mContext);
        if (isLoginAndIntent) {
            intentUserCenter(bean);
        }
    }

    /**
     * 跳转到用户中心界面
     */
    private void intentUserCenter(TemplateLibraryEntity.MouldListBean bean) {
        Intent intent = new Intent(mContext, UserCenterNewActivity.class);
        // The target activity reads the author under the "user_id" extra.
        intent.putExtra("user_id", bean.userid);
        mContext.startActivity(intent);
    }

    /**
     * 设置条目点击事件
     *
     * @param rootLayout 根布局
     * @param bean       数据
     */
    private void setItemClickListener(LinearLayout rootLayout,
                                      TemplateLibraryEntity.MouldListBean bean) {
        rootLayout.setOnClickListener(view -> {
            boolean isLoginAndIntent = Utils.isLoginAndIntent(mContext);
            if (isLoginAndIntent) {
                // The cast needs mContext to be an Activity; any other Context fails here with a
                // ClassCastException.
                new UseTemplateDialog((Activity) mContext, bean).show();
            }
        });
    }

    /**
     * 上啦加载更多
     */
    private void setLoadMoreListener(int position) {
        // Only the last position triggers loading; with an empty list nothing is bound, so it
        // never fires.
        if (position == mData.size() - 1) {
            if (mOnLoadMoreListener != null) {
                mOnLoadMoreListener.OnLoadMore();
            }
        }
    }

    /**
     * 设置点赞监听
     *
     * @param praiseView     点赞按钮
     * @param praiseCountTv  点赞数按钮
     * @param bean           视频信息
     */
    private void setPraiseListener(final ImageView praiseView,
                                   final TextView praiseCountTv,
                                   final TemplateLibraryEntity.MouldListBean bean) {
        praiseView.setOnClickListener(v -> {
            boolean isLoginAndIntent = Utils.isLoginAndIntent(mContext);
            if (isLoginAndIntent) {
                // Offline, nothing changes and only a toast appears; online, the local toggle runs
                // before the request, so the request reads the already flipped flag.
                if (CommonUtils.isNetworkAvailable()) {
                    //预设点赞/取消点赞成功
                    presupposePraiseSuccess(praiseView, praiseCountTv, bean);
                    //请求点赞/取消点赞接口
                    requestPraise(praiseView, praiseCountTv, bean);
                } else {
                    CustomToask.showNoNetworkToast();
                }
            }
        });
    }

    /**
     * 请求点赞/取消点赞接口
     *
     * @param praiseView    点赞按钮
     * @param praiseCountTv 点赞数按钮
     * @param bean          视频信息
     */
    private void requestPraise(final ImageView praiseView,
                               final TextView praiseCountTv,
                               final TemplateLibraryEntity.MouldListBean bean) {
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("mouldid", bean.mid);
        // Because ispraise is already flipped, a new praise (false to true) sends status "0" and a
        // cancel sends "1".
        parms.put("status", bean.ispraise ? "0" : "1");

        RetrofitHelper.getTemplateApi()
                .praise(parms)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commonEntity -> {
                    // busCode "0" counts as success; the toast is chosen from the flipped flag, so
                    // a new praise shows praise_success.
                    if (TextUtils.equals("0", commonEntity.busCode)) {
                        if (bean.ispraise) {
                            CustomToask.showToast(R.string.praise_success);
                        } else {
                            CustomToask.showToast(R.string.cancel_praise);
                        }
                    } else {
                        CustomToask.showToast(commonEntity.busMsg);
                        // Calling the toggle a second time restores the previous flag, count and
                        // icon.
                        presupposePraiseSuccess(praiseView, praiseCountTv, bean);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    // A failed request is undone the same way as a rejected one.
                    presupposePraiseSuccess(praiseView, praiseCountTv, bean);
                });
    }

    /**
     * 预设点赞/取消点赞成功
     *
     * @param praiseView    点赞按钮
     * @param praiseCountTv 点赞数按钮
     * @param bean          视频信息
     */
    private void presupposePraiseSuccess(final ImageView praiseView,
                                         final TextView praiseCountTv,
                                         final TemplateLibraryEntity.MouldListBean bean) {
        // Flipping twice is an exact undo; for example, 9 and not praised becomes 10 and praised,
        // then back to 9.
        bean.ispraise = !bean.ispraise;
        if (bean.ispraise) {
            bean.praisenum += 1;
        } else {
            bean.praisenum -= 1;
        }
        setPraiseUI(praiseView, praiseCountTv, bean);
    }

    /**
     * 设置点赞UI显示
     *
     * @param praiseView    点赞按钮
     * @param praiseCountTv 点赞数按钮
     * @param bean          视频信息
     */
    private void setPraiseUI(ImageView praiseView,
                             TextView praiseCountTv,
                             TemplateLibraryEntity.MouldListBean bean) {
        // The count text comes from NumberUtils.formatWan, given the localised R.string.wan unit.
        praiseCountTv.setText(NumberUtils.formatWan(bean.praisenum, mContext.getString(R.string.wan)));
        if (bean.ispraise) {
            praiseView.setImageResource(R.drawable.praised);
        } else {
            praiseView.setImageResource(R.drawable.praise);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public interface OnLoadMoreListener {
        void OnLoadMore();
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public List<TemplateLibraryEntity.MouldListBean> getDataList() {
        return mData == null ? new ArrayList<>() : mData;
    }

    /**
     * Looks up its views once per inflated item so binding reuses them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        //root布局
        public LinearLayout llRootView;
        //视频封面图
        public SimpleDraweeView draweeView;
        //播放按钮
        public ImageView ivPlay;
        //用户头像
        public ImageView ivUserImg;
        //用户昵称
        public TextView tvUserName;
        //点赞按钮
        public ImageView ivPraise;
        //点赞数
        public TextView tvPraiseCount;

        public ViewHolder(View itemView) {
            super(itemView);
            llRootView = itemView.findViewById(R.id.root_layout);
            draweeView = itemView.findViewById(R.id.draweeView);
            ivPlay = itemView.findViewById(R.id.iv_play);
            ivUserImg = itemView.findViewById(R.id.iv_user_img);
            tvUserName = itemView.findViewById(R.id.tv_user_name);
            ivPraise = itemView.findViewById(R.id.iv_praise);
            tvPraiseCount = itemView.findViewById(R.id.tv_praise_count);
        }
    }
}
