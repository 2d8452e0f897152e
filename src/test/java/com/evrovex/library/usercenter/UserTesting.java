/*
 * Waits for background work by pumping Robolectric's main looper, and logs test users in through
 * the real thirdLogin call so the app's account store holds them. await alternates idling the
 * looper, checking the condition and a short real sleep that lets io threads progress, under a
 * wall-clock deadline. login builds the thirdLogin parameters, requires a zero business code and
 * saves the returned member through AccountUtils, so later app calls act as that user.
 */
package com.evrovex.library.usercenter;

import android.os.Looper;

import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.network.entity.LoginEntity;
import com.evrovex.library.usercenter.utils.AccountUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the user tests: waiting for io-thread work that reports on the main looper, and
 * logging in through the real thirdLogin call to the back-end stand-in.
 */
public final class UserTesting {

    private UserTesting() {
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        // A zero step only runs tasks already due, without moving the looper's clock.
        await(condition, Duration.ZERO, 10_000);
    }

    /**
     * Runs the main looper, its clock moving step each round (zero: not at all), until the
     * condition holds, for at most timeoutMillis.
     */
    public static void await(BooleanSupplier condition, Duration step, long timeoutMillis) {
        // The deadline uses the wall clock, since idleFor advances only the looper's own clock.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            if (step.isZero()) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                // Moving the clock by step lets delayed posts become due and run.
                shadowOf(Looper.getMainLooper()).idleFor(step);
            }
            // Checked after idling, so results delivered in this round count.
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails with "timed out" instead of looping forever; it comes after the check, so the
            // last round still gets a chance to succeed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The real 20 ms sleep gives io threads time to finish and post back to the main
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** An address on this machine where nothing answers. */
    public static String unreachableServer() {
        // Port 0 lets the system pick a free port; the socket closes at the end of the try, so the
        // returned URL names a port with no listener.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in as the stand-in's user for this third-party id and stores it the way the app does. */
    public static LoginEntity.DataBean login(String tfr, String tcode) {
        // The third-party code doubles as the name, with an empty sex.
        return login(tfr, tcode, tcode, "");
    }

    /** The same; a user the stand-in makes anew gets this name and sex. */
    public static LoginEntity.DataBean login(String tfr, String tcode, String uname, String sex) {
        Map<String, String> params = new HashMap<>();
        params.put("tfr", tfr);
        params.put("tcode", tcode);
        // ucode gets the same value as tcode.
        params.put("ucode", tcode);
        params.put("uname", uname);
        params.put("uimg", "");
        params.put("sex", sex);
        LoginEntity entity = RetrofitHelper.getUserApi().thirdLogin(params).toBlocking().first();
        // Fails with the server's busMsg as the message unless busCode is "0".
        assertEquals(entity.busMsg, "0", entity.busCode);
        // Stored the same way a real login stores it, so later API calls and screens act as this
        // user.
        AccountUtils.saveUser(entity.mem);
        return entity.mem;
    }
}
