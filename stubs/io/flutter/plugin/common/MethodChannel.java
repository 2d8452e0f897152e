// Stand-in for the Flutter embedding's MethodChannel (io.flutter), which no registry serves.
package io.flutter.plugin.common;

/**
 * A named channel on a messenger. invokeMethod delivers the call to the handler set on the same
 * channel name; with no handler set, the result is told notImplemented.
 */
public class MethodChannel {
    private final BinaryMessenger mMessenger;
    private final String mName;

    public MethodChannel(BinaryMessenger messenger, String name) {
        mMessenger = messenger;
        mName = name;
    }

    /**
     * null removes the handler.
     */
    public void setMethodCallHandler(MethodCallHandler handler) {
        mMessenger.setMessageHandler(mName, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        mMessenger.send(mName, new MethodCall(method, arguments), callback);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
