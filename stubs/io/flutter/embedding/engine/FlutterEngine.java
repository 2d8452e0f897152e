// Stand-in for the Flutter embedding's FlutterEngine (io.flutter), which no registry serves.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * An engine without Dart: only its messenger, through which method channels are set up.
 */
public class FlutterEngine {
    private final DartExecutor mDartExecutor = new DartExecutor();

    /**
     * The context would load the Dart code; there is none here.
     */
    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return mDartExecutor;
    }
}
