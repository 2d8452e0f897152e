/*
 * Checks the home notice that LobbyFragment requests and HomeNoticeDialog shows: it appears, its
 * close button dismisses it, it appears once a day, and a notice without a close button is left by
 * tapping its picture, which opens its link. For every test, Rx work on the IO scheduler runs
 * inline through RxJavaHooks, and the hooks are reset afterwards. openLobby hosts the fragment and
 * idles the main looper so the answers delivered there are applied before any assertion.
 */
package com.evrovex.pps.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.WebViewActivity;
import com.evrovex.pps.network.entity.NoticeEntity;
import com.evrovex.pps.widget.HomeNoticeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home notice that LobbyFragment asks the server for, shown in HomeNoticeDialog.
 * Nothing in the app hosts LobbyFragment, so the test puts it in a plain FragmentActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeNoticeTest {

    @Before
    public void ioInline() {
        // the notice request (and the lobby's other requests) run inline; answers still go through
        // the main looper
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    }

    @After
    public void reset() {
        // Restores the default IO scheduler so other test classes in the same JVM run their
        // requests normally.
        RxJavaHooks.reset();
    }

    @Test
    public void lobbyShowsServerNoticeAndCloseDismissesIt() {
        openLobby();
        // The lobby opens no other dialog, so the latest one is the notice.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());

        View close = notice.findViewById(R.id.notice_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // Runs pending main-looper work before the dismissal is checked.
        idle();
        assertFalse(notice.isShowing());
    }

    @Test
    public void noticeShownOnceTodayIsNotAskedForAgain() {
        openLobby();
        Dialog first = ShadowDialog.getLatestDialog();
        // the server's notice has popupNum 1: once a day
        assertFalse(SPUtils.getBoolean("is_show_home_notice", true));

        first.dismiss();
        openLobby();
        // The second lobby creates no dialog, so the latest one is still the first.
        assertTrue(ShadowDialog.getLatestDialog() == first);
    }

    @Test
    public void noticeWithoutCloseIsLeftByTappingItsPictureWhichOpensItsLink() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NoticeEntity.NoticeBean bean = new NoticeEntity.NoticeBean();
        // The property is used as a base URL with the path appended directly, so it ends with a
        // slash.
        bean.showImg = System.getProperty("pps.server") + "files/notice.png";
        // isClose 0 hides the close button, and clickType 3 opens clickUrl in WebViewActivity, as
        // the intent check below shows.
        bean.isClose = 0;
        bean.clickType = 3;
        bean.clickUrl = System.getProperty("pps.server") + "files/notice.html";

        HomeNoticeDialog.show(host, bean);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, notice.findViewById(R.id.notice_close).getVisibility());
        notice.findViewById(R.id.notice_bg).performClick();
        idle();

        assertFalse(notice.isShowing());
        Intent link = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        // The link travels in the "html" extra.
        assertEquals(bean.clickUrl, link.getStringExtra("html"));
    }

    private static void openLobby() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view and requests exist before idle
        // runs.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LobbyFragment()).commitNow();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
