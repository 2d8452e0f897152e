/*
 * Lists downloadable fonts in a classic AdapterView, each row with a preview image and a status
 * icon. A tap first goes through a WRITE_EXTERNAL_STORAGE permission check. Once the check passes,
 * a font already on disk is reported to the listener by position. A font not yet on disk is
 * downloaded in two steps: first its URL is fetched through the Retrofit service, then the file is
 * fetched with a DownLoaderTask that drives the row's progress bar. When the task ends, the file
 * on disk decides whether the bean is flagged as downloaded, and the list is refreshed.
 */
package com.evrovex.pps.adapter;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.FontListEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.DownLoaderTask;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DiaryFontAdapter extends BaseAdapter {

    /**
     * An Activity, not just a Context, is held because the permission check and DownLoaderTask
     * both take it.
     */
    private Activity mActivity;
    private ArrayList<FontListEntity.DataBean> mFontList;
    private OnFontClickListener mOnFontClickListener;

    public DiaryFontAdapter(Activity activity, ArrayList<FontListEntity.DataBean> list) {
        mActivity = activity;
        mFontList = list;
    }

    public void setOnFontClickListener(OnFontClickListener onFontClickListener) {
        mOnFontClickListener = onFontClickListener;
    }

    public interface OnFontClickListener {
        void onFontClick(int position);
    }

    @Override
    public int getCount() {
        return mFontList.size();
    }

    @Override
    public Object getItem(int i) {
        return mFontList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.pps_font_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        ImageUtils.showHorizontal(mActivity, mFontList.get(position).img, holder.imageview);
        // There are three icon states. A font not yet downloaded shows font_download. A downloaded
        // font in use shows font_used. Any other downloaded font shows no icon.
        if (mFontList.get(position).isDownload) {
            if (mFontList.get(position).isUsed) {
                holder.download.setBackground(mActivity.getResources().getDrawable(R.mipmap.font_used));
            } else {
                holder.download.setBackground(null);
            }
        } else {
            holder.download.setBackground(mActivity.getResources().getDrawable(R.mipmap.font_download));
        }
        // The holder is copied to a final local so the anonymous listener can capture the holder
        // this row had at bind time.
        final ViewHolder viewHolder = holder;
        holder.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermission(position, viewHolder);
            }
        });
        return view;
    }

    class ViewHolder {

        ImageView imageview;
        ImageView download;
        ProgressBar progressBar;

        public ViewHolder(View view) {
            imageview = (ImageView) view.findViewById(R.id.pic);
            download = (ImageView) view.findViewById(R.id.download);
            progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        }
    }

    /**
     * isDownload is read again inside the callback, not at bind time. So a font that finished
     * downloading before the permission was granted goes straight to the listener.
     */
    private void checkPermission(final int position, final ViewHolder viewHolder) {
        PermissionsUtils.checkPermissions(mActivity, () -> {
            if (mFontList.get(position).isDownload) {
                mOnFontClickListener.onFontClick(position);
            } else {
                doDownload(mFontList.get(position), viewHolder);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 下载字体
     */
    private void doDownload(final FontListEntity.DataBean bean, final ViewHolder holder) {
        // The preview is made unclickable so the row cannot start a second download while this one
        // runs. The task's onComplete and onError make it clickable again.
        holder.imageview.setClickable(false);
        // The URL request runs on the io scheduler and its result is handled on the main thread,
        // so the task is created and started from the UI thread.
        RetrofitHelper.getPPSServiceApi().
                getFontUrl(bean.fid).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(fontUrlEntity -> {
                    // A download starts only when busCode is "0" and load is non-empty; in any
                    // other case nothing further happens here.
                    if ("0".equals(fontUrlEntity.busCode) && !TextUtils.isEmpty(fontUrlEntity.load)) {
                        DownLoaderTask task = new DownLoaderTask(fontUrlEntity.load,
                                mActivity);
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
                                holder.progressBar.setVisibility(View.GONE);
                                holder.imageview.setClickable(true);
                                // Success is judged by the file, not by the task. The file must
                                // exist and be non-empty at PPS_SD_DOWNLOAD + ttf + ".ttf", so ttf
                                // "abc" is checked as PPS_SD_DOWNLOAD + "abc.ttf". If the check
                                // fails, isDownload stays false and the next tap downloads again.
                                if (new File(Constants.PPS_SD_DOWNLOAD + bean.ttf + ".ttf").exists() &&
                                        new File(Constants.PPS_SD_DOWNLOAD + bean.ttf + ".ttf").length() > 0) {
                                    holder.download.setBackground(null);
                                    bean.isDownload = true;
                                    // The rebind redraws the icons from the beans' isDownload and
                                    // isUsed flags.
                                    notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void setMaxProgress(int maxProgress) {
                                holder.progressBar.setMax(maxProgress);
                            }

                            @Override
                            public void onError() {
                                holder.progressBar.setVisibility(View.GONE);
                                holder.imageview.setClickable(true);
                            }
                        });
                        // Each download gets its own single-thread executor, so several fonts can
                        // download at the same time.
                        task.executeOnExecutor(Executors.newSingleThreadExecutor());
                    }
                }, throwable -> {
                    // A failed URL request is only printed; the row's views are left as they are.
                    throwable.printStackTrace();
                });
    }
}
