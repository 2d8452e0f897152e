/*
 * Checks HeartManager's refresh of the stored account. Each test instance subscribes to HeartEvent
 * on the RxBus as it is built, and after every test stop ends the heartbeat, drops that
 * subscription and resets the RxJava hooks. One test makes the seed user a VIP on the server, logs
 * in and waits for a single event carrying the refreshed profile. The other runs queryUserData
 * synchronously, first for a guest and then for an unknown stored user, and expects no event.
 */
package com.evrovex.pps.utils;

import backend.BackendListener;

import android.os.Looper;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.UserTesting;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.utils.rx.HeartEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The heartbeat refreshes the logged-in user's data from the server and posts HeartEvent.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartManagerTest {

    private final List<HeartEvent> beats = new ArrayList<>();
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh list and its own
     * subscription.
     */
    private final Subscription listening = RxBus.getInstance().toObserverable(HeartEvent.class).subscribe(beats::add);

    @After
    public void stop() {
        HeartManager.stopHeart();
        listening.unsubscribe();
        // Undoes the immediate IO scheduler that the second test installs, so it cannot leak into
        // later tests.
        RxJavaHooks.reset();
    }

    @Test
    public void heartBringsServerProfileAndVipStateThenPostsHeartEvent() throws Exception {
        // the server's VIP member; the login answer carries no VIP state, only the user query does
        BackendListener.makeVip("10001"); // the stand-in's seed user qq/vip-openid
        UserTesting.login("qq", "vip-openid");
        assertFalse(AccountUtils.getUserVip());

        HeartManager.startHeart();
        UserTesting.await(() -> !beats.isEmpty());
        assertEquals(1, beats.size());
        assertTrue(AccountUtils.getUserVip());
        assertEquals("会员小样", AccountUtils.getUserName());
        assertEquals(System.getProperty("pps.server") + "files/avatar.png", AccountUtils.getUserAvatar());
    }

    @Test
    public void guestOrRefusedQueryKeepsStoredDataAndPostsNothing() {
        // With IO work made immediate and the main looper idled, queryUserData finishes and
        // delivers before the assertions run.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        HeartManager.queryUserData();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(beats.isEmpty());

        // a stored user the server doesn't know is refused (busCode not "0")
        SPUtils.put("user_id", "no-such-user");
        SPUtils.put("user_name", "kept");
        HeartManager.queryUserData();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(beats.isEmpty());
        assertEquals("kept", AccountUtils.getUserName());
    }
}
