/*
 * Shows a four-page welcome pager with a dot indicator and, when the stored flag allows it, a
 * privacy dialog over it. Agreeing saves a flag and runs app initialization; declining closes the
 * screen. The indicator hides on the last page, where the start button appears. Tapping that
 * button posts a zero-delay task that opens HomeTabActivity and finishes this screen. Back and
 * home key events are consumed, so the guide is left only through the dialog or the start button.
 */
package com.elneza.pps;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.pps.dialog.PrivacyDialog;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;

/**
 * 引导页
 */
public class GuideActivity extends RxBaseActivity {
    private IndicatorViewPager indicatorViewPager;
    private FixedIndicatorView mIndicator;
    private ViewPager mViewPager;
    private LayoutInflater inflate;
    /**
     * Delay in milliseconds for startMain; even 0 moves the jump to a later pass of the main
     * message loop instead of running it inside the click.
     */
    private final int SPLASH_DISPLAY_LENGHT = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        initView();

        showPrivacyDialog();
    }

    private void showPrivacyDialog() {
        // The key defaults to true, so a fresh install shows the dialog; only the confirm path
        // writes false.
        boolean showPrivacy = SPUtils.getBoolean("show_privacy", true);
        if (showPrivacy) {
            PrivacyDialog privacyDialog = new PrivacyDialog(this);
            privacyDialog.setOnCancelClickListener(new PrivacyDialog.OnCancelClickListener() {
                @Override
                public void onCancelClick() {
                    // Declining closes the guide without saving anything, so the dialog appears
                    // again on the next launch.
                    finish();
                }
            });
            privacyDialog.setOnConfirmClickListener(new PrivacyDialog.OnConfirmClickListener() {
                @Override
                public void onConfirmClick() {
                    privacyDialog.dismiss();
                    SPUtils.put("show_privacy", false);
                    // This screen reaches AppInitManager.init() only after agreement; when the
                    // flag is already false, it does not call it.
                    AppInitManager.init();
                }
            });
            privacyDialog.show();
        }
    }

    private void initView() {
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        mViewPager = (ViewPager) findViewById(R.id.guide_viewPager);
        mIndicator = (FixedIndicatorView) findViewById(R.id.guide_indicator);
        indicatorViewPager = new IndicatorViewPager(mIndicator, mViewPager);
        // This must be set before setAdapter, because both adapter callbacks inflate through it.
        inflate = LayoutInflater.from(this);
        indicatorViewPager.setAdapter(adapter);
        mIndicator.setOnTransitionListener(new Indicator.OnTransitionListener() {
            @Override
            public void onTransition(View view, int position, float offset) {
                // Index 3 is the last page only while images_bg holds four entries; keep the two
                // in step.
                if (mViewPager.getCurrentItem() == 3) {
                    mIndicator.setVisibility(View.GONE);
                } else {
                    mIndicator.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private IndicatorViewPager.IndicatorPagerAdapter adapter = new IndicatorViewPager
            .IndicatorViewPagerAdapter() {
        // There is one page per drawable, and getCount reads this length, so adding an entry adds
        // a page and a dot.
        private int[] images_bg = {
                R.mipmap.welcome1_bg,
                R.mipmap.welcome2_bg,
                R.mipmap.welcome3_bg,
                R.mipmap.welcome4_bg};

        @Override
        public int getCount() {
            return images_bg.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_guide, container, false);
            }
            return convertView;
        }

        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflate.inflate(R.layout.activity_guide_item, null);
                holder.button = (ImageButton) convertView.findViewById(R.id.start_btn);
                holder.image_bg = (ImageView) convertView.findViewById(R.id.image_bg);
                // The holder kept in the tag lets a recycled view skip the findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.image_bg.setImageResource(images_bg[position]);

            // For example, with four images only position 3 shows the start button and receives
            // the click listener.
            if (position == images_bg.length - 1) {
                holder.button.setVisibility(View.VISIBLE);
                holder.button.setOnClickListener(onClick);
            }
            return convertView;
        }

        class ViewHolder {
            ImageButton button;
            ImageView image_bg;
        }
    };

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener checks the id, and here only start_btn is given this listener.
            if (v.getId() == R.id.start_btn) {
                startMain();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so super never sees it and back does not close the
        // guide.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void startMain() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                gotoHomeActivity();
            }

        }, SPLASH_DISPLAY_LENGHT); //延时管理
    }

    private void gotoHomeActivity() {
        startActivity(new Intent(GuideActivity.this, HomeTabActivity.class));
        // Finishing removes the guide from the back stack, so back on the home screen does not
        // return here.
        finish();
    }
}
