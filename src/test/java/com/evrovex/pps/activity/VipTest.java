/*
 * Exercises the VIP purchase page: the goods list, the pay dialog, Alipay and WeChat orders, the
 * answer WeChat sends back, a guest's login, and which pay results close the page. setUp collects
 * every PayEvent and HeartEvent posted on RxBus into lists so tests can assert on what the page
 * emitted, and tearDown unsubscribes them. openWithGoods waits for the first goods row, and buy
 * taps buy and returns the showing pay dialog. VIP state is checked through AccountUtils, and in
 * these tests it changes only when the server says the user is VIP.
 */
package com.evrovex.pps.activity;

import backend.BackendListener;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elneza.pps.wxapi.WXPayEntryActivity;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.ClickManager;
import com.evrovex.library.usercenter.UserTesting;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.PayDataReportManager;
import com.evrovex.pps.utils.rx.HeartEvent;
import com.evrovex.pps.utils.rx.PayEvent;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VIP page. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    /**
     * JUnit 4 creates a new instance for each test method, so these lists start empty in every
     * test.
     */
    private final List<PayEvent> payEvents = new ArrayList<>();
    private final List<HeartEvent> heartEvents = new ArrayList<>();
    /**
     * Kept so tearDown can unsubscribe; RxBus.getInstance() hands out one bus shared by all tests.
     */
    private final List<Subscription> subs = new ArrayList<>();

    @Before
    public void setUp() {
        // ClickManager remembers the last tapped id across tests; a tap on no view starts afresh.
        ClickManager.isClicked(View.NO_ID);
        // Subscribed before any activity starts, so no event posted during the test is missed.
        subs.add(RxBus.getInstance().toObserverable(PayEvent.class).subscribe(payEvents::add));
        subs.add(RxBus.getInstance().toObserverable(HeartEvent.class).subscribe(heartEvents::add));
    }

    @After
    public void tearDown() {
        // Without this, subscriptions from earlier test instances would keep adding to their old
        // lists on every later post.
        for (Subscription s : subs) {
            s.unsubscribe();
        }
    }

    private static VipActivity openWithGoods() {
        // setup() runs create, start and resume, so the goods request starts here.
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        RecyclerView list = vip.findViewById(R.id.recyclerView);
        // A holder exists at position 0 only after the goods answer has been bound; tests that tap
        // goods or buy need it.
        UserTesting.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        return vip;
    }

    /** Taps buy and returns the pay dialog's content. */
    private static View buy(VipActivity vip) {
        vip.findViewById(R.id.tv_buy).performClick();
        // Runs posted main-looper work so the dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog must be the one this tap opened; the isShowing assert fails if it is
        // an older or closed one.
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        return pay.getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void alipayOrderForTheChosenGoodsIsPlacedAndStaysUnpaid() {
        // A new openid on every run (nanoTime) gives a user no earlier test has made VIP.
        UserTesting.login("wx", "vip-" + System.nanoTime());
        VipActivity vip = openWithGoods();
        RecyclerView list = vip.findViewById(R.id.recyclerView);
        // The time-limited goods are left out of the list.
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is the second listed goods; the dialog then names it 年度会员 with its price.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_item).performClick();
        View pay = buy(vip);
        assertEquals("年度会员", text(pay, R.id.tv_name));
        assertEquals("\uffe568元", text(pay, R.id.tv_price));
        // Selects Alipay; the WeChat test confirms without choosing and lands on the WeChat path,
        // so WeChat is the default.
        pay.findViewById(R.id.ll_ali).performClick();
        pay.findViewById(R.id.tv_confirm_pay).performClick();
        UserTesting.await(() -> !payEvents.isEmpty());

        PayEvent result = payEvents.get(0);
        // payType 2 marks Alipay here, and 1 marks WeChat in the other tests.
        assertEquals(2, result.payType);
        // For Alipay only "9000" counts as success, so any other code means the toast 支付失败, an
        // open page and no VIP.
        assertNotEquals("9000", result.code);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(vip.isFinishing());
        assertFalse(AccountUtils.getUserVip());
    }

    @Test
    public void wechatPayNeedsTheAppThenHandsItTheServersOrder() {
        UserTesting.login("wx", "vip-" + System.nanoTime());
        VipActivity vip = openWithGoods();
        View pay = buy(vip);
        pay.findViewById(R.id.tv_confirm_pay).performClick();
        // With no WeChat app installed the confirm stops at this toast.
        assertEquals(vip.getString(R.string.app_non_install), ShadowToast.getTextOfLatestToast());

        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        shadowOf(vip.getPackageManager()).installPackage(wx);
        // Advances the main looper's clock by a second so work due in that time runs before the
        // second tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // These report fields are static and may hold values from earlier tests; clearing them
        // makes the await below see only this tap's order.
        PayDataReportManager.mOrderId = null;
        PayDataReportManager.mPayType = null;
        pay.findViewById(R.id.tv_confirm_pay).performClick();
        // mPayType becomes "wx" once the server's order has come back for this tap.
        UserTesting.await(() -> "wx".equals(PayDataReportManager.mPayType));

        assertEquals("vip_month", PayDataReportManager.mGoodsCode);
        // The order id comes from the server and starts with "o"; no PayEvent arrives because
        // nothing answers as WeChat in this test.
        assertTrue(PayDataReportManager.mOrderId.startsWith("o"));
        assertTrue(payEvents.isEmpty());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void wechatsAnswerReachesThePageThroughTheEntryActivityAndACancelStaysUnpaid() {
        UserTesting.login("wx", "vip-" + System.nanoTime());
        VipActivity vip = openWithGoods();
        // What the WeChat app sends back when its payment screen is cancelled.
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle bundle = new Bundle();
        // The cancelled response is written into the bundle that the SDK delivers to the entry
        // activity.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = vip.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send starts an intent aimed at WXPayEntryActivity in this app; Robolectric records it
        // instead of launching it.
        assertTrue(MMessageActV2.send(vip, args));

        Intent fromWx = shadowOf(vip).getNextStartedActivity();
        // Building the entry activity from the recorded intent plays WeChat's delivery; it handles
        // the response and finishes at once.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWx).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, payEvents.get(0).payType);
        // ERR_USER_CANCEL arrives as code "-2" with payType 1, and the VIP page stays open.
        assertEquals("-2", payEvents.get(0).code);
        assertFalse(vip.isFinishing());
        assertFalse(AccountUtils.getUserVip());
    }

    @Test
    public void aGuestIsSentToLoginAndOnlyAVipLoginClosesThePage() throws Exception {
        VipActivity vip = openWithGoods();
        // The buy view has a listener, so performClick returns true; for a guest the listener
        // opens login instead of the pay dialog.
        assertTrue(vip.findViewById(R.id.tv_buy).performClick());
        Intent login = shadowOf(vip).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // What the login screen does on success: store the server's user, post LoginEvent.
        UserTesting.login("wx", "vip-" + System.nanoTime());
        AccountUtils.putUserVip(true); // a stale flag on the device; the server's answer wins
        RxBus.getInstance().post(new LoginEvent());
        // The LoginEvent makes the page re-read the user, and the server's non-VIP flag overwrites
        // the stale one.
        UserTesting.await(() -> !AccountUtils.getUserVip());
        assertFalse(vip.isFinishing());

        BackendListener.makeVip("10001"); // the stand-in's seed user qq/vip-openid
        // Logs in as the user just made VIP; the LoginEvent below then closes the page.
        UserTesting.login("qq", "vip-openid");
        RxBus.getInstance().post(new LoginEvent());
        UserTesting.await(vip::isFinishing);
        assertTrue(AccountUtils.getUserVip());
    }

    @Test
    public void onlyASuccessfulPayResultClosesThePageAndVipStaysWhatTheServerSays() {
        UserTesting.login("wx", "vip-" + System.nanoTime());
        VipActivity vip = openWithGoods();
        // None of these close the page: success depends on the pay type, "0" for WeChat (1) and
        // "9000" for Alipay (2), so 9000 with type 1 fails too.
        RxBus.getInstance().post(new PayEvent(2, "6001"));
        RxBus.getInstance().post(new PayEvent(1, "-2"));
        RxBus.getInstance().post(new PayEvent(1, "9000"));
        assertFalse(vip.isFinishing());

        RxBus.getInstance().post(new PayEvent(1, "0"));
        // The page finishes as soon as the event is posted, so no await is needed.
        assertTrue(vip.isFinishing());
        // A HeartEvent follows the success, yet VIP stays false because the server recorded no
        // payment.
        UserTesting.await(() -> !heartEvents.isEmpty());
        assertFalse(AccountUtils.getUserVip());

        // A second page gets its own subscription, so the Alipay success is checked apart from the
        // first page.
        VipActivity again = openWithGoods();
        RxBus.getInstance().post(new PayEvent(2, "9000"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutTheGoodsListThereIsNothingToBuy() {
        // Saved so the finally block can restore it for later tests; the page reads the server
        // address from this property.
        String server = System.getProperty("pps.server");
        System.setProperty("pps.server", UserTesting.unreachableServer());
        VipActivity vip;
        try {
            vip = Robolectric.buildActivity(VipActivity.class).setup().get();
            // The goods request fails against the unreachable address and the page shows the
            // network toast.
            UserTesting.await(() -> "网络不给力，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored even if the await above fails.
            System.setProperty("pps.server", server);
        }
        // The login comes after the load, so buy reaches the goods check instead of the login
        // redirect.
        UserTesting.login("wx", "vip-" + System.nanoTime());
        vip.findViewById(R.id.tv_buy).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        // Either no dialog was ever created or the latest one is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
