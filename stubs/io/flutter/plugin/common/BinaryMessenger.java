// Stand-in for the Flutter embedding's BinaryMessenger (io.flutter), which no registry serves.
package io.flutter.plugin.common;

/**
 * Carries channel messages. In this stand-in there is no Dart side: a message is a MethodCall
 * object, and it goes to the handler set on the same channel name of the same messenger.
 */
public interface BinaryMessenger {

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /**
     * @param callback may be null when no reply is wanted
     */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
