/*
 * Shows one dynamic item with its paged comment list, and lets the user praise the item and post
 * comments. The item arrives as a serializable "trends_bean" extra. It fills a header view added
 * above an XRecyclerView whose refresh and load-more callbacks share requestData and the mPageNum
 * counter. A praise tap flips the bean's state and count at once, then asks the server, and flips
 * back if the request fails. A successful praise or comment posts the updated item on RxBus, as a
 * CommentSuccessEvent or, in user-image mode, as a ThemeCommentSuccessEvent built from the bean.
 */
package com.evrovex.pps.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.listener.MyTextWatcher;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.library.common.utils.SoftKeyboardUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.PicGridAdapter;
import com.evrovex.pps.adapter.TrendsDetailAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.AddCommentEntity;
import com.evrovex.pps.network.entity.CommentEntity;
import com.evrovex.pps.network.entity.LobbyCareEntity;
import com.evrovex.pps.network.entity.ThemeDynamicEntity;
import com.evrovex.pps.utils.rx.CommentSuccessEvent;
import com.evrovex.pps.utils.rx.ThemeCommentSuccessEvent;
import com.evrovex.pps.widget.DialogShower;
import com.evrovex.pps.widget.GridViewOnScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

/**
 * @类描述：动态详情界面
 */

public class TrendsDetailActivity extends SwipeBaseActivity implements View.OnClickListener{

    private TextView mTitleBarNameTV;
    private TrendsDetailAdapter mAdapter;
    private TextView mCommentCountTV;
    private ImageView mPraiseIV;
    private TextView mPraiseCountTV;
    /**
     * Item passed in by the caller; praise and comment actions change its ispraise, praisenum and
     * comnum in place, and the header reads from it.
     */
    private LobbyCareEntity.DynamicListBean mTrendsBean;
    /**
     * All comments loaded so far across pages, newest posted comment first; handed whole to the
     * adapter after each change.
     */
    private List<CommentEntity.CommListBean> mListData = new ArrayList<>();
    private XRecyclerView mRecyclerView;
    private EditText mContentET;
    /**
     * 1-based page number; refresh resets it to 1, load-more raises it before the request, and a
     * failed request lowers it again.
     */
    private int mPageNum = 1;
    private int mPageSize = 10;
    private LinearLayout mBottomLL;
    private SoftKeyboardUtils mSoftKeyboardUtils;
    /**
     * When set by the caller, the input field gets focus and the keyboard opens shortly after the
     * screen starts.
     */
    private boolean mIsComment;
    /**
     * When set, the header shows the user name in the theme slot and hides the user row, and
     * theme-image taps open the user center instead of the theme.
     */
    private boolean mIsUserImg;
    /**
     * Longest comment text in characters; longer input is cut down in the text watcher.
     */
    private int mMaxLength = 150;


    @Override
    public int getLayoutId() {
        return R.layout.pps_activity_trends_detail;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setStatusBarHeight(findViewById(R.id.status_bar));
        mTrendsBean = (LobbyCareEntity.DynamicListBean) getIntent().getSerializableExtra("trends_bean");
        mIsComment = getIntent().getBooleanExtra("is_comment", false);
        mIsUserImg = getIntent().getBooleanExtra("is_user_img", false);
        // With no bean the screen cannot be built, so it finishes and returns before initUI,
        // requestData and initSoftKeyboard, which all use mTrendsBean.
        if (mTrendsBean == null) {
            CustomToask.showToast("数据异常");
            finish();
            return;
        }
        initUI();
        requestData();
        initSoftKeyboard();
    }

    private void initSoftKeyboard() {
        mSoftKeyboardUtils = new SoftKeyboardUtils();
        mSoftKeyboardUtils.onSoftKeyboardListener(findViewById(R.id.rl_root_view), (visiable, keyboardHeight) -> {
            // Sets the bottom input bar's margin to the keyboard height while the keyboard is
            // shown, so the bar sits above it, and back to 0 when it hides.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mBottomLL.getLayoutParams();
            if (visiable) {
                params.bottomMargin = keyboardHeight;
            } else {
                params.bottomMargin = 0;
            }
            mBottomLL.setLayoutParams(params);
        });
    }

