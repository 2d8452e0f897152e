/*
 * Binds a topic's posts to a RecyclerView, one row per post plus one trailing footer row whenever
 * the list is non-empty. Each post row shows avatar, name, relative time, optional text, an
 * optional image grid, the comment count and a like button. A like tap first flips the entry's
 * ispraise and praisenum in place and redraws, then sends the request; if the server rejects it or
 * the call fails, the same flip runs again to restore the old state. Row and comment taps go to
 * OnItemClickListener with the position, and binding the last post row calls OnLoadMoreListener so
 * the host can fetch the next page.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.UserCenterNewActivity;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.ThemeDynamicEntity;
import com.evrovex.pps.widget.GridViewOnScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 话题详情页
 */

public class ThemeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this list with the caller's reference, so the adapter reads the
     * caller's list directly; the caller must call a notify method after changing it.
     */
    private List<ThemeDynamicEntity.DataBean> mData = new ArrayList<>();
    /**
     * View types: getItemViewType returns COMMON for indexes inside the data and FOOTER for the
     * single index just past it.
     */
    private static final int COMMON = 0;//普通的item
    private static final int FOOTER = 1;//footItem
    private Activity mActivity;
    private int mSpanCount = 2;

    private int[] mPlaceHolders = new int[]{R.color.place_holder1, R.color.place_holder2, R.color.place_holder3, R.color.place_holder4};

    private OnItemClickListener mOnItemClickListener;
    private OnLoadMoreListener mOnLoadMoreListener;

    public ThemeDetailAdapter(Activity activity, List<ThemeDynamicEntity.DataBean> data) {
        mActivity = activity;
        mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    private boolean isFooterVisible = false;

    public void setFootViewVisible(boolean footerVisible) {
        isFooterVisible = footerVisible;
    }

    @Override
    public int getItemCount() {
        // One footer row is added only when there is at least one post: 3 posts give 4 rows, with
        // the footer at index 3, while 0 posts give 0 rows, so an empty list shows no footer.
        if (mData.size() > 0) {
            return mData.size() + 1;
        }
        return mData.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case COMMON:
                final ViewHolder mViewHolder = ((ViewHolder) holder);
                // This local hides the list field for the rest of the case, which is why the
                // avatar lambda below uses this.mData to reach the list.
                final ThemeDynamicEntity.DataBean mData = this.mData.get(position);

                ImageUtils.showAvatar(mActivity, mData.userimg, mViewHolder.ivAvatar, R.mipmap.default_avatar);

                mViewHolder.tvName.setText(mData.username);

                // addtime is a string parsed as a decimal long before it is turned into relative
                // time; a null or non-numeric value makes Long.parseLong throw
                // NumberFormatException.
                mViewHolder.tvTime.setText(DateUtils.getAddTime(Long.parseLong(mData.addtime)));

                if (TextUtils.isEmpty(mData.content)) {
                    mViewHolder.tvDesc.setVisibility(View.GONE);
                } else {
                    mViewHolder.tvDesc.setVisibility(View.VISIBLE);
                    mViewHolder.tvDesc.setText(mData.content);
                }

                // An empty image string hides the grid; otherwise the string holds
                // semicolon-separated image paths.
                if (TextUtils.isEmpty(mData.img)) {
                    mViewHolder.gridView.setVisibility(View.GONE);
                } else {
                    mViewHolder.gridView.setVisibility(View.VISIBLE);
                    String img = mData.img;
                    // mImgList is one list shared by every row, so it is cleared before it is
                    // refilled with this post's paths.
                    mImgList.clear();
                    if (img != null) {
                        String[] imgStr = img.split(";");
                        for (int i = 0; i < imgStr.length; i++) {
                            mImgList.add(imgStr[i]);
                        }
                    }
                    // setPic splits bean.img again on its own, so the grid content does not depend
                    // on mImgList.
                    setPic(mViewHolder.gridView, mData);
                }

                mViewHolder.tvComment.setText(String.valueOf(mData.commentnum));

                // The like UI and its listener both get the same list entry, so a tap changes the
                // entry in place and the new state is still there when the row is bound again.
                setPraiseUI(mViewHolder.ivAixin, mViewHolder.tvAixin, mData);

                setPraiseListener(mViewHolder.ivAixin, mViewHolder.tvAixin, mData);

                //评论功能点击
                setCommentClickListener(mViewHolder.commentLayout, position);

                // Runs on every bind of the last post row, including rebinds after scrolling back,
                // so the load-more callback can fire more than once for the same page.
                setLoadMoreListener(position);

                // position is captured when the row is bound, so the tap opens the user of the
                // entry at that index in the list at tap time.
                mViewHolder.ivAvatar.setOnClickListener(v -> intentUserCenter(this.mData.get(position)));
                mViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onClick(position, false);
                        }
                    }
                });
                break;
            case FOOTER:
                ((FootViewHolder) holder).tvFindBefore.setVisibility(View.VISIBLE);
                break;
        }
    }

    //赞 请求
    private void requestPraise(ImageView ivPraise, TextView tvPraise, ThemeDynamicEntity.DataBean bean) {
        // Form fields for the like request: the post's did, its themeid, and a status flag.
        Map<String, String> map = new HashMap<>();
        //动态id
        map.put("did", bean.did);
        //话题id
        map.put("themeid", bean.themeid);
        // status "0" requests a like and "1" an unlike; it is read after the optimistic toggle,
        // because the caller already flipped ispraise to the state the user chose.
        map.put("status", bean.ispraise ? "0" : "1");

        // The request runs on an IO thread and its result arrives on the main thread, so the
        // toasts and the UI rollback below can touch views.
        RetrofitHelper.getCareApi().trendsPraise(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // busCode "0" means success. The toast is chosen from ispraise, which already
                    // holds the state the user picked: true shows the like toast and false the
                    // unlike toast.
                    if (TextUtils.equals("0", entity.busCode)) {
                        if (bean.ispraise) {
                            CustomToask.showToast(R.string.praise_success);
                        } else {
                            CustomToask.showToast(R.string.cancel_praise);
                        }
                    } else {
                        CustomToask.showToast(entity.busMsg);
                        // On a business failure the toggle runs a second time and undoes the
                        // optimistic change. For example, not liked with 5 likes becomes liked
                        // with 6 on the tap, then not liked with 5 again here.
                        presupposePraiseSuccess(ivPraise, tvPraise, bean);
                    }
                }, e -> {
                    e.printStackTrace();
                    // A network or parsing error rolls back the same way, so a failed call leaves
                    // no optimistic change behind.
                    presupposePraiseSuccess(ivPraise, tvPraise, bean);
                });

    }

    private void setPraiseListener(ImageView ivPraise, TextView tvPraise, ThemeDynamicEntity.DataBean bean) {
        ivPraise.setOnClickListener(v -> {
            // With no network nothing is toggled and no request is sent; only a toast is shown.
            if (CommonUtils.isNetworkAvailable()) {
                // The toggle must come before the request, because requestPraise reads the
                // already-flipped ispraise to choose the status it sends.
                presupposePraiseSuccess(ivPraise, tvPraise, bean);
                requestPraise(ivPraise, tvPraise, bean);
            } else {
                CustomToask.showNoNetworkToast();
            }
        });
    }

    //预设值 赞
    private void presupposePraiseSuccess(ImageView ivPraise, TextView tvPraise, ThemeDynamicEntity.DataBean bean) {
        // Flipping ispraise and moving the count by one is its own inverse, which is what lets the
        // failure paths reuse this method as a rollback.
        bean.ispraise = !bean.ispraise;
        if (bean.ispraise) {
            bean.praisenum = bean.praisenum + 1;
        } else {
            bean.praisenum = bean.praisenum - 1;
        }
        setPraiseUI(ivPraise, tvPraise, bean);
    }

    //点赞按钮ui
    private void setPraiseUI(ImageView ivPraise, TextView tvPraise, ThemeDynamicEntity.DataBean bean) {
        // The count is formatted by NumberUtils.formatWan, which is given the localized unit
        // string from R.string.wan.
        tvPraise.setText(NumberUtils.formatWan(bean.praisenum, mActivity.getString(R.string.wan)));
        if (bean.ispraise) {
            ivPraise.setImageResource(R.drawable.praised);
        } else {
            ivPraise.setImageResource(R.drawable.praise);
        }
    }

    //启动用户主页
    private void intentUserCenter(ThemeDynamicEntity.DataBean bean) {
        Intent intent = new Intent(mActivity, UserCenterNewActivity.class);
        // The user page receives the post author's userid under the extra key "user_id".
        intent.putExtra("user_id", bean.userid);
        mActivity.startActivity(intent);
    }

    private void setCommentClickListener(LinearLayout commentLayout, final int position) {
        commentLayout.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // true marks a tap on the comment area; a tap on the row itself reports false for
                // the same position.
                mOnItemClickListener.onClick(position, true);
            }
        });
    }

    public interface OnItemClickListener {
        void onClick(int position, boolean isCommentClick);
    }

    public interface OnLoadMoreListener {
        void OnLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    private void setLoadMoreListener(int position) {
        // Here mData is the field, so with 10 posts only position 9 triggers the callback.
        if (position == mData.size() - 1) {
            if (mOnLoadMoreListener != null) {
                mOnLoadMoreListener.OnLoadMore();
            }
        }
    }

    private List<String> mImgList = new ArrayList<>();

    /**
     * Builds the image grid for one post from its semicolon-separated img string and picks the
     * column count from how many paths there are.
     */
    private void setPic(GridViewOnScrollView gridView, ThemeDynamicEntity.DataBean bean) {
        // Removes any adapter left from the row this grid was last bound to before the new one is
        // built.
        gridView.setAdapter(null);
        List<String> data = new ArrayList<>();
        if (!TextUtils.isEmpty(bean.img)) {
            // String.split drops trailing empty pieces, so "a;b;" gives 2 paths, while a leading
            // ";" still yields an empty first path.
            String[] imgStr = bean.img.split(";");
            if (imgStr.length > 0 ) {
                for (int i = 0; i < imgStr.length; i++) {
                    data.add(imgStr[i]);
                }
                // 1 image gives 1 column and 4 images give a 2x2 grid. Every other count uses 3
                // columns, so 5 images fill a row of 3 and then a row of 2.
                if (imgStr.length == 1) {
                    gridView.setNumColumns(1);
                } else if (imgStr.length == 4) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(3);
                }
                PicGridAdapter picGridAdapter = new PicGridAdapter(mActivity);
                picGridAdapter.replaceAll(data);
                gridView.setAdapter(picGridAdapter);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Indexes 0 to size-1 are posts; index size is the footer, which exists only when
        // getItemCount added it.
        if (position < mData.size()) {
            return COMMON;
        } else {
            return FOOTER;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // holder stays null for any view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case COMMON:
                view = LayoutInflater.from(mActivity).inflate(R.layout.item_theme_detail, parent, false);
                holder = new ViewHolder(view);
                break;
            case FOOTER:
                view = LayoutInflater.from(mActivity).inflate(R.layout.find_before, parent, false);
                holder = new FootViewHolder(view);
                break;
        }
        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        //总布局
        LinearLayout rootLayout;
        //头像
        ImageView ivAvatar;
        //名字
        TextView tvName;
        //时间
        TextView tvTime;
        //描述
        TextView tvDesc;
        //图片
        GridViewOnScrollView gridView;
        //评论按钮布局
        LinearLayout commentLayout;
        LinearLayout aixinLayout;
        //评论数
        TextView tvComment;
        //点赞按钮
        ImageView ivAixin;
        //赞数目
        TextView tvAixin;

        /**
         * Looks up every child view once from item_theme_detail, so binding does no view searches.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            gridView = itemView.findViewById(R.id.gridView);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.comment_layout);
            aixinLayout = (LinearLayout) itemView.findViewById(R.id.aixin_layout);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
            ivAixin = (ImageView) itemView.findViewById(R.id.iv_aixin);
            tvAixin = (TextView) itemView.findViewById(R.id.tv_aixin);
        }
    }

    public class FootViewHolder extends RecyclerView.ViewHolder {
        //话题 - 暂无更多推荐
        TextView tvFindBefore;

        FootViewHolder(View itemView) {
            super(itemView);
            tvFindBefore = (TextView) itemView.findViewById(R.id.find_before);
            // The footer text is set once, when the holder is created, not on each bind.
            tvFindBefore.setText(mActivity.getString(R.string.no_more_tips));
        }
    }

}
