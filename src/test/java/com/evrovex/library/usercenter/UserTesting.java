package com.evrovex.library.usercenter;

import android.os.Looper;

import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.network.entity.LoginEntity;
import com.evrovex.library.usercenter.utils.AccountUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** An address on this machine where nothing answers. */
    public static String unreachableServer() {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in as the stand-in's user for this third-party id and stores it the way the app does. */
    public static LoginEntity.DataBean login(String tfr, String tcode) {
        Map<String, String> params = new HashMap<>();
        params.put("tfr", tfr);
        params.put("tcode", tcode);
        params.put("ucode", tcode);
        params.put("uname", tcode);
        params.put("uimg", "");
        params.put("sex", "");
        LoginEntity entity = RetrofitHelper.getUserApi().thirdLogin(params).toBlocking().first();
        AccountUtils.saveUser(entity.mem);
        return entity.mem;
    }
}
