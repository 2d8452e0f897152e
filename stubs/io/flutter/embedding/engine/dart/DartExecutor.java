// Stand-in for the Flutter embedding's DartExecutor (io.flutter), which no registry serves.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * An engine's messenger: keeps one handler per channel name and hands each call to it on the
 * caller's thread.
 */
public class DartExecutor implements BinaryMessenger {
    private static final MethodChannel.Result NO_REPLY = new MethodChannel.Result() {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    };

    private final Map<String, MethodChannel.MethodCallHandler> mHandlers = new HashMap<>();

    /**
     * There is no Dart to run; the engine's channels work without it.
     */
    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            mHandlers.remove(channel);
        } else {
            mHandlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        MethodChannel.Result result = callback != null ? callback : NO_REPLY;
        // In the Flutter embedding, send goes to the Dart side. In this stub it goes back to the
        // Java handler set under the same channel name, and that handler runs before send returns.
        MethodChannel.MethodCallHandler handler = mHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /**
     * The Dart function an engine starts with; the default is main().
     */
    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }
}
