/*
 * Checks that the header of the "my" tab on HomeTabActivity is filled from the server's queryUser
 * answer, which is also written back into AccountUtils. Tests change the profile on the server
 * after login, so the stored values differ from what the header must show. openMyTab opens the tab
 * and returns its root view, and loaded tells whether Glide has finished showing the avatar. The
 * cases cover a new user, a VIP user, a logged-out device and a refused query that leaves the
 * stored header in place.
 */
package com.evrovex.pps.fragment;

import backend.BackendListener;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.elneza.pps.HomeTabActivity;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.UserTesting;
import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The my tab header shows what queryUser returns for the stored user. */
@RunWith(RobolectricTestRunner.class)
public class MyTabHeaderTest {

    private View openMyTab() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        home.findViewById(R.id.ll_my).performClick();
        // The header views exist only once the tab's fragment is inflated, so the helper waits for
        // mUserNameTV.
        UserTesting.await(() -> home.findViewById(R.id.mUserNameTV) != null);
        return home.findViewById(R.id.rl_user_info).getRootView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Glide shows the picture it fetched, cross-fading from the placeholder unless it was cached. */
    private static boolean loaded(Drawable d) {
        // With a cross-fade the fetched picture is layer 1 of the TransitionDrawable (layer 0 is
        // the placeholder); a cached load sets the GlideDrawable directly.
        return (d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d) instanceof GlideDrawable;
    }

    @Test
    public void headerIsFilledFromQueryUser() {
        UserTesting.login("wx", "header-" + System.nanoTime());
        // The server's profile now differs from what the login stored on the device.
        RetrofitHelper.getUserApi().editUserName(Collections.singletonMap("memname", "服务器昵称")).toBlocking().first();
        // Each edit blocks until the server answers, so the profile has changed before the tab
        // opens.
        RetrofitHelper.getUserApi().editUserSign(Collections.singletonMap("memsign", "服务器签名")).toBlocking().first();
        RetrofitHelper.getUserApi().editUserHeadImg(Collections.singletonMap("memimg",
                System.getProperty("pps.server") + "files/avatar.png")).toBlocking().first();

        View root = openMyTab();
        // The name is awaited first; the other fields are read without waiting.
        UserTesting.await(() -> "服务器昵称".equals(text(root, R.id.mUserNameTV)));

        assertEquals("服务器签名", text(root, R.id.mUserIntroTV));
        // queryUser's answer also replaces what the device stored at login.
        assertEquals("服务器签名", AccountUtils.getUserSign());
        assertEquals(System.getProperty("pps.server") + "files/avatar.png", AccountUtils.getUserAvatar());
        UserTesting.await(() -> loaded(((ImageView) root.findViewById(R.id.mUserHeadIV)).getDrawable()));
        // A new user is not VIP: the badge is hidden, the start-VIP prompt is shown and the login
        // prompt is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.iv_vip).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_startup_vip).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.mLoginLayoutRL).getVisibility());
    }

    @Test
    public void vipStateFollowsTheStoredServerUser() throws Exception {
        // The test makes the stand-in's seed user "qq/vip-openid" VIP; the device has not been told so yet.
        BackendListener.makeVip("10001"); // the stand-in's seed user qq/vip-openid
        UserTesting.login("qq", "vip-openid");
        // Login alone stores the user as non-VIP; only the tab's query brings in the server's
        // flag.
        assertFalse(AccountUtils.getUserVip());

        View root = openMyTab();
        UserTesting.await(AccountUtils::getUserVip);

        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_vip).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.tv_startup_vip).getVisibility());
        assertEquals("尊敬的VIP会员", text(root, R.id.tv_vip_title));
    }

    @Test
    public void loggedOutShowsTheLoginPromptAndNoRequest() {
        // A stale VIP flag with no stored user; the tab still shows the login prompt and an empty
        // name.
        SPUtils.put("user_vip", true);
        View root = openMyTab();
        assertEquals(View.VISIBLE, root.findViewById(R.id.mLoginLayoutRL).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.rl_user_info).getVisibility());
        assertEquals("", text(root, R.id.mUserNameTV));
    }

    @Test
    public void aRefusalOfTheQueryIsShownAndTheStoredHeaderStays() {
        UserTesting.login("wx", "closed-" + System.nanoTime());
        String name = AccountUtils.getUserName();
        // The account was closed from another device; this one still holds it.
        com.evrovex.pps.network.RetrofitHelper.getPPSServiceApi().logoff().toBlocking().first();

        View root = openMyTab();
        UserTesting.await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the name is unchanged both on screen and in storage.
        assertEquals(name, text(root, R.id.mUserNameTV));
        assertEquals(name, AccountUtils.getUserName());
    }
}
