/*
 * Keeps one cached Flutter engine per page id and wires each engine to native code through two
 * method channels. getFragment creates the engine on first use, registers onMethodCall on the
 * inbound channel, and stores the outbound channel in mChannels before starting Dart. Outbound
 * calls go through invoke, and the AppCallback registered in the static block broadcasts library
 * events to every engine. mHomeTabActivity is shared state: inbound calls and tab switches act on
 * it, and calls fail when it is null.
 */
package com.elneza.pps;

import androidx.fragment.app.Fragment;

import com.evrovex.library.common.utils.AppCallback;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * @Description Flutter页面管理：引擎缓存、Flutter与原生的方法通道
 */

public class FlutterManager {

    /**
     * Engine ids used as FlutterEngineCache keys and as mChannels keys; getFragment and invoke
     * must be given the same id.
     */
    public static final String ENGINE_HOME_PAGE = "engine_home_page";
    public static final String ENGINE_AI_PAGE = "engine_ai_page";
    /**
     * Flutter调用原生的通道
     */
    private static final String CHANNEL_NATIVE = "com.elneza.pps/native";
    /**
     * 原生调用Flutter的通道
     */
    private static final String CHANNEL_FLUTTER = "com.elneza.pps/flutter";

    /**
     * Flutter页面调用的首页，HomeTabActivity创建时设置、销毁时清空
     */
    public static HomeTabActivity mHomeTabActivity;

    /**
     * Outbound channels by engine id; an engine that has not been created through getFragment has
     * no entry, so calls aimed at it are dropped.
     */
    private static final Map<String, MethodChannel> mChannels = new HashMap<>();

    static {
        // 会员状态变化、打开我的作品时通知Flutter页面
        AppCallback.setCallback(new AppCallback.Callback() {
            @Override
            public void onVipStateChange() {
                // Sent to every engine created so far, home and AI alike.
                for (MethodChannel channel : mChannels.values()) {
                    channel.invokeMethod("onVipStateChange", null);
                }
            }

            @Override
            public void onIntentFlutterMyWorks() {
                if (mHomeTabActivity != null) {
                    // The tab is switched before the call so the AI page is on screen when it
                    // opens the works page.
                    mHomeTabActivity.onFlutterClickAi();
                }
                invoke(ENGINE_AI_PAGE, "intentMyWorks", null);
            }
        });
    }

    /**
     * 获取引擎对应的Flutter页面，引擎首次使用时创建并缓存
     */
    public static Fragment getFragment(String engineId) {
        // Only the first call for an id builds the engine; later calls reuse it, so Dart state
        // survives when the fragment is rebuilt.
        if (FlutterEngineCache.getInstance().get(engineId) == null) {
            FlutterEngine engine = new FlutterEngine(App.getContext());
            FlutterEngineCache.getInstance().put(engineId, engine);
            // Both channels exist before the entrypoint runs, so Dart can call native code from
            // its first frame.
            new MethodChannel(engine.getDartExecutor(), CHANNEL_NATIVE)
                    .setMethodCallHandler(FlutterManager::onMethodCall);
            mChannels.put(engineId, new MethodChannel(engine.getDartExecutor(), CHANNEL_FLUTTER));
            engine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        }
        // A new fragment each time, attached to the shared cached engine.
        return FlutterFragment.withCachedEngine(engineId).build();
    }

    /**
     * 跳转AI创作页：切到AI页，由AI页打开创作页
     *
     * @param route  创作页路由，null为默认
     * @param params 页面参数，可为null
     */
    public static void onJumpToCreatePage(String route, Map<String, Object> params) {
        if (mHomeTabActivity != null) {
            mHomeTabActivity.onFlutterClickAi();
        }
        // Both keys are always present; a null route or params reaches Dart as null.
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("route", route);
        arguments.put("params", params);
        invoke(ENGINE_AI_PAGE, "onJumpToCreatePage", arguments);
    }

    /**
     * Fire-and-forget: no result callback is passed, so Dart's reply is ignored.
     */
    private static void invoke(String engineId, String method, Object arguments) {
        MethodChannel channel = mChannels.get(engineId);
        if (channel != null) {
            channel.invokeMethod(method, arguments);
        }
    }

    /**
     * Flutter页面调用原生
     */
    private static void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Read once into a local so the whole call uses the same activity even if the field
        // changes meanwhile.
        HomeTabActivity activity = mHomeTabActivity;
        if (activity == null) {
            // Dart gets a PlatformException with code no_activity instead of a silent success.
            result.error("no_activity", "HomeTabActivity is not shown", null);
            return;
        }
        switch (call.method) {
            case "onFlutterClickAi":
                activity.onFlutterClickAi();
                break;
            case "intentFilter":
                activity.intentFilter();
                break;
            case "intentFreePuzzle":
                activity.intentFreePuzzle();
                break;
            case "intentOneButtonMatting":
                activity.intentOneButtonMatting();
                break;
            default:
                // The return skips the success below, since a result may be answered only once.
                result.notImplemented();
                return;
        }
        result.success(null);
    }
}
