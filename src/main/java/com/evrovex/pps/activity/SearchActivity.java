/*
 * Search screen for templates: on start it loads a cloud of hot-word tags, shows a history list
 * held by HistoryWordSort, and shows results in a two-column staggered grid. A keyword reaches
 * doSearch from the enter key, a hot tag or a history row. doSearch fills the edit box, updates
 * the history and requests results, and onLoadSuccess turns them into TemplateListEntity.DataBean
 * items for TemplateAdapter. Tapping a result opens a TemplateDialog that can load the template
 * into ChooseMultiImgActivity or delete a local template. While the dialog is open, webp
 * animations in the visible cells are stopped and mIsShow blocks a second dialog.
 */
package com.evrovex.pps.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.MediaUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.SearchHistoryAdapter;
import com.evrovex.pps.adapter.TemplateAdapter;
import com.evrovex.pps.db.DatabaseBusiness;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SearchHotListEntity;
import com.evrovex.pps.network.entity.SearchResultEntity;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.utils.HistoryWordSort;
import com.evrovex.pps.widget.ConfirmDialog;
import com.evrovex.pps.widget.DialogShower;
import com.evrovex.pps.widget.EmptyLayout;
import com.evrovex.pps.widget.MyStaggeredGridLayoutManager;
import com.evrovex.pps.widget.StaggeredItemDecoration;
import com.evrovex.pps.widget.TemplateDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class SearchActivity extends SwipeBaseActivity {
    private View mBack;
    private ListView mHistoryListView;
    private TagFlowLayout mFlowLayout;
    private TagAdapter mFlowAdapter;
    private RecyclerView mResultRecyclerView;
    private EditText mSearchEdit;

    /**
     * Backing list of the tag adapter; loadHotList refills this same instance so notifyDataChanged
     * can redraw the tags.
     */
    private List<SearchHotListEntity.HotListBean> mHotList = new ArrayList<>();
    private SearchHistoryAdapter mSearchHistoryAdapter;
    private HistoryWordSort mHistoryWordSort = new HistoryWordSort();
    /**
     * Shared with SearchHistoryAdapter, so every change must mutate this instance and then call
     * notifyDataSetChanged.
     */
    private ArrayList<String> mHistoryList = new ArrayList<>();
    private TextView mHistoryTitle;
    private View mClearHistory;
    private TemplateAdapter mResultAdapter;
    /**
     * Results in the type TemplateAdapter and TemplateDialog take; positions from the adapter
     * index straight into this list.
     */
    private ArrayList<TemplateListEntity.DataBean> mResultList = new ArrayList<TemplateListEntity.DataBean>();
    private EmptyLayout mEmptyLayout;

    private StaggeredGridLayoutManager layoutManager;
    /**
     * Set while a TemplateDialog is open and cleared by its dismiss listener, so rapid taps on
     * results cannot stack several dialogs.
     */
    private boolean mIsShow = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setStatusTextColorDark(true);
        // initView must run first because the hot-list callback calls mFlowAdapter, which initView
        // creates.
        initView();
        loadHotList();
    }

    private void loadHotList() {
        RetrofitHelper.getSearchApi()
                .getSearchHotList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hotListEntity -> {
                    // A busCode of "0" means success; any other code leaves the current tags
                    // untouched, and network errors are only printed.
                    if (TextUtils.equals("0", hotListEntity.busCode)) {
                        mHotList.clear();
                        mHotList.addAll(hotListEntity.hotList);
                        mFlowAdapter.notifyDataChanged();
                    }
                }, throwable -> throwable.printStackTrace());
    }

    private void doSearch(String keyWord) {
        // Empty input only shows a toast; no request is sent and the history is unchanged.
        if (TextUtils.isEmpty(keyWord)) {
            CustomToask.showToast("你还没有输入文字");
            return;
        }
        // Writing the keyword into the box fires the text watcher, which hides the old results and
        // empty view until this request answers; a tag or history tap also puts its word in the
        // box this way.
        mSearchEdit.setText(keyWord);
        mSearchEdit.setSelection(keyWord.length());
        // The history changes before the request, so a keyword is recorded even if the search then
        // fails.
        saveToPrefenences(keyWord);

        RetrofitHelper.getSearchApi()
                .getSearchList(keyWord)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultEntity -> {
                    // Results are shown only on busCode "0"; other codes and errors leave the
                    // screen in the hidden state the text watcher set.
                    if (TextUtils.equals("0", resultEntity.busCode)) {
                        onLoadSuccess(resultEntity.mouldList);
                    }
                }, throwable -> throwable.printStackTrace());
    }

    private void saveToPrefenences(String keyWord) {
        mHistoryList.clear();
        // The list is replaced wholesale with what keywordSort returns for the new keyword, not
        // just appended to.
        mHistoryList.addAll(mHistoryWordSort.keywordSort(keyWord));
        mSearchHistoryAdapter.notifyDataSetChanged();
        // The history header and clear button are shown again here because initView or
        // clearSearchHistory may have hidden them.
        mHistoryTitle.setVisibility(View.VISIBLE);
        mClearHistory.setVisibility(View.VISIBLE);
    }

    private void onLoadSuccess(List<SearchResultEntity.DataBean> datalist) {
        // A non-empty result shows the grid and hides the empty layout; otherwise the grid is
        // hidden and the no-data message is shown.
        if (CollectionUtils.isNotEmpty(datalist)) {
            mResultRecyclerView.setVisibility(View.VISIBLE);
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);

            mResultList.clear();
            for (SearchResultEntity.DataBean bean : datalist) {
                // Each search bean is copied into a TemplateListEntity.DataBean, with empty
                // strings for the fourth and seventh constructor arguments, which the search
                // response does not fill.
                mResultList.add(new TemplateListEntity.DataBean(bean.mid, bean.desc, bean.img, "", bean.rate, bean.tips, ""));
            }
            mResultAdapter.notifyDataSetChanged();

        } else {
            mResultRecyclerView.setVisibility(View.GONE);
            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
            mEmptyLayout.setNoDataContent("没搜到哦，换个词试试");
        }
    }

    private void initView() {
        mHistoryListView = (ListView) findViewById(R.id.search_history_list);
        mFlowLayout = (TagFlowLayout) findViewById(R.id.search_flow_layout);
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mBack = findViewById(R.id.search_back);
        mHistoryTitle = (TextView) findViewById(R.id.history_title);
        mClearHistory = findViewById(R.id.layout_clear_history);
        mResultRecyclerView = findViewById(R.id.search_result_list);
        // Two vertical columns; startOrStopCurWebpAnim depends on this manager being a
        // StaggeredGridLayoutManager.
        layoutManager = new MyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mResultRecyclerView.setLayoutManager(layoutManager);
        mResultRecyclerView.setItemAnimator(new DefaultItemAnimator());
        int space_five = DensityUtil.dip2px(12);
        // Item spacing of dip2px(12), laid out for the same two columns as the layout manager.
        mResultRecyclerView.addItemDecoration(new StaggeredItemDecoration(space_five, 2));

        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        mEmptyLayout.setBackground(R.color.white);
        mEmptyLayout.setVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
        mResultAdapter = new TemplateAdapter(this, mResultList);
        mResultAdapter.setOnItemClickListener(new TemplateAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                onTempleteClick(position);
            }
        });

        mResultRecyclerView.setAdapter(mResultAdapter);
        initEditListener();
        mBack.setOnClickListener((v) -> finish());

        mClearHistory.setOnClickListener(v -> clearSearchHistory());

        mFlowAdapter = new TagAdapter<SearchHotListEntity.HotListBean>(mHotList) {
            @Override
            public View getView(FlowLayout parent, int position, SearchHotListEntity.HotListBean bean) {
                View view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.layout_search_tag, null);
                // The hot icon appears only for beans flagged isHot; every tag shows its word wd.
                view.findViewById(R.id.search_hot_icon).setVisibility(bean.isHot ? View.VISIBLE : View.GONE);
                ((TextView) view.findViewById(R.id.search_hot_text)).setText(bean.wd);
                return view;
            }
        };

        mFlowLayout.setAdapter(mFlowAdapter);
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Returning false after starting the search leaves the tag layout's own click
                // handling in place.
                doSearch(mHotList.get(position).wd);
                return false;
            }
        });

        // The stored history is loaded before the adapter is built, so the first draw already
        // shows it; when it is empty the header and clear button start hidden.
        mHistoryList.addAll(mHistoryWordSort.getData());
        if (CollectionUtils.isEmpty(mHistoryList)) {
            mHistoryTitle.setVisibility(View.GONE);
            mClearHistory.setVisibility(View.GONE);
        }
        mSearchHistoryAdapter = new SearchHistoryAdapter(SearchActivity.this,
                mHistoryList, mHistoryWordSort);

        mHistoryListView.setAdapter(mSearchHistoryAdapter);
        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                doSearch(mHistoryList.get(position));
            }
        });
    }

    private void onTempleteClick(int position) {
        // Ignores taps while a dialog is open; mIsShow is cleared only by the dismiss listener
        // below.
        if (mIsShow) {
            return;
        }
        mIsShow = true;
        TemplateDialog templateDialog = new TemplateDialog(SearchActivity.this, mResultList.get(position), false);
        // The cell at this position is looked up through the layout manager and cast to
        // LinearLayout, so the item layout's root has to be a LinearLayout.
        LinearLayout linearLayout = (LinearLayout) layoutManager.findViewByPosition(position);
        ImageView imageView = linearLayout.findViewById(R.id.pic);
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        templateDialog.setClicklistener(new TemplateDialog.ClickListenerInterface() {

            @Override
            public void close() {
                templateDialog.dismiss();
            }

            @Override
            public void useTemplate(TemplateListEntity.DataBean bean) {
                // A pending dialog covers the template request; both the success and error paths
                // below close it.
                AlertDialog dialog = DialogShower.showPending(SearchActivity.this,
                        SearchActivity.this.getString(R.string.loading_template));
                RetrofitHelper.getPPSServiceApi()
                        .getTemplateData(bean.mid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(templateEntity -> {
                            // The statistic is reported for every response, before its busCode is
                            // checked.
                            StatisticsUtils.report("pps_tp", bean.mid, bean.desc);
                            // The editor opens only for busCode "0" with non-empty content,
                            // receiving the template's rate and content; on failure the template
                            // dialog stays open.
                            if (TextUtils.equals("0", templateEntity.busCode)
                                    && !TextUtils.isEmpty(templateEntity.content)) {
                                Intent intent = new Intent(SearchActivity.this, ChooseMultiImgActivity.class);
                                intent.putExtra("rate", bean.rate);
                                intent.putExtra("content", templateEntity.content);
                                startActivity(intent);
                                templateDialog.dismiss();
                            }
                            dialog.dismiss();
                        }, throwable -> {
                            dialog.dismiss();
                            throwable.printStackTrace();
                        });
            }

            @Override
            public void deleteTemplate(TemplateListEntity.DataBean bean) {
                // Only LocalDataBean items can be deleted; for any other bean this callback does
                // nothing.
                if (bean instanceof TemplateListEntity.LocalDataBean) {
                    TemplateListEntity.LocalDataBean localDataBean = (TemplateListEntity.LocalDataBean) bean;
                    templateDialog.dismiss();
                    // The template dialog closes first, so its dismiss listener clears mIsShow and
                    // restarts animations while the confirm dialog is shown.
                    ConfirmDialog confirmDialog = new ConfirmDialog(SearchActivity.this, getString(R.string.confirm_delete_tip),
                            getString(R.string.cancel), getString(R.string.confirm));
                    confirmDialog.show();
                    confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

                        @Override
                        public void doConfirm() {
                            // A positive return from delMyTemplate counts as a deleted row; only
                            // then are the media file and the list entry removed, keeping the grid
                            // in step with the database.
                            int id = DatabaseBusiness.delMyTemplate(localDataBean.row_id);
                            if (id > 0) {
                                MediaUtils.removeMediaFromLib(SearchActivity.this, localDataBean.local_img);
                                // The bean's current index is looked up at confirm time and used
                                // for both the list removal and notifyItemRemoved.
                                int width = mResultList.indexOf(bean);
                                mResultList.remove(width);
                                mResultAdapter.notifyItemRemoved(width);
                            }
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void doCancel() {
                            confirmDialog.dismiss();
                        }
                    });
                }
            }
        });

        templateDialog.show();
        // Animations in the visible cells are paused while the dialog is up and resumed when it is
        // dismissed.
        startOrStopCurWebpAnim(false);
        templateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                startOrStopCurWebpAnim(true);
                mIsShow = false;
            }
        });
    }

    /**
     * 启动停止webp动画
     *
     * @param IsStartOrStop true为启动，false为停止
     */
    public void startOrStopCurWebpAnim(boolean IsStartOrStop) {
        try {
            // Does nothing unless the grid and a staggered layout manager exist; any exception
            // while walking the cells is only printed.
            if (mResultRecyclerView == null) return;
            RecyclerView.LayoutManager pLayoutManager = mResultRecyclerView.getLayoutManager();

            if (pLayoutManager == null
                    || !(pLayoutManager instanceof StaggeredGridLayoutManager))
                return;
            StaggeredGridLayoutManager pGridLayoutManager = (StaggeredGridLayoutManager) pLayoutManager;
            // Only the child views currently attached to the layout manager are visited, so
            // off-screen items are left as they are.
            int len = pGridLayoutManager.getChildCount();
            if (pGridLayoutManager.getChildCount() > 0) {
                for (int i = 0; i < len; i++) {
                    // Each attached child is mapped to its adapter position and then to its
                    // holder; only TemplateAdapter holders are touched.
                    int pos = mResultRecyclerView.getChildAdapterPosition(pGridLayoutManager.getChildAt(i));
                    RecyclerView.ViewHolder holder = mResultRecyclerView.findViewHolderForAdapterPosition(pos);
                    if (holder instanceof TemplateAdapter.ViewHolder) {
                        TemplateAdapter.ViewHolder viewHolder = (TemplateAdapter.ViewHolder) holder;
                        Animatable animatable = viewHolder.pic.getController().getAnimatable();
                        // Cells whose Fresco controller has no animatable, such as non-animated
                        // images, are skipped.
                        if (animatable == null) continue;
                        if (IsStartOrStop) {  //开始动画
                            animatable.start();

                        } else { //停止动画
                            animatable.stop();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initEditListener() {
        // A keyword stored under "search_key" in SPUtils, if any, is pre-filled with the cursor at
        // its end.
        String keyWords = (String) SPUtils.get("search_key", "");
        if (!TextUtils.isEmpty(keyWords)) {
            mSearchEdit.setText(keyWords);
            mSearchEdit.setSelection(keyWords.length());
        }
        mSearchEdit.setOnKeyListener((v, keyCode, event) -> {
            // Every event with the enter key code starts a search; returning false lets the event
            // pass on to the EditText.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                String keyWord = mSearchEdit.getText().toString();
                doSearch(keyWord);
            }
            return false;
        });

        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit hides the empty view and the results, bringing back the hot-word and
                // history view until the next search.
                if (mEmptyLayout.getVisibility() == View.VISIBLE) {
                    mEmptyLayout.setVisibility(View.GONE);
                }
                if (mResultRecyclerView.getVisibility() == View.VISIBLE) {
                    mResultRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the in-memory history each time the screen leaves the foreground.
        mHistoryWordSort.saveData();
    }

    private void clearSearchHistory() {
        mHistoryTitle.setVisibility(View.GONE);
        mClearHistory.setVisibility(View.GONE);
        mHistoryList.clear();
        // The list is refilled with whatever clickClear returns, and the header and clear button
        // are hidden.
        mHistoryList.addAll(mHistoryWordSort.clickClear());
        mSearchHistoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back first hides the empty view, then the results, and only then leaves; for example,
        // with results shown, the first press hides the grid and the second finishes the screen.
        if (mEmptyLayout.getVisibility() == View.VISIBLE) {
            mEmptyLayout.setVisibility(View.GONE);
            return;
        } else if (mResultRecyclerView.getVisibility() == View.VISIBLE) {
            mResultRecyclerView.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }
}
