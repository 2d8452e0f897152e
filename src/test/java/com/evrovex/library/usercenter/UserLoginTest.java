/*
 * Builds LoginActivity for each test after subscribing to LoginEvent on RxBus. Every event is
 * collected into events until tearDown unsubscribes. The tests drive the screen's views, wait with
 * UserTesting.await, and then check AccountUtils, stored preferences, the latest toast and how
 * many events arrived. Phone logins reach the server through RetrofitHelper.getUserApi, which the
 * tests also call directly to prepare or verify accounts.
 */
package com.evrovex.library.usercenter;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.MD5Utils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.network.entity.QueryUserEntity;
import com.evrovex.library.usercenter.utils.AccountUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login through the login screen (third-party and review-mode phone login). */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

    private final List<LoginEvent> events = new ArrayList<>();
    private Subscription sub;
    private Activity activity;

    @Before
    public void setUp() {
        // Subscribing before the activity is built means no event the screen posts is missed.
        sub = RxBus.getInstance().toObserverable(LoginEvent.class).subscribe(events::add);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        sub.unsubscribe();
    }

    private void click(int id) {
        // performClick returns true only when a click listener is set, so this also checks that
        // the view is wired.
        assertTrue(activity.findViewById(id).performClick());
    }

    private void phoneLogin(String phone, String pwd) {
        // Switches the screen to the phone and password form before the fields are filled.
        click(R.id.tv_account_login);
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(pwd);
        click(R.id.tv_login);
    }

    private static String newPhone() {
        // Gives an 11-digit number that differs between tests. For example, 123456789 µs mod
        // 90000000 = 33456789, plus 10000000 = 43456789, which yields "13943456789".
        return "139" + (10000000 + (System.nanoTime() / 1000) % 90000000);
    }

    @Test
    public void phoneLoginInReviewModeStoresTheServersUserAndPostsLoginEvent() {
        String phone = newPhone();
        // Review mode (no online parameters here) offers the account login.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_account_login).getVisibility());
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        phoneLogin(phone, "secret1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_phone_login).getVisibility());
        // Waits until the login flow finishes the screen.
        UserTesting.await(activity::isFinishing);

        assertTrue(AccountUtils.hasLogin());
        assertEquals(phone, AccountUtils.getUserName());
        assertEquals(1, events.size());
        // Looks up the stored user id on the server to show that the name saved there is the phone
        // number.
        QueryUserEntity q = RetrofitHelper.getUserApi()
                .queryUser(Collections.singletonMap("qyu", AccountUtils.getUserId())).toBlocking().first();
        assertEquals(phone, q.mem.userName);
    }

    @Test
    public void thirdPartyLoginSignsInThroughTheShareStandInThenThirdLogin() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Registers an empty PackageInfo so the login finds the platform app installed.
        shadowOf(activity.getPackageManager()).installPackage(wx);
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        click(R.id.wx_login_btn);
        UserTesting.await(activity::isFinishing);

        assertTrue(AccountUtils.hasLogin());
        // The login type is stored for later launches.
        assertEquals("wx", SPUtils.getString("last_login_type", ""));
        // The stand-in's account id reached the server as the name the app stored.
        assertTrue(AccountUtils.getUserName().startsWith("weixin-"));
        assertEquals(1, events.size());
    }

    @Test
    public void thirdPartyLoginWithoutThePlatformAppStopsAtTheError() {
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        click(R.id.qq_login_btn);
        UserTesting.await(() -> true);

        // The QQ package is not installed, so the login stops at this toast and nothing is stored
        // or posted.
        assertEquals(activity.getString(R.string.app_no_install), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(AccountUtils.hasLogin());
        assertTrue(events.isEmpty());
    }

    @Test
    public void loginAsksForAgreementAndBothFieldsBeforeAnyRequest() {
        // With the agreement unchecked, the agreement toast comes first, even though both fields
        // are filled.
        phoneLogin(newPhone(), "x");
        assertEquals(activity.getString(R.string.toast_agree_use), ShadowToast.getTextOfLatestToast());

        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        ((EditText) activity.findViewById(R.id.et_phone)).setText("");
        click(R.id.tv_login);
        // Once the agreement is checked, an empty phone field gives its own toast before any
        // request.
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_phone)).setText(newPhone());
        ((EditText) activity.findViewById(R.id.et_pwd)).setText("");
        click(R.id.tv_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountUtils.hasLogin());
    }

    @Test
    public void wrongPasswordRefusalIsShownAndNothingIsStored() {
        String phone = newPhone();
        Map<String, String> account = new HashMap<>();
        account.put("mobile", phone);
        // Logs the account in once through the API with the MD5 of another password, so the
        // screen's later attempt meets an account whose password differs.
        account.put("psw", MD5Utils.encode("right"));
        RetrofitHelper.getUserApi().phoneLogin(account).toBlocking().first();
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        phoneLogin(phone, "wrong");
        // Waits until the server's refusal shows as a toast.
        UserTesting.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(activity.isFinishing());
        assertFalse(AccountUtils.hasLogin());
        assertTrue(events.isEmpty());
    }
}
