package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XRecyclerView (com.jcodecraeer), which no registry serves: a RecyclerView with
 * pull-to-refresh and load-more. The adapter it is given is wrapped: adapter position 0 is the
 * refresh header (zero high until pulled), then the views from addHeaderView, then the items, then
 * the load-more footer. Pulling the top down past the threshold and releasing calls onRefresh;
 * coming to rest with the last item in view calls onLoadMore. The caller ends each with
 * refreshComplete / loadMoreComplete.
 */
public class XRecyclerView extends RecyclerView {

    private static final int TYPE_REFRESH_HEADER = -1000;
    private static final int TYPE_FOOTER = -1001;
    private static final int TYPE_HEADER_FIRST = -2000;

    private final List<View> headerViews = new ArrayList<>();
    private final RefreshHeader refreshHeader;
    private final LoadingFooter footer;
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    private float lastY = -1;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeader = new RefreshHeader(context);
        footer = new LoadingFooter(context);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            loadingMore = false;
            footer.show(false, null);
        }
    }

    /** The refresh header has one spinner, so the style number is accepted and not used. */
    public void setRefreshProgressStyle(int style) {
    }

    public void setFootViewText(String loading, String noMore) {
        footer.loadingText = loading;
        footer.noMoreText = noMore;
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /** Shows the refresh header as refreshing and calls onRefresh, as a pull would. */
    public void refresh() {
        if (pullRefreshEnabled && loadingListener != null) {
            scrollToPosition(0);
            refreshHeader.setState(RefreshHeader.REFRESHING);
            refreshing = true;
            loadingListener.onRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        // The header closes at once, with no refresh-done state. XRecyclerView first shows a done
        // state, then animates the header closed.
        refreshHeader.setState(RefreshHeader.NORMAL);
        refreshHeader.setVisibleHeight(0);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        footer.show(noMore, footer.noMoreText);
    }

    /** true: the footer says there is nothing more and load-more stops; false: it may load again. */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingMore = false;
        footer.show(noMore, footer.noMoreText);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        spanFullWidthRows();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        spanFullWidthRows();
    }

    /** In a grid the header and footer rows take the whole width. */
    private void spanFullWidthRows() {
        if (wrapAdapter != null && getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return wrapAdapter.isItem(position) ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || wrapAdapter == null
                || !loadingMoreEnabled || loadingMore || refreshing || noMore
                || wrapAdapter.inner.getItemCount() == 0) {
            return;
        }
        // The footer has no height until it shows, so the last item of the caller's coming into
        // view is what starts loading.
        if (lastVisiblePosition() >= wrapAdapter.getItemCount() - 2) {
            loadingMore = true;
            footer.show(true, footer.loadingText);
            loadingListener.onLoadMore();
        }
    }

    private int lastVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = -1;
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean canPull = pullRefreshEnabled && !refreshing && loadingListener != null && isAtTop();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY == -1 ? 0 : e.getRawY() - lastY;
                lastY = e.getRawY();
                if (canPull && (dy > 0 || refreshHeader.visibleHeight() > 0)) {
                    refreshHeader.pull(dy / 2);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (canPull && refreshHeader.release()) {
                    refreshing = true;
                    loadingListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /** The refresh header's row is laid out at the top (a zero-high row counts as not visible). */
    private boolean isAtTop() {
        View row = (View) refreshHeader.getParent();
        return row != null && row.getParent() == this && row.getTop() >= 0;
    }

    /** Layout params for a header or footer row: full width, and full span in a staggered grid. */
    private LayoutParams rowParams() {
        if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            return params;
        }
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static void setRowHeight(View row, int height) {
        ViewGroup.LayoutParams params = row.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            row.setLayoutParams(params);
        }
    }

    /** Zero high until pulled; holds at the threshold height while refreshing. */
    private static class RefreshHeader extends LinearLayout {
        static final int NORMAL = 0;
        static final int RELEASE_TO_REFRESH = 1;
        static final int REFRESHING = 2;

        private final int threshold;
        private final ProgressBar progressBar;
        private final TextView textView;
        private int state = NORMAL;
        private int height;

        RefreshHeader(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            threshold = Math.round(60 * context.getResources().getDisplayMetrics().density);
            int barSize = Math.round(24 * context.getResources().getDisplayMetrics().density);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            progressBar = new ProgressBar(context);
            progressBar.setVisibility(GONE);
            addView(progressBar, new LayoutParams(barSize, barSize));
            textView = new TextView(context);
            textView.setPadding(barSize / 2, 0, 0, 0);
            addView(textView);
            setState(NORMAL);
        }

        int visibleHeight() {
            return height;
        }

        void setVisibleHeight(int height) {
            this.height = Math.max(0, height);
            setRowHeight(this, this.height);
        }

        void pull(float delta) {
            setVisibleHeight(Math.round(height + delta));
            setState(height > threshold ? RELEASE_TO_REFRESH : NORMAL);
        }

        /** Returns true when released past the threshold, which starts refreshing. */
        boolean release() {
            if (state == RELEASE_TO_REFRESH) {
                setState(REFRESHING);
                return true;
            }
            setVisibleHeight(0);
            return false;
        }

        void setState(int state) {
            this.state = state;
            progressBar.setVisibility(state == REFRESHING ? VISIBLE : GONE);
            textView.setText(state == REFRESHING ? "正在刷新..." : state == RELEASE_TO_REFRESH ? "释放立即刷新" : "下拉刷新");
            if (state == REFRESHING) {
                // The header jumps straight to the threshold height. XRecyclerView's header
                // animates to that height instead.
                setVisibleHeight(threshold);
            }
        }
    }

    /** Zero high unless loading or telling that there is no more. */
    private static class LoadingFooter extends LinearLayout {
        String loadingText = "正在加载...";
        String noMoreText = "没有更多了";
        private final ProgressBar progressBar;
        private final TextView textView;

        LoadingFooter(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
            setPadding(0, padding, 0, padding);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            progressBar = new ProgressBar(context);
            addView(progressBar, new LayoutParams(padding * 2, padding * 2));
            textView = new TextView(context);
            textView.setPadding(padding, 0, 0, 0);
            addView(textView);
        }

        void show(boolean visible, String text) {
            progressBar.setVisibility(text != null && text.equals(loadingText) ? VISIBLE : GONE);
            textView.setText(text);
            setRowHeight(this, visible ? ViewGroup.LayoutParams.WRAP_CONTENT : 0);
        }
    }

    private static class RowHolder extends ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }

    /** Puts the refresh header, the header views and the footer around the caller's adapter. */
    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + offset(), itemCount, payload);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + offset(), itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + offset(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + offset(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition + offset(), toPosition + offset());
                }
            });
        }

        int offset() {
            return 1 + headerViews.size();
        }

        boolean isItem(int position) {
            return position >= offset() && position < offset() + inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return offset() + inner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < offset()) {
                return TYPE_HEADER_FIRST - (position - 1);
            }
            if (!isItem(position)) {
                return TYPE_FOOTER;
            }
            return inner.getItemViewType(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return isItem(position) ? inner.getItemId(position - offset()) : NO_ID;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER || viewType == TYPE_FOOTER || viewType <= TYPE_HEADER_FIRST) {
                FrameLayout container = new FrameLayout(parent.getContext());
                container.setLayoutParams(rowParams());
                return new RowHolder(container);
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (!(holder instanceof RowHolder)) {
                inner.onBindViewHolder(holder, position - offset(), payloads);
                return;
            }
            // Each row view is a single instance; it moves into whichever holder shows it, as a
            // second holder of its type can exist while the first is still being animated out.
            View row = position == 0 ? refreshHeader : position < offset() ? headerViews.get(position - 1) : footer;
            if (row.getParent() != holder.itemView) {
                if (row.getParent() != null) {
                    ((ViewGroup) row.getParent()).removeView(row);
                }
                if (row.getLayoutParams() == null) {
                    row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                ((ViewGroup) holder.itemView).addView(row);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            if (!(holder instanceof RowHolder)) {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (!(holder instanceof RowHolder)) {
                inner.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (!(holder instanceof RowHolder)) {
                inner.onViewRecycled(holder);
            }
        }
    }
}
