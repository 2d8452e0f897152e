// Stand-in for the Flutter embedding's FlutterEngineCache (io.flutter), which no registry serves.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * Engines kept by id, so a FlutterFragment can be built on one made earlier.
 */
public class FlutterEngineCache {
    private static FlutterEngineCache sInstance;

    private final Map<String, FlutterEngine> mEngines = new HashMap<>();

    private FlutterEngineCache() {
    }

    public static synchronized FlutterEngineCache getInstance() {
        if (sInstance == null) {
            sInstance = new FlutterEngineCache();
        }
        return sInstance;
    }

    /**
     * null removes the engine under engineId.
     */
    public void put(String engineId, FlutterEngine engine) {
        if (engine == null) {
            mEngines.remove(engineId);
        } else {
            mEngines.put(engineId, engine);
        }
    }

    public FlutterEngine get(String engineId) {
        return mEngines.get(engineId);
    }
}
