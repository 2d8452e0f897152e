/*
 * Shows one set identified by the bean passed under "special_bean": a header with its cover, a
 * blurred backdrop and its name, over a two-column paged grid of the set's templates loaded from
 * the server. init reads the bean first, so the header and every request depend on it. Tapping a
 * template stores it in mSelectBean, and the edit, delete and shift actions then work on that
 * stored item. Replies with busCode "0" update mListData and push the whole list back into the
 * adapter. RxBus events from other screens trigger a reload, and each subscription is kept in the
 * inherited mSubList.
 */
package com.evrovex.pps.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.common.widget.dialog.DialogHint;
import com.evrovex.library.usercenter.utils.PopupWindowSelectPicUtils;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.SpecialDetailAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialDetailEntity;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.utils.rx.CreateTemplateEvent;
import com.evrovex.pps.utils.rx.DeleteTemplateEvent;
import com.evrovex.pps.utils.rx.PublishTrendsEvent;
import com.evrovex.pps.utils.rx.ShiftTemplateEvent;
import com.evrovex.pps.utils.rx.SpecialCreateEvent;
import com.evrovex.pps.utils.rx.SpecialDeleteEvent;
import com.evrovex.pps.utils.rx.SpecialEditEvent;
import com.evrovex.pps.widget.DialogShower;
import com.evrovex.pps.widget.DialogTemplateShift;
import com.evrovex.pps.widget.HomeAddWindow;
import com.evrovex.pps.widget.MyStaggeredGridLayoutManager;
import com.evrovex.pps.widget.SelectTemplateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class SpecialDetailActivity extends SwipeBaseActivity implements View.OnClickListener {
    /**
     * View references are filled once in initUI; later code reads them with no null checks.
     */
    private ImageView mBackIV, mMoreIV, mTopBgIV, mSpecialImgIV, mAddWorksIV;
    private TextView mTitleName, mSpecialNameTV, mSpecialPraiseTV;
    private XRecyclerView mRecyclerView;
    private View mBackgroundV;
    private SpecialDetailAdapter mAdapter;

    /**
     * The set being shown. It comes from the launching intent and is replaced when a
     * SpecialEditEvent arrives. When it is null, the header and the template list are never
     * loaded.
     */
    private SpecialEntity.SetListBean mSpecialBean;
    /**
     * Cached list of sets that a template can be moved to, with the current set removed. It is
     * only fetched when the first shift is asked for.
     */
    private List<SpecialEntity.SetListBean> mSpecialList = new ArrayList<>();
    /**
     * mPageNum is 1-based and is sent as "page", with mPageSize sent as "count". Refresh resets it
     * to 1, load-more raises it by one, and a failed load lowers it again.
     */
    private int mPageNum = 1, mPageSize = 10;
    private List<SpecialDetailEntity.MouldListBean> mListData = new ArrayList<>();
    /**
     * The template last tapped in the grid. The edit, delete and shift callbacks read it after
     * their requests return. A successful shift or delete sets it back to null.
     */
    private SpecialDetailEntity.MouldListBean mSelectBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_special_detail;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The order matters here: initUI reads mSpecialBean from the intent, and setData and
        // requestData both return early if it is missing.
        initUI();
        setData();
        initRecyclerView();
        requestData();
        initRxBus();
    }

    private void setData() {
        try {
            if (mSpecialBean != null) {
                // Both images come from the same coverimg: a square thumbnail and a blurred header
                // background.
                ImageUtils.showSquare(this, mSpecialBean.coverimg, mSpecialImgIV);
                ImageUtils.showBlur(this, mSpecialBean.coverimg, mTopBgIV);
                mSpecialNameTV.setText(mSpecialBean.setname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRxBus() {
        Subscription specialEditSubscription = RxBus.getInstance().toObserverable(SpecialEditEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(specialEditEvent -> {
                    // The edited bean replaces the current one, so later requests use its setid
                    // too.
                    mSpecialBean = specialEditEvent.setBean;
                    setData();
                });
        Subscription createTemplateSubscription = RxBus.getInstance().toObserverable(CreateTemplateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createTemplateEvent -> mRecyclerView.refresh());
        Subscription createSpecialSubscription = RxBus.getInstance().toObserverable(SpecialCreateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> requestSpecialList());
        Subscription publishTrendsSubscription = RxBus.getInstance().toObserverable(PublishTrendsEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> mRecyclerView.refresh());

        mSubList.add(specialEditSubscription);
        mSubList.add(createTemplateSubscription);
        mSubList.add(createSpecialSubscription);
        mSubList.add(publishTrendsSubscription);
    }

    private void initRecyclerView() {
        // Two columns in a vertical staggered grid.
        final MyStaggeredGridLayoutManager layoutManager = new MyStaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new SpecialDetailAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes onLoadSuccess clear the old items before adding the
                // new ones.
                mPageNum = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                // The page number is raised before the request. If the request fails, onLoadFail
                // lowers it again, so the same page is asked for on the next try. For example, if
                // page 3 fails, mPageNum goes back to 2, and the next load-more asks for 3 again.
                mPageNum++;
                requestData();
            }
        });

        mAdapter.setOnItemClickListener(position -> {
            try {
                // The adapter position is used directly as an index into mListData. This assumes
                // the adapter holds the same list in the same order.
                mSelectBean = mListData.get(position);
                SelectTemplateDialog dialog = new SelectTemplateDialog(this, mSelectBean);
                dialog.setClickListener(new SelectTemplateDialog.ClickListenerInterface() {
                    @Override
                    public void edit() {
                        editTemplate(dialog);
                    }

                    @Override
                    public void delete() {
                        deleteTemplate(dialog);
                    }

                    @Override
                    public void shift() {
                        dialog.dismiss();
                        shiftTemplate();
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void shiftTemplate() {
        // On the first shift the target list is fetched, and the dialog opens from that reply.
        // Later shifts reuse the cached list.
        if (CommonUtils.isEmptyCollection(mSpecialList)) {
            requestSpecialList();
        } else {
            showShiftDialog();
        }
    }

    private void showShiftDialog() {
        DialogTemplateShift shiftDialog = new DialogTemplateShift(this, mSpecialList);
        // The dialog is passed along with the chosen target, so shiftRequest can close it only
        // after the server reports success.
        shiftDialog.setConfirmListener(bean -> shiftRequest(bean, shiftDialog));
    }

    private void shiftRequest(SpecialEntity.SetListBean bean, DialogTemplateShift shiftDialog) {
        Map<String, String> map = new HashMap<>();
        // The request pairs the current set (setid) and the tapped template (mouldid) with the
        // target set's id (transid) and its ispublic value (setattr).
        map.put("setid", mSpecialBean.setid);
        map.put("mouldid", mSelectBean.mid);
        map.put("transid", bean.setid);
        map.put("setattr", bean.ispublic);
        Subscription shiftSubscription = RetrofitHelper.getSpecialApi().shiftSpecial(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if (TextUtils.equals("0", entity.busCode)) {
                        shiftDialog.dismiss();
                        CustomToask.showToast(R.string.shift_success);
                        // Removal uses equals on the same object taken from mListData. The whole
                        // list is then pushed back to the adapter.
                        mListData.remove(mSelectBean);
                        mAdapter.setDataList(mListData);
                        mSelectBean = null;
                        RxBus.getInstance().post(new ShiftTemplateEvent());
                    } else {
                        // On a business error the shift dialog stays open, so the user can pick
                        // another target.
                        CustomToask.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    CustomToask.showNoNetworkToast();
                    throwable.printStackTrace();
                });
        mSubList.add(shiftSubscription);
    }

    private void requestSpecialList() {
        Map<String, String> map = new HashMap<>();
        map.put("queryuser", SPUtils.getUserId());

        Subscription disposable = RetrofitHelper.getSpecialApi().getSpecialList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if (TextUtils.equals("0", entity.busCode)) {
                        // An empty or missing setList leaves the cache as it was, and no dialog is
                        // shown.
                        if (!CommonUtils.isEmptyCollection(entity.setList)) {
                            mSpecialList.clear();
                            mSpecialList.addAll(entity.setList);
                            // The current set is removed before the dialog is built, so a template
                            // cannot be moved into the set it is already in.
                            deleteCurrSpecial();
                            showShiftDialog();
                        }
                    } else {
                        CustomToask.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    CustomToask.showNoNetworkToast();
                    throwable.printStackTrace();
                });
        mSubList.add(disposable);
    }

    // The current special is not offered as a shift target
    private void deleteCurrSpecial() {
        try {
            if (mSpecialBean == null) {
                return;
            }
            // Only the first set with a matching setid is removed. The break right after remove()
            // ends the for-each loop before its iterator moves on again, which would otherwise
            // throw ConcurrentModificationException.
            for (SpecialEntity.SetListBean bean : mSpecialList) {
                if (TextUtils.equals(bean.setid, mSpecialBean.setid)) {
                    mSpecialList.remove(bean);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteTemplate(SelectTemplateDialog dialog) {
        try {
            // The delete request is only sent from the confirm callback of the hint dialog.
            new DialogHint(this, getString(R.string.confirm_delete_tip), null, () -> {
                RetrofitHelper.getPPSServiceApi().deleteWork(mSelectBean.mid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(entity -> {
                            // The selection dialog closes on any server reply, whether it reports
                            // success or an error. A network failure leaves it open.
                            dialog.dismiss();
                            if ("0".equals(entity.busCode)) {
                                mListData.remove(mSelectBean);
                                mAdapter.setDataList(mListData);
                                mSelectBean = null;
                                CustomToask.showToast(getString(R.string.delete_success));
                                RxBus.getInstance().post(new DeleteTemplateEvent());
                            } else {
                                CustomToask.showToast(entity.busMsg);
                            }
                        }, throwable -> {
                            CustomToask.showToast("操作异常，请重试");
                            throwable.printStackTrace();
                        });
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void editTemplate(SelectTemplateDialog dialog) {
        try {
            // The pending dialog is shown before the request and closed on both the success and
            // the error path.
            AlertDialog loadingDialog = DialogShower.showPending(SpecialDetailActivity.this);
            RetrofitHelper.getPPSServiceApi().getTemplateData(mSelectBean.mid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(jsonEntity -> {
                        // The statistics report is sent for every reply, before busCode is
                        // checked.
                        StatisticsUtils.report("pps_tp", mSelectBean.mid, mSelectBean.desc);
                        if ("0".equals(jsonEntity.busCode)) {
                            // PuzzleActivity opens only when the template content is non-empty.
                            // The selection dialog still closes on a "0" reply even if the content
                            // is empty.
                            if (!TextUtils.isEmpty(jsonEntity.content)) {
                                Intent intent = new Intent(SpecialDetailActivity.this, PuzzleActivity.class);
                                intent.putExtra("rate", mSelectBean.rate);
                                intent.putExtra("content", jsonEntity.content);
                                startActivity(intent);
                            }
                            dialog.dismiss();
                        } else {
                            CustomToask.showToast(jsonEntity.busMsg);
                        }
                        loadingDialog.dismiss();
                    }, throwable -> {
                        loadingDialog.dismiss();
                        CustomToask.showToast("操作异常，请重试");
                        throwable.printStackTrace();
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestData() {
        try {
            if (mSpecialBean == null) {
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("quser", SPUtils.getUserId());
            map.put("setid", mSpecialBean.setid);
            // Page and count are sent as decimal strings; for example, page 2 with size 10 gives
            // "2" and "10".
            map.put("page", "" + mPageNum);
            map.put("count", "" + mPageSize);

            Subscription disposable = RetrofitHelper.getSpecialApi().getSpecialDetailList(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entity -> {
                        // One handler serves both refresh and load-more, so both loading
                        // indicators are stopped, whichever one started the request.
                        mRecyclerView.refreshComplete();
                        mRecyclerView.loadMoreComplete();
                        onLoadSuccess(entity);
                    }, throwable -> {
                        mRecyclerView.refreshComplete();
                        mRecyclerView.loadMoreComplete();
                        throwable.printStackTrace();
                        CustomToask.showNoNetworkToast();
                        onLoadFail();
                    });
            mSubList.add(disposable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoadSuccess(SpecialDetailEntity entity) {
        if (TextUtils.equals("0", entity.busCode)) {
            // An empty page counts as a success that changes nothing. On page 1 the previous items
            // stay on screen, and after a load-more mPageNum keeps its raised value.
            if (!CommonUtils.isEmptyCollection(entity.mouldList)) {
                // Only a first-page reply replaces the list; later pages are added to the end.
                if (mPageNum == 1) {
                    mListData.clear();
                }
                mListData.addAll(entity.mouldList);
                mAdapter.setDataList(mListData);
            }
        } else {
            // A non-"0" busCode is treated like a network failure for paging, so the page number
            // goes back one.
            onLoadFail();
            CustomToask.showToast(entity.busMsg);
        }
    }

    private void onLoadFail() {
        // Never goes below page 1. For example, a failed refresh on page 1 stays on 1.
        if (mPageNum > 1) {
            mPageNum--;
        }
    }

    private void initUI() {
        try {
            // The bean may be missing or of another type. A ClassCastException would be caught
            // below and leave the rest of the UI setup undone.
            mSpecialBean = (SpecialEntity.SetListBean) getIntent().getSerializableExtra("special_bean");
            mBackIV = (ImageView) findViewById(R.id.iv_title_bar_left);
            mMoreIV = (ImageView) findViewById(R.id.iv_more);
            mTopBgIV = (ImageView) findViewById(R.id.iv_bg);
            mTitleName = (TextView) findViewById(R.id.mTitleName);
            mSpecialImgIV = (ImageView) findViewById(R.id.iv_special_img);
            mSpecialNameTV = (TextView) findViewById(R.id.tv_special_name);
            mSpecialPraiseTV = (TextView) findViewById(R.id.tv_special_praise);
            mRecyclerView = (XRecyclerView) findViewById(R.id.mRecyclerView);
            mBackgroundV = findViewById(R.id.mBackgroundV);
            mAddWorksIV = findViewById(R.id.iv_add);

            findViewById(R.id.ll_back).setOnClickListener(this);
            findViewById(R.id.ll_more).setOnClickListener(this);
            findViewById(R.id.iv_add).setOnClickListener(this);


            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.smooth_app_bar_layout);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // verticalOffset is zero or negative as the bar collapses. Once its absolute
                    // value reaches the total scroll range, the bar is fully collapsed and the
                    // dark title and icons are used. For example, with a range of 500, an offset
                    // of -500 gives the dark look and -499 the white look.
                    if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                        mTitleName.setTextColor(ContextCompat.getColor(SpecialDetailActivity.this,
                                R.color.item_title_color));
                        mBackIV.setImageResource(R.mipmap.arrow_left_bloack_bold);
                        mMoreIV.setImageResource(R.mipmap.more_bold);
                    } else {
                        mTitleName.setTextColor(ContextCompat.getColor(SpecialDetailActivity.this,
                                R.color.white));
                        mBackIV.setImageResource(R.mipmap.ic_back_white);
                        mMoreIV.setImageResource(R.mipmap.ic_more_white);
                    }
                }
            });
            setCollapsingToolbarLayoutHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Header keeps a 375:221 aspect ratio at full screen width
    private void setCollapsingToolbarLayoutHeight() {
        CollapsingToolbarLayout mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        ViewGroup.LayoutParams lp = mCollapsingToolbarLayout.getLayoutParams();
        int screenWidth = CommonUtils.getScreenWidth(this);
        lp.width = screenWidth;
        // The header height is derived from the screen width. For example, a 1080 px width gives
        // 1080 / 375 × 221 = 636.48, which is truncated to 636 px.
        lp.height = (int) (lp.width / 375f * 221);
        mCollapsingToolbarLayout.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back) {
            finish();
        } else if (id == R.id.ll_more) {
            showMorePopupWindow();
        } else if (id == R.id.iv_add) {
            addWorks();
        }
    }

    private void addWorks() {
        // The add button is hidden while the popup is showing and made visible again from the
        // dismiss listener.
        mAddWorksIV.setVisibility(View.GONE);
        HomeAddWindow homeAddWindow = new HomeAddWindow(this, mSpecialBean);
        PopupWindow popupWindow = homeAddWindow.getPopupWindow();
        // The popup is anchored to the app bar with bottom gravity and zero offsets.
        popupWindow.showAtLocation((View) findViewById(R.id.smooth_app_bar_layout), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> mAddWorksIV.setVisibility(View.VISIBLE));
    }

    private void showMorePopupWindow() {
        PopupWindowSelectPicUtils.showPopupWindow(this,
                findViewById(R.id.smooth_app_bar_layout),
                mBackgroundV,
                getString(R.string.edit),
                getString(R.string.delete),
                () -> {
                    // The edit option passes the current bean to AddSpecialActivity. The change
                    // comes back through the SpecialEditEvent subscription in initRxBus.
                    Intent intent = new Intent(SpecialDetailActivity.this, AddSpecialActivity.class);
                    intent.putExtra("special_bean", mSpecialBean);
                    startActivity(intent);
                },
                () -> showDeleteDialog());
    }

    private void showDeleteDialog() {
        // A set whose isdefault is "1" cannot be deleted, so no confirmation is shown for it.
        if (TextUtils.equals("1", mSpecialBean.isdefault)){
            CustomToask.showToast("默认专辑不可删除");
            return;
        }
        new DialogHint(this, getString(R.string.delete_special_tips), null, () -> {
            // Deletion is only sent after the user confirms the hint dialog.
            deleteSpecialRequest();
        });
    }

    private void deleteSpecialRequest() {
        try {
            Map<String, String> map = new HashMap<>();
            // The set is identified by the current user id under "u" and the setid.
            map.put("u", SPUtils.getUserId());
            map.put("setid", mSpecialBean.setid);
            Subscription disposable = RetrofitHelper.getSpecialApi().deleteSpecial(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entity -> {
                        if (TextUtils.equals("0", entity.busCode)) {
                            CustomToask.showToast(R.string.delete_success);
                            // Other screens are told about the deletion before this one closes,
                            // because there is nothing left for it to show.
                            RxBus.getInstance().post(new SpecialDeleteEvent());
                            finish();
                        } else {
                            CustomToask.showToast(entity.busMsg);
                        }
                    }, throwable -> {
                        // A network failure is only printed; no toast is shown, and the screen
                        // stays open.
                        throwable.printStackTrace();
                    });
            mSubList.add(disposable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
