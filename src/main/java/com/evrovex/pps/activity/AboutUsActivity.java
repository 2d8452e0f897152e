/*
 * Shows the About screen, with a title bar and the app's version name read from the package
 * manager and put into the about_version string.
 */
package com.evrovex.pps.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.evrovex.pps.R;

import swipeback.app.SwipeBaseActivity;

/**
 * 关于我们：应用名和版本号
 */
public class AboutUsActivity extends SwipeBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setStatusTextColorDark(true);
        ((TextView) findViewById(R.id.tv_title_bar_name)).setText(R.string.about_us);
        findViewById(R.id.iv_title_bar_left).setOnClickListener(v -> finish());

        TextView versionTV = (TextView) findViewById(R.id.tv_version);
        try {
            // Flags 0 ask for basic package information only; versionName is read from this app's
            // own package.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionTV.setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
