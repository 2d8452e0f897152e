/*
 * Shows a full-screen pager for browsing picture addresses, one LookPicFragment per entry, with a
 * download button that saves the current picture. The list normally comes from the "list" extra;
 * in "single" mode it may come from DataHolder instead, and the page counter is hidden. mCurrIndex
 * starts from the "position" extra and is updated by the page listener, and download reads the
 * entry at mCurrIndex.
 */
package com.evrovex.pps.activity;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.fragment.LookPicFragment;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.DownLoaderFileTask;
import com.evrovex.pps.utils.FileUtils;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.widget.DataHolder;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.concurrent.Executors;

import swipeback.app.SwipeBaseActivity;

public class LookPicActivity extends SwipeBaseActivity implements View.OnClickListener {

    /**
     * list
     */
    private String[] mArrayStr;
    private int mCurrIndex;
    private String mType;
    private SHARE_MEDIA[] mShareList = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
            SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};
    private TextView mDownloadTV;

    @Override
    public int getLayoutId() {
        return R.layout.pps_activity_look_pic;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mArrayStr = getIntent().getStringArrayExtra("list");
        mType = getIntent().getStringExtra("type");
        // In single mode a missing extra falls back to DataHolder's data. The emptiness check
        // applies only outside single mode, where a null or empty list shows an error toast and
        // closes the screen.
        if (mType != null && LookPicActivity.SINGLE.equals(mType)) {
            if (mArrayStr == null) {
                mArrayStr = DataHolder.getInstance().getData();
            }
        } else {
            if (mArrayStr == null || mArrayStr.length == 0) {
                CustomToask.showToast("数据异常");
                finish();
                return;
            }
        }
        mCurrIndex = getIntent().getIntExtra("position", 0);
        initUI();
        initViewPager();
    }

    /**
     * view page
     */
    private void initViewPager() {
        final TextView tvTitle = (TextView) findViewById(R.id.tv_title);

        if (mType != null && LookPicActivity.SINGLE.equals(mType)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            // The counter is one-based; for example, index 2 of 5 pictures shows 3/5.
            tvTitle.setText((mCurrIndex + 1) + "/" + mArrayStr.length);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrIndex = position;
                tvTitle.setText((position + 1) + "/" + mArrayStr.length);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps up to two pages on each side of the visible one alive, so nearby fragments are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(2);
        // The pager already starts on page 0, so it only needs moving for a later start position.
        if (mCurrIndex > 0) {
            viewPager.setCurrentItem(mCurrIndex);
        }
    }

    private void initUI() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        mDownloadTV = (TextView) findViewById(R.id.tv_download);
        mDownloadTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_download) {
            checkPermissions();
        }
    }

    /**
     * check premission
     */
    private void checkPermissions() {
        String p = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // download runs only after the storage write permission is granted.
        PermissionsUtils.checkPermissions(this, () -> download(), p);
    }

    /**
     * download
     */
    private void download() {
        // The file name is DateUtils.createFileName() plus the URL's suffix. filePath joins that
        // same name to PPS_SD_DOWNLOAD, and onComplete moves that path into the gallery.
        String mDownloadUrl = mArrayStr[mCurrIndex];
        String suffix = Utils.getSuffix(mDownloadUrl);
        String fileName = DateUtils.createFileName() + suffix;
        final String filePath = Constants.PPS_SD_DOWNLOAD + fileName;
        DownLoaderFileTask downLoaderFileTask = new DownLoaderFileTask(mDownloadUrl, this, fileName);
        downLoaderFileTask.setOnDownloadCompleteListener(new DownLoaderFileTask.OnDownloadCompleteListener() {
            @Override
            public void onStart() {
                // While a download runs the button is unclickable, so a second tap cannot start
                // another; onComplete makes it clickable again.
                mDownloadTV.setClickable(false);
            }

            @Override
            public void setMaxProgress(int maxProgress) {
            }

            @Override
            public void setProgress(int currentProgtess) {
            }

            @Override
            public void onComplete() {
                mDownloadTV.setClickable(true);
                FileUtils.moveFileToDCIM(LookPicActivity.this, filePath);
                CustomToask.showToast("图片已保存相册玩图控目录下", Toast.LENGTH_LONG);
            }

            @Override
            public void onError() {
                CustomToask.showToast("图片下载失败");
            }
        });
        // Each download gets its own new single-thread executor instead of the default AsyncTask
        // pool.
        downLoaderFileTask.executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[0]);
    }

    /**
     * Builds each page's fragment from mArrayStr at that position; the page count is the array
     * length.
     */
    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            LookPicFragment mFragment = LookPicFragment.newInstance(mArrayStr[position]);
            return mFragment;
        }

        @Override
        public int getCount() {
            return mArrayStr.length;
        }
    }

    /**
     * Value of the "type" extra that turns on single mode.
     */
    static final String SINGLE = "single";
}
