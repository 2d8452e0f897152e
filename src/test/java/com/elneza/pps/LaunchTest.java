/*
 * Walks the first launch under Robolectric, where each test starts with no stored consent.
 * GuideActivity shows the privacy dialog at setup. Confirming stores show_privacy as false and
 * starts the SDKs, which is seen through the UMConfigure log tag and a share that succeeds. The
 * start button on the last guide page then opens HomeTabActivity. Cancelling finishes the guide
 * and leaves the flag at its default, so the next launch asks again. Stored consent makes
 * App.onCreate start the SDKs and lets the guide skip the dialog.
 */
package com.elneza.pps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.evrovex.library.common.utils.SPUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch, from the privacy dialog through the guide pages to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void confirmStoresConsentStartsSdksAndGuideLeadsToFourTabHome() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());

        // The dialog's buttons come from the com.evrovex.pps R class, not this package's.
        privacy.findViewById(com.evrovex.pps.R.id.tv_confirm).performClick();
        idle();
        assertFalse(privacy.isShowing());
        // Reading with a default of true means false can only come from the stored value.
        assertFalse(SPUtils.getBoolean("show_privacy", true));
        // AppInitManager.init ran: Umeng's UMConfigure.init was called (it logs under its tag on
        // every call here, as its ZID part is not in this build) and sharing was set up: a picture
        // goes to WeChat through the app's FileProvider
        assertFalse(ShadowLog.getLogsForTag("UMConfigure").isEmpty());
        assertSharesPictureToWeChat(guide);

        ViewPager pager = guide.findViewById(R.id.guide_viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Jumps to the fourth and last page without a smooth scroll, so idle is enough to settle
        // it.
        pager.setCurrentItem(3, false);
        idle();
        // ViewPager keeps neighbouring pages as children too, so every child is searched for the
        // start button that is visible.
        View start = visibleStartButton(pager);
        assertNotNull("start button on the last page", start);
        start.performClick();
        idle();

        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // The recorded intent is passed on so the home screen is built from what the guide sent.
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class, next).setup().get();
        idle();
        ViewPager2 tabs = home.findViewById(R.id.viewPager);
        // The pager has four pages but five buttons: ll_create is a tab button with no page of its
        // own.
        assertEquals(4, tabs.getAdapter().getItemCount());
        for (int id : new int[]{R.id.ll_home, R.id.ll_ai, R.id.ll_create, R.id.ll_activity, R.id.ll_my}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void cancelClosesGuideAndKeepsAskingOnNextLaunch() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(com.evrovex.pps.R.id.tv_cancel).performClick();
        idle();

        assertFalse(privacy.isShowing());
        assertTrue(guide.isFinishing());
        // Cancelling starts no other screen.
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertTrue(SPUtils.getBoolean("show_privacy", true));

        // A second launch builds a new dialog, because the cancelled one is not reused and consent
        // was never stored.
        Robolectric.buildActivity(GuideActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() != privacy && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sdksWaitForConsentAndLaterLaunchesStartThemWithoutTheDialog() {
        // this launch had no consent yet, so App.onCreate left the SDKs alone
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").isEmpty());

        // Stores the consent an earlier launch would have left, then runs onCreate again by hand,
        // because Robolectric already ran it before the test.
        SPUtils.put("show_privacy", false);
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        assertFalse(ShadowLog.getLogsForTag("UMConfigure").isEmpty());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());

        // With consent stored, the guide consumes the back key and stays open.
        assertTrue(guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(guide.isFinishing());
    }

    private static void assertSharesPictureToWeChat(Activity activity) throws Exception {
        // Registers an empty PackageInfo under the package the share targets, so the share SDK
        // finds the app installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        File picture = new File(activity.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        // A one-slot array lets the anonymous listener hand back an error to this method.
        Throwable[] error = new Throwable[1];
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(new UMImage(activity, picture))
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        error[0] = t;
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                    }
                })
                .share();
        // The message shows the error if one was reported.
        assertNull(String.valueOf(error[0]), error[0]);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // The share succeeds by starting an ACTION_SEND intent aimed at that package.
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
    }

    private static View visibleStartButton(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View start = pager.getChildAt(i).findViewById(R.id.start_btn);
            if (start != null && start.getVisibility() == View.VISIBLE) {
                return start;
            }
        }
        // Null when no attached page shows the button.
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
