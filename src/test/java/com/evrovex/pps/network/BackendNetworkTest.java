/*
 * Checks the app's Retrofit clients end to end against a local HTTP server: the usercenter
 * UserService from the library's RetrofitHelper, and the VIP API from
 * RetrofitHelperTools.getVipApi. Every request goes through call, which subscribes on the io
 * scheduler, observes on the main thread and hands back whichever arrives first, the decoded
 * entity or the Throwable. That lets a test assert on a refusal and on a transport failure alike.
 * Tools bodies are built from alternating key/value arguments. callAt switches the pps.server
 * system property for a single call and puts it back afterwards, so one test can aim at an
 * unreachable address and another at an HttpServer of its own.
 */
package com.evrovex.pps.network;

import android.util.Base64;

import com.evrovex.library.usercenter.UserTesting;
import com.evrovex.library.usercenter.network.api.UserService;
import com.evrovex.library.usercenter.network.entity.LoginEntity;
import com.evrovex.library.usercenter.network.entity.QueryUserEntity;
import com.evrovex.pps.network.entity.AliPayEntity;
import com.evrovex.pps.network.entity.GoodsListEntity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.RequestBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's own Retrofit helpers against the back-end stand-in, in the app's RxJava idiom
 * (io thread, answer on the main thread), and the tools envelope converter behind getVipApi.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendNetworkTest {

    private static UserService users() {
        return com.evrovex.library.usercenter.network.RetrofitHelper.getUserApi();
    }

    /** Subscribes as the app does and returns what reaches the main thread: the answer or the error. */
    private static Object call(Observable<?> request) {
        // Filled by the main-thread callbacks and read by the polling condition. Only the first
        // element is returned, so any later emission is ignored.
        List<Object> got = new ArrayList<>();
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(got::add, got::add);
        UserTesting.await(() -> !got.isEmpty());
        return got.get(0);
    }

    /**
     * Arguments must alternate a String key and its value. For example, ("goodsCode", "x",
     * "payPrice", 1) gives {goodsCode=x, payPrice=1}. An odd count fails on keysAndValues[i + 1],
     * and a repeated key keeps its last value.
     */
    private static RequestBody tools(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return RequestBodyUtils.getRequestBodyByTools(params);
    }

    /** Runs the call with the app's server setting pointed at another address. */
    private static Object callAt(String server, Supplier<Observable<?>> request) {
        String backend = System.getProperty("pps.server");
        System.setProperty("pps.server", server);
        try {
            // The Supplier is run only after the property is switched, so whatever getVipApi reads
            // while building the request is read with the new address in place.
            return call(request.get());
        } finally {
            System.setProperty("pps.server", backend);
        }
    }

    @Test
    public void writesAreReturnedByLaterReads() {
        Map<String, String> login = new HashMap<>();
        login.put("tfr", "qq");
        // nanoTime makes the tcode new on every run. third_login then creates a user instead of
        // matching one that an earlier test left on the same server.
        login.put("tcode", "net-" + System.nanoTime());
        login.put("ucode", "u");
        login.put("uname", "网络用户");
        login.put("uimg", "");
        login.put("sex", "F");
        LoginEntity in = (LoginEntity) call(users().thirdLogin(login));
        assertEquals("0", in.busCode);
        // No user id is sent, so the server applies the sign to the user who logged in last, the
        // one created just above.
        call(users().editUserSign(Collections.singletonMap("memsign", "写了就能读")));

        QueryUserEntity q = (QueryUserEntity) call(users().queryUser(Collections.singletonMap("qyu", in.mem.userId)));
        assertEquals("0", q.busCode);
        assertEquals("网络用户", q.mem.userName);
        assertEquals("写了就能读", q.mem.userSign);
    }

    @Test
    public void aRefusalIsAnAnswerWithTheServersMessageAndAnUnreachableServerAnError() {
        QueryUserEntity q = (QueryUserEntity) call(users().queryUser(Collections.singletonMap("qyu", "no-such-user")));
        // A refusal still arrives through onNext as an entity with busCode "3". Only a transport
        // failure takes the error path.
        assertEquals("3", q.busCode);
        assertEquals("用户不存在", q.busMsg);

        // The only time the error path is used: no answer at all becomes an IOException delivered
        // through onError.
        Object failed = callAt(UserTesting.unreachableServer(), () -> RetrofitHelperTools.getVipApi().getGoodsList(tools("goodsModule", "vip")));
        assertTrue(failed instanceof IOException);
    }

    @Test
    public void toolsEnvelopeWithPlainDataIsReadWhole() {
        // The server adds reCode "0" and reMsg to the ok object, with no encode flag, so the
        // converter reads the body itself as the entity.
        GoodsListEntity goods = (GoodsListEntity) call(RetrofitHelperTools.getVipApi().getGoodsList(tools("goodsModule", "vip")));
        assertEquals("0", goods.busCode);
        assertEquals(3, goods.list.size());
        assertEquals("vip_month", goods.list.get(0).goodsCode);
        assertEquals(1200, goods.list.get(0).price);
    }

    @Test
    public void toolsEnvelopeErrorCodeBecomesTheEntitysBusCodeAndMessage() {
        // no_such_goods is not in the catalog, so the server refuses before it ever compares
        // payPrice. The answer is reCode "3" and reMsg "商品不存在", which the converter copies into
        // busCode and busMsg.
        AliPayEntity pay = (AliPayEntity) call(RetrofitHelperTools.getVipApi()
                .aliPay(tools("goodsCode", "no_such_goods", "payPrice", 1)));
        assertEquals("3", pay.busCode);
        assertEquals("商品不存在", pay.busMsg);
        assertNull(pay.param);
    }

    @Test
    public void toolsEnvelopeWithEncodedDataIsDecryptedFirst() throws Exception {
        // The stand-in never encodes, so this one answer comes from a server of the test's own.
        String inner = "{\"busCode\":\"0\",\"list\":[{\"goodsCode\":\"enc\",\"goodsName\":\"加密商品\",\"price\":300}]}";
        // The key and IV are Base64 text here and must equal the ones the converter decrypts with,
        // or the inner JSON cannot be recovered.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(Base64.decode("dG6clPLjpVNjTYMrZRxzNA==", Base64.DEFAULT), "AES"),
                new IvParameterSpec(Base64.decode("NDM0NTYzOTk4NDEwNzQ4OA==", Base64.DEFAULT)));
        // NO_WRAP keeps the ciphertext on one line, so it can sit inside the JSON string below
        // without line breaks.
        String data = Base64.encodeToString(cipher.doFinal(inner.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        // encode "true" marks data as ciphertext to be decrypted. The server's own notice sends
        // "false" with plain JSON text.
        byte[] answer = ("{\"reCode\":\"0\",\"reMsg\":\"\",\"encode\":\"true\",\"data\":\"" + data + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, which is read back from getAddress for the
        // URL. Every path gets the same answer.
        HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        local.start();
        try {
            // The trailing slash matches the form of the base URL the local back-end server
            // reports.
            GoodsListEntity goods = (GoodsListEntity) callAt("http://127.0.0.1:" + local.getAddress().getPort() + "/",
                    () -> RetrofitHelperTools.getVipApi().getGoodsList(tools("goodsModule", "vip")));
            assertEquals("0", goods.busCode);
            assertEquals("加密商品", goods.list.get(0).goodsName);
            assertEquals(300, goods.list.get(0).price);
        } finally {
            // Stops at once with no grace period, even if an assertion failed.
            local.stop(0);
        }
    }
}
