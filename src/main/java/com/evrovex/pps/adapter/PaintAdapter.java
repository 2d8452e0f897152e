/*
 * A RecyclerView adapter that shows a list of DiaryLaceItem entries, each with a preview image and
 * a status badge, and lets the user download or pick one. A tap first goes through
 * PermissionsUtils with the write-storage permission. Inside that callback, an item already marked
 * isDownload is posted on RxBus. Any other item gets a DownLoaderTask, whose callbacks drive the
 * row's progress bar. On success the task sets isDownload on the same bean object the list holds
 * and posts it, so later binds and taps treat it as downloaded.
 */
package com.evrovex.pps.adapter;

import android.Manifest;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.bean.DiaryLaceItem;
import com.evrovex.pps.utils.DownLoaderTask;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class PaintAdapter extends RecyclerView.Adapter<PaintAdapter.MyViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list reference, so the row count
     * and items always come from that shared list.
     */
    private ArrayList<DiaryLaceItem> mListData = new ArrayList<>();
    private Activity mActivity;
    private int mType;

    public PaintAdapter(Activity activity, ArrayList<DiaryLaceItem> data, int type) {
        this.mActivity = activity;
        this.mListData = data;
        this.mType = type;
    }

    @Override
    public PaintAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_more_pattern_tape, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PaintAdapter.MyViewHolder holder, final int position) {
        DiaryLaceItem bean = mListData.get(position);
        //网络图片展示
        ImageUtils.showHorizontal(mActivity, bean.imageSign, holder.imageview);

        // The badge has three states. A downloaded and selected item shows the used icon. A
        // downloaded but unselected item shows no background. An item not yet downloaded shows the
        // download icon. The null branch matters because a recycled holder would otherwise keep
        // the previous row's icon.
        if (bean.isDownload) {
            if (bean.isSelect) {
                holder.download.setBackground(mActivity.getResources().getDrawable(R.mipmap.font_used));
            } else {
                holder.download.setBackground(null);
            }
        } else {
            holder.download.setBackground(mActivity.getResources().getDrawable(R.mipmap.font_download));
        }

        // The listener captures this bind's bean and holder, so the download callbacks update the
        // row that was tapped.
        holder.rlItem.setOnClickListener(v -> checkPermission(bean, holder));
    }

    private void checkPermission(DiaryLaceItem bean, MyViewHolder holder) {
        // Both branches run only inside the callback handed to PermissionsUtils together with the
        // write-storage permission.
        PermissionsUtils.checkPermissions(mActivity, () -> {
            if (bean.isDownload) {
                RxBus.getInstance().post(bean);
            } else {
                doDownload(bean, holder);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void doDownload(final DiaryLaceItem bean, final MyViewHolder holder) {
        // The row stays unclickable while the task runs, so another tap can't start a second
        // download; onComplete and onError both turn clicks back on.
        holder.rlItem.setClickable(false);
        DownLoaderTask task = new DownLoaderTask(bean.download, mActivity, true);
        task.setOnDownloadCompleteListener(new DownLoaderTask.OnDownloadCompleteListener() {

            @Override
            public void onStart() {
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void setProgress(int progress) {
                holder.progressBar.setProgress(progress);
            }

            @Override
            public void onComplete() {
                // The flag is set on the shared bean before posting, so the next bind clears the
                // download badge and the next tap posts instead of downloading.
                bean.isDownload = true;
                holder.progressBar.setVisibility(View.GONE);
                holder.rlItem.setClickable(true);
                holder.download.setBackground(null);
                RxBus.getInstance().post(bean);
            }

            @Override
            public void setMaxProgress(int max) {
                holder.progressBar.setMax(max);
            }

            @Override
            public void onError() {
                // On failure isDownload stays false and the download icon comes back, so a later
                // tap retries the download.
                holder.download.setBackground(mActivity.getResources().getDrawable(R.mipmap.font_download));
                holder.progressBar.setVisibility(View.GONE);
                holder.rlItem.setClickable(true);
            }

        });

        task.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    /**
     * Caches the four views of item_more_pattern_tape, so binding needs no lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageview;
        RelativeLayout rlItem;
        ImageView download;
        ProgressBar progressBar;

        public MyViewHolder(final View view) {
            super(view);
            rlItem = (RelativeLayout) view.findViewById(R.id.rl_item);
            imageview = (ImageView) view.findViewById(R.id.pic);
            download = (ImageView) view.findViewById(R.id.download);
            progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        }
    }
}
