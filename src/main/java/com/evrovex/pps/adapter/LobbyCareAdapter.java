/*
 * Fills the followed-themes lobby list: each row is a dynamic from mListData, and one extra row
 * holding a horizontal list of recommended themes can be inserted at mRecommendIndex.
 * getItemCount, getItemViewType and fillTrendsDate test the same conditions (recommendations
 * present, enough dynamics, row not hidden) so adapter positions map back to list indexes. Praise
 * taps update the bean and views before the request and toggle back when it fails. Unfollowing a
 * theme through the arrow menu, a confirm dialog and a network call removes all of that theme's
 * dynamics. Binding the last dynamic asks the load-more listener for more until setIsNoMore(true).
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.common.widget.dialog.DialogHint;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ThemeDetailActivity;
import com.evrovex.pps.activity.UserCenterNewActivity;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.LobbyCareEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.ThemeCareEvent;
import com.evrovex.pps.widget.CancelCarePopWindow;
import com.evrovex.pps.widget.DialogShower;
import com.evrovex.pps.widget.GridViewOnScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @desc 大厅关注页 adapter
 */
public class LobbyCareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private List<LobbyCareEntity.DynamicListBean> mListData;
    private List<LobbyCareEntity.ThemeListBean> mRecommendList;

    /**
     * Adapter position of the recommendation row; the default 1 places it after the first dynamic.
     */
    private int mRecommendIndex = 1;

    /**
     * Cleared by the row's hide button; nothing in this class sets it back, so the row stays gone
     * for the life of this adapter.
     */
    private boolean mIsShowRecommend = true;
    /**
     * Once true, binding the last dynamic no longer calls the load-more listener and shows the
     * no-more footer instead.
     */
    private boolean mIsNoMore;

    private OnLoadMoreListener mOnLoadMoreListener;

    private OnItemClickListener mOnItemClickListener;

    private ShowThemeSplashListener mShowThemeSplashListener;

    /**
     * Both lists are stored as given, so refreshData removes entries from the caller's own
     * dynamics list.
     */
    public LobbyCareAdapter(Activity activity,
                            List<LobbyCareEntity.DynamicListBean> listData,
                            List<LobbyCareEntity.ThemeListBean> recommendList) {
        mActivity = activity;
        mListData = listData;
        mRecommendList = recommendList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are the ITEM_TYPE ordinals; any type other than ITEM1 gets the recommendation
        // layout.
        if (viewType == ITEM_TYPE.ITEM1.ordinal()) {
            return new ViewHolder1(LayoutInflater.from(mActivity).inflate(R.layout.item_lobby_carel, parent, false));
        } else {
            return new ViewHolder2(LayoutInflater.from(mActivity).inflate(R.layout.item_lobby_care2, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class built by onCreateViewHolder, so the recommendation row is
        // bound without its position.
        if (holder instanceof ViewHolder1) {
            fillTrendsDate((ViewHolder1) holder, position);
        } else if (holder instanceof ViewHolder2) {
            fillRecommendData((ViewHolder2) holder);
        }
    }

    private void fillTrendsDate(ViewHolder1 holder1, int position) {
        // When the recommendation row is shown, positions after it shift back by one. Example:
        // index 1 and five dynamics give six rows; position 3 binds list index 2 and position 0
        // binds index 0, while position 1 is the recommendation holder and never reaches here.
        if (!CommonUtils.isEmptyCollection(mRecommendList)
                && mListData.size() > mRecommendIndex
                && mIsShowRecommend
                && position >= mRecommendIndex) {
            position--;
        }

        final LobbyCareEntity.DynamicListBean dynamicListBean = mListData.get(position);
        ImageUtils.showCircle(mActivity, dynamicListBean.themeimg, holder1.ivThemeImg);

        // Takes the list index, so the splash is offered for the first dynamic and never for the
        // recommendation row.
        setSplashUI(position, holder1.ivThemeImg);

        themeImgClickListener(holder1.ivThemeImg, dynamicListBean);

        holder1.tvThemeName.setText(dynamicListBean.themename);
        holder1.tvAddTime.setText(DateUtils.formatDate(dynamicListBean.addtime));

        setArrowClickListener(holder1.ivArrow, dynamicListBean);

        if (TextUtils.isEmpty(dynamicListBean.content)) {
            holder1.tvContent.setVisibility(View.GONE);
        } else {
            holder1.tvContent.setVisibility(View.VISIBLE);
            holder1.tvContent.setText(dynamicListBean.content);
        }

        setPic(holder1.gridView, dynamicListBean);

        // The small-size suffix is appended to the avatar URL, and default_avatar is passed as the
        // fallback image.
        ImageUtils.showAvatar(mActivity, dynamicListBean.userimg + Constants.HEADIMAGE_SUFFIX_SMALL,
                holder1.ivUserImg, R.mipmap.default_avatar);
        holder1.ivUserImg.setOnClickListener(v -> onUserImgClickListener(dynamicListBean));
        holder1.tvUserName.setText(dynamicListBean.username + " ");

        // Holds the list index for the click lambdas, since position was reassigned above and so
        // cannot be captured by them.
        final int newPosition = position;

        // Comment taps report the list index with isClickComment true; taps on the rest of the row
        // report the same index with false.
        setCommentClickListener(holder1.ivComment, newPosition);

        holder1.tvCommentCount.setText(
                NumberUtils.formatWan(dynamicListBean.comnum, mActivity.getString(R.string.wan)));

        setPraiseUI(holder1.ivPraise, holder1.tvPraiseCount, dynamicListBean);
        setPraiseListener(holder1.ivPraise, holder1.tvPraiseCount, dynamicListBean);

        //外层点击事件
        holder1.llRootView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.OnItemClick(newPosition, false);
            }
        });

        //上拉加载监听
        if (newPosition == mListData.size() - 1
                && mOnLoadMoreListener != null
                && !mIsNoMore) {
            // Fires on each bind of the last dynamic while mIsNoMore is false and a listener is
            // set, so that row coming into view again calls it again.
            mOnLoadMoreListener.OnLoadMore();
        }

        // Visibility is set on every bind because holders are recycled; only the last dynamic
        // shows the footer, and only after setIsNoMore(true).
        if (newPosition == mListData.size() - 1 && mIsNoMore) {
            holder1.rlNoMore.setVisibility(View.VISIBLE);
        } else {
            holder1.rlNoMore.setVisibility(View.GONE);
        }
    }

    /**
     * 设置首次开屏
     *
     * @param position
     * @param ivThemeImg
     */
    private void setSplashUI(int position, ImageView ivThemeImg) {
        //splash
        if (position == 0
                && !SPUtils.getBoolean("lobby_care_theme_splash", false)
                && mShowThemeSplashListener != null) {
            // The "lobby_care_theme_splash" preference is only read in this class, never written,
            // so the listener is called on each bind of the first dynamic while the flag stays
            // false.
            mShowThemeSplashListener.showSplash(ivThemeImg);
        }
    }

    /**
     * 评论
     *
     * @param ivComment
     * @param position
     */
    private void setCommentClickListener(ImageView ivComment, final int position) {
        ivComment.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.OnItemClick(position, true);
            }
        });
    }

    /**
     * 头像点击
     *
     * @param dynamicListBean
     */
    private void onUserImgClickListener(final LobbyCareEntity.DynamicListBean dynamicListBean) {
        // The profile screen opens only when Utils.isLoginAndIntent returns true, and it gets the
        // dynamic's userid as "user_id".
        if (Utils.isLoginAndIntent(mActivity)) {
            intentUserCenter(dynamicListBean);
        }
    }

    /**
     * 前往个人主页
     *
     * @param dynamicListBean
     */
    private void intentUserCenter(final LobbyCareEntity.DynamicListBean dynamicListBean) {
        Intent intent = new Intent(mActivity, UserCenterNewActivity.class);
        intent.putExtra("user_id", dynamicListBean.userid);
        mActivity.startActivity(intent);
    }

    /**
     * 主题图片点击
     *
     * @param ivThemeImg
     * @param dynamicListBean
     */
    private void themeImgClickListener(ImageView ivThemeImg, final LobbyCareEntity.DynamicListBean dynamicListBean) {
        ivThemeImg.setOnClickListener(v -> {
            if (Utils.isLoginAndIntent(mActivity)) {
                Intent intent = new Intent(mActivity, ThemeDetailActivity.class);
                intent.putExtra("themeid", dynamicListBean.themeid);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * 点赞监听
     *
     * @param ivPraise
     * @param dynamicListBean
     */
    private void setPraiseListener(ImageView ivPraise, TextView tvPraiseCount, final LobbyCareEntity.DynamicListBean dynamicListBean) {
        ivPraise.setOnClickListener(v -> {
            if (Utils.isLoginAndIntent(mActivity)) {
                // Nothing changes without a network: only a no-network toast is shown, and the
                // optimistic toggle and request are skipped.
                if (CommonUtils.isNetworkAvailable()) {
                    //乐观更新点赞
                    presupposePraiseSuccess(ivPraise, tvPraiseCount, dynamicListBean);
                    //发送请求
                    requestPraise(ivPraise, tvPraiseCount, dynamicListBean);
                } else {
                    CustomToask.showNoNetworkToast();
                }
            }
        });
    }

    /**
     * 发送点赞请求
     *
     * @param ivPraise
     * @param dynamicListBean
     */
    private void requestPraise(ImageView ivPraise, TextView tvPraiseCount, final LobbyCareEntity.DynamicListBean dynamicListBean) {
        // presupposePraiseSuccess has already flipped ispraise, so status is built from the new
        // state. Example: an unpraised dynamic with 5 praises becomes praised with 6, and the
        // request carries status "0".
        Map<String, String> map = new HashMap<>();
        map.put("did", dynamicListBean.dynamicid);
        map.put("themeid", dynamicListBean.themeid);
        map.put("status", dynamicListBean.ispraise ? "0" : "1");

        RetrofitHelper.getCareApi()
                .trendsPraise(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(emptyEntity -> {
                    // A busCode of "0" counts as success and the toast follows the new state; any
                    // other code shows busMsg and toggles again, returning the bean and views to 5
                    // and unpraised, as a thrown error also does.
                    if (TextUtils.equals("0", emptyEntity.busCode)) {
                        if (dynamicListBean.ispraise) {
                            CustomToask.showToast(R.string.praise_success);
                        } else {
                            CustomToask.showToast(R.string.cancel_praise);
                        }
                    } else {
                        CustomToask.showToast(emptyEntity.busMsg);
                        presupposePraiseSuccess(ivPraise, tvPraiseCount, dynamicListBean);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    presupposePraiseSuccess(ivPraise, tvPraiseCount, dynamicListBean);
                });
    }

    /**
     * Toggling rather than setting lets one method serve as both the optimistic update and the
     * rollback; each call flips ispraise and moves praisenum by one in the matching direction.
     */
    private void presupposePraiseSuccess(ImageView ivPraise,
                                         TextView tvPraiseCount,
                                         LobbyCareEntity.DynamicListBean dynamicListBean) {
        dynamicListBean.ispraise = !dynamicListBean.ispraise;
        if (dynamicListBean.ispraise) {
            dynamicListBean.praisenum++;
        } else {
            dynamicListBean.praisenum--;
        }
        setPraiseUI(ivPraise, tvPraiseCount, dynamicListBean);
    }

    /**
     * 设置点赞ui
     *
     * @param ivPraise
     * @param dynamicListBean
     */
    private void setPraiseUI(ImageView ivPraise,
                             TextView tvPraiseCount,
                             LobbyCareEntity.DynamicListBean dynamicListBean) {
        // Counts go through NumberUtils.formatWan with the localized wan unit string, the same as
        // the comment count.
        tvPraiseCount.setText(
                NumberUtils.formatWan(dynamicListBean.praisenum, mActivity.getString(R.string.wan)));
        if (dynamicListBean.ispraise) {
            ivPraise.setImageResource(R.drawable.praised);
        } else {
            ivPraise.setImageResource(R.drawable.praise);
        }
    }

    private void setPic(GridViewOnScrollView gridView, LobbyCareEntity.DynamicListBean dynamicListBean) {
        // Clearing the adapter first keeps a recycled grid from showing the previous dynamic's
        // pictures when this one has none.
        gridView.setAdapter(null);
        if (!TextUtils.isEmpty(dynamicListBean.img)) {
            String[] split = dynamicListBean.img.split(";");
            // The length check covers strings made only of separators: ";".split(";") returns an
            // empty array, so no grid is built.
            if (split.length > 0) {
                ArrayList<String> imgs = new ArrayList<>(Arrays.asList(split));
                // One picture fills one column, four form a 2 by 2 grid, and every other count
                // uses three columns.
                if (split.length == 1) {
                    gridView.setNumColumns(1);
                } else if (split.length == 4) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(3);
                }
                PicGridAdapter picGridAdapter = new PicGridAdapter(mActivity);
                picGridAdapter.replaceAll(imgs);
                gridView.setAdapter(picGridAdapter);
            }
        }
    }

    /**
     * 箭头点击，弹出取消关注菜单
     *
     * @param ivArrow
     * @param dynamicListBean
     */
    private void setArrowClickListener(ImageView ivArrow, LobbyCareEntity.DynamicListBean dynamicListBean) {
        ivArrow.setOnClickListener(v -> {
            // The popup's action unfollows the theme; a theme with isdefault 1 gets a toast and
            // returns before the confirmation dialog.
            if (Utils.isLoginAndIntent(mActivity)) {
                List<String> list = new ArrayList<>();
                list.add(mActivity.getString(R.string.cancel_care));
                CancelCarePopWindow cancelCarePopWindow = new CancelCarePopWindow(mActivity, () -> {
                    if (dynamicListBean.isdefault == 1) {
                        CustomToask.showToast("此主题不可取消关注");
                        return;
                    }
                    showCareDialog(dynamicListBean);
                });

                // The popup is anchored at the arrow's on-screen position moved 24dp down, so it
                // opens below the arrow.
                int[] location = new int[2];
                ivArrow.getLocationOnScreen(location);
                location[1] += DensityUtil.dip2px(24);
                cancelCarePopWindow.showAtLocation(ivArrow, Gravity.START | Gravity.TOP, location[0], location[1]);
            }
        });
    }

    /**
     * 显示取消关注弹框
     *
     * @param dynamicListBean
     */
    private void showCareDialog(LobbyCareEntity.DynamicListBean dynamicListBean) {
        // The lambda handed to DialogHint is the only path into cancelCare in this class.
        new DialogHint(mActivity, "是否取消关注?", null, () -> cancelCare(dynamicListBean));
    }

    /**
     * 取消关注
     *
     * @param dynamicListBean
     */
    private void cancelCare(LobbyCareEntity.DynamicListBean dynamicListBean) {
        // A pending dialog covers the request and is dismissed on both the success and the error
        // path; the request sends the theme id as relacode with type "theme" and status "1".
        AlertDialog dialog = DialogShower.showPending(mActivity);
        Map<String, String> map = new HashMap<>();
        map.put("relacode", dynamicListBean.themeid);
        map.put("type", "theme");
        map.put("status", "1");
        RetrofitHelper.getCareApi().care(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    dialog.dismiss();
                    if (TextUtils.equals("0", entity.busCode)) {
                        // On success a ThemeCareEvent is posted on RxBus before the local list is
                        // pruned; a business error only shows busMsg and leaves the list as it
                        // was.
                        RxBus.getInstance().post(new ThemeCareEvent());
                        refreshData(dynamicListBean);
                        CustomToask.showToast(R.string.cancel_care);
                    } else {
                        CustomToask.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    dialog.dismiss();
                    throwable.printStackTrace();
                });
    }

    /**
     * 更新取消关注数据
     *
     * @param dynamicListBean
     */
    private void refreshData(LobbyCareEntity.DynamicListBean dynamicListBean) {
        // Removes every dynamic of the unfollowed theme, not just the tapped one, on the UI
        // thread, where the adapter reads the list, and then refreshes the rows.
        mActivity.runOnUiThread(() -> {
            Iterator<LobbyCareEntity.DynamicListBean> iterator = mListData.iterator();
            while (iterator.hasNext()) {
                LobbyCareEntity.DynamicListBean next = iterator.next();
                if (TextUtils.equals(dynamicListBean.themeid, next.themeid)) {
                    iterator.remove();
                }
            }

            notifyDataSetChanged();
        });
    }

    private void fillRecommendData(ViewHolder2 holder2) {
        // Builds a new horizontal layout manager and RecommendCareAdapter on each bind of this row
        // and hands it the whole mRecommendList.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder2.recyclerView.setLayoutManager(layoutManager);
        RecommendCareAdapter recommendCareAdapter = new RecommendCareAdapter(mActivity);
        holder2.recyclerView.setAdapter(recommendCareAdapter);
        recommendCareAdapter.setDataList(mRecommendList);

        // Hiding refreshes the whole list, since the item count drops by one and every later row
        // moves up a position.
        holder2.ivHide.setOnClickListener(v -> {
            mIsShowRecommend = false;
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        // The extra row is counted only when recommendations exist, there are more dynamics than
        // mRecommendIndex and the row has not been hidden. Example: index 1 with a single dynamic
        // gives a count of 1 and no row.
        if (!CommonUtils.isEmptyCollection(mRecommendList)
                && mListData.size() > mRecommendIndex
                && mIsShowRecommend) {
            return mListData.size() + 1;
        }

        return mListData.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // The dynamics-size test is left out here, but when it fails the count equals the list
        // size, which is at most mRecommendIndex, so no position ever equals the index.
        if (!CommonUtils.isEmptyCollection(mRecommendList)
                && position == mRecommendIndex
                && mIsShowRecommend) {
            return ITEM_TYPE.ITEM2.ordinal();
        } else {
            return ITEM_TYPE.ITEM1.ordinal();
        }
    }

    /**
     * Read on the next count, view type or bind query; rows already on screen move only after the
     * adapter is notified.
     */
    public void setRecommendIndex(int recommendIndex) {
        mRecommendIndex = recommendIndex;
    }

    /**
     * Affects only later binds of the last dynamic, both for the load-more call and for the
     * footer.
     */
    public void setIsNoMore(boolean isNoMore) {
        mIsNoMore = isNoMore;
    }

    /**
     * Called from setSplashUI with the theme image view of the first dynamic.
     */
    public void setShowThemeSplashListener(ShowThemeSplashListener showThemeSplashListener) {
        mShowThemeSplashListener = showThemeSplashListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public class ViewHolder1 extends RecyclerView.ViewHolder {
        public RelativeLayout llRootView;
        public ImageView ivThemeImg;
        public TextView tvThemeName;
        public TextView tvAddTime;
        public ImageView ivArrow;
        public TextView tvContent;
        public GridViewOnScrollView gridView;
        public ImageView ivUserImg;
        public TextView tvUserName;
        public ImageView ivComment;
        public TextView tvCommentCount;
        public ImageView ivPraise;
        public TextView tvPraiseCount;
        public RelativeLayout rlNoMore;

        public ViewHolder1(View view) {
            super(view);
            llRootView = view.findViewById(R.id.ll_root_view);
            ivThemeImg = view.findViewById(R.id.iv_theme_img);
            tvThemeName = view.findViewById(R.id.tv_theme_name);
            tvAddTime = view.findViewById(R.id.tv_add_time);
            ivArrow = view.findViewById(R.id.iv_arrow);
            tvContent = view.findViewById(R.id.tv_content);
            gridView = view.findViewById(R.id.gridView);
            ivUserImg = view.findViewById(R.id.iv_user_img);
            tvUserName = view.findViewById(R.id.tv_user_name);
            ivComment = view.findViewById(R.id.iv_comment);
            tvCommentCount = view.findViewById(R.id.tv_comment_count);
            ivPraise = view.findViewById(R.id.iv_praise);
            tvPraiseCount = view.findViewById(R.id.tv_praise_count);
            rlNoMore = view.findViewById(R.id.rl_no_more);

            // Starts hidden; fillTrendsDate sets the footer's visibility again on each bind.
            rlNoMore.setVisibility(View.GONE);
        }
    }

    class ViewHolder2 extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        ImageView ivHide;

        public ViewHolder2(View itemView) {
            super(itemView);
            ivHide = itemView.findViewById(R.id.iv_hide);
            recyclerView = itemView.findViewById(R.id.recyclerView);
        }
    }

    /**
     * Ordinals serve as view type ints: ITEM1 (0) for a dynamic row, ITEM2 (1) for the
     * recommendation row.
     */
    public enum ITEM_TYPE {
        ITEM1,
        ITEM2
    }

    public interface OnLoadMoreListener {
        void OnLoadMore();
    }

    public interface OnItemClickListener {
        /**
         * position is the index in the dynamics list, not the adapter position; isClickComment is
         * true for the comment icon and false for the row itself.
         */
        void OnItemClick(int position, boolean isClickComment);
    }

    public interface ShowThemeSplashListener {
        void showSplash(ImageView ivThemeImg);
    }
}
