// Stand-in for the Flutter embedding's MethodCall (io.flutter), which no registry serves.
package io.flutter.plugin.common;

import java.util.Map;

/**
 * A method name with its arguments.
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T arguments() {
        return (T) arguments;
    }

    /**
     * The value under key when the arguments are a Map, else null.
     */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        // Arguments that are not a Map give null here; the library's MethodCall throws
        // ClassCastException for most such arguments.
        return null;
    }
}
