/*
 * Checks three shared utilities on their own under Robolectric: ClickManager's tap filter, SPUtils
 * preferences and RxBus typed delivery.
 */
package com.evrovex.library.common;

import android.os.SystemClock;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.utils.ClickManager;
import com.evrovex.library.common.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonLibraryTest {

    @Test
    public void repeatedTapOnOneViewIsDroppedForHalfASecond() {
        // The first tap on id 101 passes and the second is dropped, while id 102 has its own first
        // tap.
        assertTrue(ClickManager.isClicked(101));
        assertFalse(ClickManager.isClicked(101));
        assertTrue(ClickManager.isClicked(102));
        // Under Robolectric, SystemClock.sleep moves the test clock. After 500 ms, a tap on 102
        // counts again.
        SystemClock.sleep(500);
        assertTrue(ClickManager.isClicked(102));
    }

    @Test
    public void preferencesKeepWhatWasPutUntilRemoved() {
        // An absent key returns the given default.
        assertTrue(SPUtils.getBoolean("show_privacy", true));
        SPUtils.put("show_privacy", false);
        SPUtils.put("user_name", "lin");
        assertFalse(SPUtils.getBoolean("show_privacy", true));
        assertEquals("lin", SPUtils.getString("user_name", ""));
        SPUtils.remove("user_name");
        assertFalse(SPUtils.contains("user_name"));
    }

    @Test
    public void busDeliversOnlyTheSubscribedType() {
        List<NetWorkChangeEvent> got = new ArrayList<>();
        // toObserverable delivers only NetWorkChangeEvent, so the String post is skipped. After
        // unsubscribe, nothing more arrives, which leaves exactly one event.
        Subscription sub = RxBus.getInstance().toObserverable(NetWorkChangeEvent.class).subscribe(got::add);
        RxBus.getInstance().post("not an event");
        RxBus.getInstance().post(new NetWorkChangeEvent());
        sub.unsubscribe();
        RxBus.getInstance().post(new NetWorkChangeEvent());
        assertEquals(1, got.size());
    }
}
