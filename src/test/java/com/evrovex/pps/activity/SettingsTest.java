/*
 * Exercises SettingActivity under Robolectric: logging out and closing the account, sending guests
 * to login, the feedback permission flow, external links with and without an app to handle them,
 * sharing the app, and a hidden title-tap mode switch. A LoginEvent subscription is opened before
 * and closed after each test, so events counts only what the current test posts. The click helpers
 * idle the main looper after each click, so posted work and toasts have run before the assertions.
 * Login names include System.nanoTime() so every run uses a fresh account on the server.
 */
package com.evrovex.pps.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.UserTesting;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.activity.UserInfoActivity;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.network.entity.QueryUserEntity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit creates a new instance per test, so this list starts empty for each test.
     */
    private final List<LoginEvent> events = new ArrayList<>();
    private Subscription sub;

    @Before
    public void setUp() {
        sub = RxBus.getInstance().toObserverable(LoginEvent.class).subscribe(events::add);
    }

    @After
    public void tearDown() {
        // Unsubscribing stops events from later tests reaching a finished test's list.
        sub.unsubscribe();
    }

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static void click(Activity a, int id) {
        // Asserting the return value checks that a click listener was attached; idling then runs
        // whatever the click posted.
        assertTrue(a.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickInDialog(int id) {
        // The latest dialog is the confirmation opened by the previous click.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Class<?> next(Activity a) throws ClassNotFoundException {
        // Throws NullPointerException if no activity was started; Class.forName turns the
        // component name into a class for direct comparison.
        Intent i = shadowOf(a).getNextStartedActivity();
        return Class.forName(i.getComponent().getClassName());
    }

    @Test
    public void logOutClearsTheStoredUserAndTellsTheApp() {
        UserTesting.login("wx", "settings-" + System.nanoTime());
        SettingActivity a = open();
        click(a, R.id.setting_loginout);
        clickInDialog(R.id.confirm);

        assertFalse(AccountUtils.hasLogin());
        // Logging out leaves the stored user name as an empty string.
        assertEquals("", AccountUtils.getUserName());
        // Exactly one LoginEvent is posted to tell the app about the logout.
        assertEquals(1, events.size());
        assertEquals("您已退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void logoffClosesTheAccountOnTheServerThenLogsOut() {
        // The user id is kept to query the server after the account is closed.
        String id = UserTesting.login("wx", "logoff-" + System.nanoTime()).userId;
        SettingActivity a = open();
        click(a, R.id.ll_log_off);
        clickInDialog(R.id.tv_confirm);
        // Closing the account is a server call, so wait for its success toast.
        UserTesting.await(() -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(AccountUtils.hasLogin());
        assertEquals(1, events.size());
        QueryUserEntity q = RetrofitHelper.getUserApi().queryUser(Collections.singletonMap("qyu", id)).toBlocking().first();
        // The server's query for the closed account must answer with busCode "3".
        assertEquals("3", q.busCode);
    }

    @Test
    public void accountEntriesSendAGuestToLoginFirst() throws Exception {
        // No login: each account entry must stop at a login prompt.
        SettingActivity a = open();
        click(a, R.id.setting_loginout);
        assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
        click(a, R.id.ll_log_off);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // No dialog opens for a guest, so closing the account never reaches its confirmation.
        assertNull(ShadowDialog.getLatestDialog());
        click(a, R.id.setting_change_info);
        assertEquals(LoginActivity.class, next(a));

        // Logging in without reopening the screen shows the login check happens at click time, not
        // when the screen opens.
        UserTesting.login("wx", "entries-" + System.nanoTime());
        click(a, R.id.setting_change_info);
        assertEquals(UserInfoActivity.class, next(a));
    }

    @Test
    public void feedbackOpensOnceStoragePermissionIsGranted() {
        // Clears old log lines so only this test's feedback call is counted.
        ShadowLog.clear();
        SettingActivity a = open();
        click(a, R.id.setting_xiaobaogao);
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, req.requestedPermissions[0]);
        // Nothing opens until the permission has been granted.
        assertFalse(feedbackOpened());

        shadowOf(a).grantPermissions(req.requestedPermissions);
        // The result is delivered by hand; granting through the shadow does not call back into the
        // activity.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(feedbackOpened());
    }

    private static boolean feedbackOpened() {
        // The feedback screen counts as opened once a log line under tag "FeedbackAPI" starts with
        // "openFeedbackActivity".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FeedbackAPI")) {
            if (item.msg.startsWith("openFeedbackActivity")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rateContactAndAboutOpenTheirTargetsOrSayTheyCannot() throws Exception {
        SettingActivity a = open();
        click(a, R.id.setting_pingjia);
        Intent market = shadowOf(a).getNextStartedActivity();
        // The rating link targets this app's own package name.
        assertEquals("market://details?id=" + a.getPackageName(), market.getDataString());
        click(a, R.id.setting_contact);
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("mqqwpa://im/chat"));
        click(a, R.id.about_version);
        Intent about = shadowOf(a).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        Activity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertEquals(aboutUs.getString(R.string.about_us),
                ((TextView) aboutUs.findViewById(R.id.tv_title_bar_name)).getText().toString());

        // No market or QQ app on the device: each entry says so instead of crashing.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        click(a, R.id.setting_pingjia);
        assertEquals(a.getString(R.string.jump_market_fail), ShadowToast.getTextOfLatestToast());
        click(a, R.id.setting_contact);
        assertEquals("打开失败，请检查您的QQ是否安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAppSendsTheLinkToTheChosenPlatformOrReportsFailure() {
        SettingActivity a = open();
        click(a, R.id.setting_anli);
        // No target app is installed yet, so choosing item 0 reports share_fail.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(a.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());

        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(a.getPackageManager()).installPackage(wx);
        click(a, R.id.setting_anli);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(0);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        // The shared text carries the share link with the package name appended.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://share.example?" + a.getPackageName()));
        assertEquals(a.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fiveQuickTapsOnTheTitleSwitchTheOperationsModeOnTheUmengChannelOnly() {
        SettingActivity a = open();
        // Advancing the clock two seconds puts the screen's opening well before the first tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView title = a.findViewById(R.id.setting_title);
        // Four taps change nothing; the fifth switches the mode on, and IMAGE_WIDTH becomes 1080.
        taps(a, 4, 0);
        assertEquals("设置", title.getText().toString());
        taps(a, 1, 0);
        assertEquals("设置-运营版", title.getText().toString());
        assertEquals(1080, Constants.IMAGE_WIDTH);
        // Reopening keeps the mode; five taps spread over more than a second leave it on.
        a = open();
        title = a.findViewById(R.id.setting_title);
        assertEquals("设置-运营版", title.getText().toString());
        // With 300 ms gaps the five taps span 1200 ms, more than a second, so the mode stays on
        // and pps_eng is kept.
        taps(a, 5, 300);
        assertTrue(SPUtils.contains("pps_eng"));
        // Five taps at the same clock time switch the mode off, remove pps_eng and set IMAGE_WIDTH
        // back to 600.
        taps(a, 5, 0);
        assertEquals("设置", title.getText().toString());
        assertFalse(SPUtils.contains("pps_eng"));
        assertEquals(600, Constants.IMAGE_WIDTH);

        // Another channel's build ignores the taps.
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "other");
        taps(a, 5, 0);
        assertFalse(SPUtils.contains("pps_eng"));
    }

    /**
     * Idles gapMs before every tap, the first included, so n taps span (n-1)*gapMs; for example
     * five taps at 300 ms span 1200 ms, and a gap of 0 puts every tap at the same clock time.
     */
    private static void taps(Activity a, int n, long gapMs) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(gapMs));
            a.findViewById(R.id.setting_title).performClick();
        }
    }
}