    private void requestData() {
        Map<String, String> map = new HashMap<>();
        map.put("code", mTrendsBean.dynamicid);
        map.put("page", mPageNum + "");
        map.put("count", mPageSize + "");
        // The subscription is added to mSubList.
        mSubList.add(
                RetrofitHelper.getCommentApi().commentList(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(entity -> {
                            // The same request serves both pull-to-refresh and load-more, so both
                            // spinners are stopped whichever one started it.
                            mRecyclerView.refreshComplete();
                            mRecyclerView.loadMoreComplete();
                            onLoadSuccess(entity);
                        }, e -> {
                            mRecyclerView.refreshComplete();
                            mRecyclerView.loadMoreComplete();
                            e.printStackTrace();
                            onLoadFail();
                        })
        );
    }

    private void onLoadSuccess(CommentEntity entity) {
        if (TextUtils.equals("0", entity.busCode)) {
            if (!CommonUtils.isEmptyCollection(entity.commList)) {
                // Page 1 replaces what was loaded; later pages append. An empty page changes
                // neither the list nor the no-more flag.
                if (mPageNum == 1) {
                    mListData.clear();
                }
                mListData.addAll(entity.commList);
                mAdapter.setDataList(mListData);
                // A short page marks the end: with mPageSize 10, a page of 7 sets no-more, while a
                // full page of 10 allows another load.
                if (entity.commList.size() < mPageSize) {
                    mRecyclerView.setNoMore(true);
                } else {
                    mRecyclerView.setNoMore(false);
                }
            }
        } else {
            CustomToask.showToast(entity.busMsg);
        }
    }

    private void onLoadFail() {
        // Undoes the increment from onLoadMore so the next load-more asks for the same page again;
        // page 1 is never lowered below 1.
        if (mPageNum > 1) {
            mPageNum --;
        }
    }

    private void initUI() {
        findViewById(R.id.iv_title_bar_left).setOnClickListener(this);
        findViewById(R.id.rl_complete).setOnClickListener(this);
        mBottomLL = (LinearLayout) findViewById(R.id.ll_bottom);
        mTitleBarNameTV = (TextView) findViewById(R.id.tv_title_bar_name);
        mTitleBarNameTV.setText(getString(R.string.trends_detail));
        mRecyclerView = (XRecyclerView) findViewById(R.id.mRecyclerView);
        mContentET = (EditText) findViewById(R.id.et_content);
        mAdapter = new TrendsDetailAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                mPageNum = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                mPageNum ++;
                requestData();
            }
        });
        mRecyclerView.setFootViewText(getString(R.string.loading), getString(R.string.no_more_tips));
        initEditTextListener();
        // Runs last because the header is added to mRecyclerView, which must already be looked up
        // above.
        addHeadView();
    }

    private void addHeadView() {
        View headView = LayoutInflater.from(this).inflate(R.layout.head_trends_detail, null);
        LinearLayout userLL = (LinearLayout) headView.findViewById(R.id.user_layout);
        ImageView themeImg = (ImageView) headView.findViewById(R.id.iv_theme_img);
        TextView themeTV = (TextView) headView.findViewById(R.id.tv_theme_name);
        TextView addTimeTV = (TextView) headView.findViewById(R.id.tv_add_time);
        TextView contentTV  = (TextView) headView.findViewById(R.id.tv_content);
        GridViewOnScrollView gridView =  (GridViewOnScrollView) headView.findViewById(R.id.gridView);
        ImageView userImg = (ImageView) headView.findViewById(R.id.iv_user_img);
        TextView userName = (TextView) headView.findViewById(R.id.tv_user_name);
        // These three views are kept in fields because praise and comment updates rewrite them
        // after the header is built.
        mCommentCountTV = (TextView) headView.findViewById(R.id.tv_comment_count);
        mPraiseIV = (ImageView) headView.findViewById(R.id.iv_praise);
        mPraiseCountTV = (TextView) headView.findViewById(R.id.tv_praise_count);

        ImageUtils.showCircle(this, mTrendsBean.themeimg, themeImg);
        themeImg.setOnClickListener(v -> intentThemeDetail());
        themeTV.setText(mIsUserImg ? mTrendsBean.username : mTrendsBean.themename);
        addTimeTV.setText(DateUtils.getAddTime(mTrendsBean.addtime));
        if (TextUtils.isEmpty(mTrendsBean.content)) {
            contentTV.setVisibility(View.GONE);
        } else {
            contentTV.setVisibility(View.VISIBLE);
            contentTV.setText(mTrendsBean.content);
        }
        setPics(gridView);
        ImageUtils.showAvatar(this, mTrendsBean.userimg, userImg, R.mipmap.default_avatar);
        userImg.setOnClickListener(v -> intentUserCenter());
        userName.setText(mTrendsBean.username);
        setCommentCount();
        setPraiseUI();
        setPraiseListener();
        // In user-image mode the user row is hidden because themeTV already shows the user name.
        userLL.setVisibility(mIsUserImg ? View.GONE : View.VISIBLE);
        mRecyclerView.addHeaderView(headView);
    }

    private void intentUserCenter() {
        Intent intent = new Intent(this, UserCenterNewActivity.class);
        intent.putExtra("user_id", mTrendsBean.userid);
        startActivity(intent);
    }

    private void intentThemeDetail() {
        // In user-image mode the theme image slot stands for the user, so a tap goes to the user
        // center.
        if (mIsUserImg) {
            intentUserCenter();
            return;
        }

        Intent intent = new Intent(this, ThemeDetailActivity.class);
        intent.putExtra("themeid", mTrendsBean.themeid);
        startActivity(intent);

    }

    private void setPics(GridViewOnScrollView gridView) {
        if (!TextUtils.isEmpty(mTrendsBean.img)) {
            // The img field holds ";"-separated image addresses. A string of separators alone
            // splits to an empty array, which the length check below skips.
            String[] imgs = mTrendsBean.img.split(";");
            if (imgs.length > 0) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < imgs.length; i ++) {
                    list.add(imgs[i]);
                }
                // Column count depends on image count: 1 image gives 1 column, 4 give a 2×2 grid,
                // and any other count gives 3 columns, so "a;b;c;d" shows 2 columns.
                if (imgs.length == 1) {
                    gridView.setNumColumns(1);
                } else if ((imgs.length) == 4) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(3);
                }
                PicGridAdapter picGridAdapter = new PicGridAdapter(this);
                picGridAdapter.replaceAll(list);
                gridView.setAdapter(picGridAdapter);
            }
        }
    }

    private void setPraiseListener() {

        mPraiseIV.setOnClickListener(v -> {
            // The UI flips before the request is sent; with no network nothing is flipped or sent.
            if (CommonUtils.isNetworkAvailable()) {
                presupposePraiseSuccess();
                requestPraise();
            } else {
                CustomToask.showNoNetworkToast();
            }

        });

    }

    private void requestPraise() {
        Map<String, String> map = new HashMap<>();
        map.put("did", mTrendsBean.dynamicid);
        map.put("themeid", mTrendsBean.themeid);
        // The status comes from ispraise after the optimistic flip, so "0" means the user has just
        // praised and "1" means the praise was withdrawn.
        map.put("status", mTrendsBean.ispraise ? "0" : "1");
        RetrofitHelper.getCareApi().trendsPraise(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // ispraise already holds the new state from the earlier flip, so it picks
                    // which toast to show, and convertBean broadcasts the changed item.
                    if (TextUtils.equals("0", entity.busCode)) {
                        if (mTrendsBean.ispraise) {
                            CustomToask.showToast(R.string.praise_success);
                        } else {
                            CustomToask.showToast(R.string.cancel_praise);
                        }
                        convertBean();
                    } else {
                        CustomToask.showToast(entity.busMsg);
                        // Calling the toggle a second time reverses the earlier flip, restoring
                        // both ispraise and praisenum.
                        presupposePraiseSuccess();
                    }
                }, e -> {
                    e.printStackTrace();
                    presupposePraiseSuccess();
                });

    }

    private void presupposePraiseSuccess() {
        // Toggles the state and moves the count by one: praisenum 5 while not praised becomes 6
        // and praised, and a second call returns it to 5, not praised.
        mTrendsBean.ispraise = !mTrendsBean.ispraise;
        if (mTrendsBean.ispraise) {
            mTrendsBean.praisenum ++;
        } else {
            mTrendsBean.praisenum --;
        }
        setPraiseUI();
    }

    private void setPraiseUI() {
        // The count is formatted by NumberUtils.formatWan with the R.string.wan unit text.
        mPraiseCountTV.setText(NumberUtils.formatWan(mTrendsBean.praisenum, getString(R.string.wan)));
        if (mTrendsBean.ispraise) {
            mPraiseIV.setImageResource(R.drawable.praised);
        } else {
            mPraiseIV.setImageResource(R.drawable.praise);
        }
    }

    private void setCommentCount() {
        mCommentCountTV.setText(NumberUtils.formatWan(mTrendsBean.comnum, getString(R.string.wan)));
    }

    private void initEditTextListener() {
        mContentET.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts the text to its first 150 characters and moves the cursor to the end. The
                // nested setText calls this watcher again, but the length is then exactly
                // mMaxLength, so it stops.
                if (mContentET.getText().length() > mMaxLength) {
                    mContentET.setText(mContentET.getText().toString().substring(0, mMaxLength));
                    mContentET.setSelection(mMaxLength);
                    CustomToask.showToast("超出最大输入范围");
                }
            }
        });
        if(mIsComment) {
            // Focus and the keyboard are requested 300 ms after setup rather than at once.
            new Handler().postDelayed(() -> {
                mContentET.requestFocus();
                CommonUtils.showKeyboard(mContentET);
            }, 300);
        } else {
            mContentET.clearFocus();
        }
    }

    private void convertBean() {
        // For a message-board item the bean is copied into a ThemeDynamicEntity.DataBean. addtime
        // is turned into a String for the target field, and the copy is posted as a
        // ThemeCommentSuccessEvent; otherwise the bean itself goes out in a CommentSuccessEvent.
        if (mIsUserImg && mTrendsBean != null) {//留言板动态，需要转成专题动态
            ThemeDynamicEntity.DataBean bean = new ThemeDynamicEntity.DataBean();
            bean.themeid = mTrendsBean.themeid;
            bean.commentnum = mTrendsBean.comnum;
            bean.content = mTrendsBean.content;
            bean.did = mTrendsBean.dynamicid;
            bean.img = mTrendsBean.img;
            bean.userid = mTrendsBean.userid;
            bean.username = mTrendsBean.username;
            bean.userimg = mTrendsBean.userimg;
            bean.ispraise = mTrendsBean.ispraise;
            bean.praisenum = mTrendsBean.praisenum;
            bean.addtime = String.valueOf(mTrendsBean.addtime);
            bean.userimg = mTrendsBean.themeimg;
            RxBus.getInstance().post(new ThemeCommentSuccessEvent(bean));
        } else {
            RxBus.getInstance().post(new CommentSuccessEvent(mTrendsBean));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_bar_left) {
            finish();
        } else if (id == R.id.rl_complete) {
            complete();
        }
    }

    private void complete() {
        // checkData shows its own toast when it rejects the input, so nothing is sent then.
        if (checkData()) {
            addCommentRequest();
        }
    }

    private void addCommentRequest() {
        // The pending dialog is dismissed in both the success and error paths.
        AlertDialog dialog = DialogShower.showPending(this);
        Map<String, String> map = new HashMap<>();
        map.put("code", mTrendsBean.dynamicid);
        // The comment is always posted with type "theme", keyed by the item's dynamicid.
        map.put("type", "theme");
        map.put("content", mContentET.getText().toString().trim());
        mSubList.add(
                RetrofitHelper.getCommentApi().addComment(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(entity -> {
                            dialog.dismiss();
                            if (TextUtils.equals("0", entity.busCode)) {
                                CustomToask.showToast(R.string.comment_success);
                                onCommentSuccess(entity);
                            } else {
                                CustomToask.showToast(entity.busMsg);
                            }
                        }, e -> {
                            dialog.dismiss();
                            e.printStackTrace();
                            CustomToask.showNoNetworkToast();
                        })
        );
    }

    private void onCommentSuccess(AddCommentEntity entity) {
        // Builds the new comment locally from the response's time and id, the current account and
        // the typed text, without reloading the list.
        CommentEntity.CommListBean bean = new CommentEntity.CommListBean();
        bean.addtime = entity.addTime;
        bean.cid = entity.cid;
        // The text is read here before the field is cleared below; swapping these steps would
        // store an empty comment.
        bean.content = mContentET.getText().toString().trim();
        bean.ispraise = false;
        bean.memcode = AccountUtils.getUserId();
        bean.memimg = AccountUtils.getUserAvatar();
        bean.memname = AccountUtils.getUserName();
        // Inserted at index 0 so the new comment shows at the top, above the loaded pages.
        mListData.add(0, bean);
        mAdapter.setDataList(mListData);
        mContentET.setText("");
        mContentET.clearFocus();
        CommonUtils.hideKeybord(mContentET);
        // Bumps the bean's count before redrawing it and broadcasting, so listeners get the new
        // total.
        mTrendsBean.comnum ++;
        setCommentCount();
        convertBean();
    }

    private boolean checkData() {
        // Input that is empty or only whitespace is rejected.
        if (TextUtils.isEmpty(mContentET.getText().toString().trim())) {
            CustomToask.showToast(R.string.please_input_content);
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // May be null when init finished early on a missing bean, before initSoftKeyboard ran.
        if (mSoftKeyboardUtils != null) {
            mSoftKeyboardUtils.release();
        }
    }
}
