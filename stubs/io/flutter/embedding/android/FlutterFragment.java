// Stand-in for the Flutter embedding's FlutterFragment (io.flutter), which no registry serves.
package io.flutter.embedding.android;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The page of a cached engine. With no Dart UI here, it is a plain page naming the engine id.
 */
public class FlutterFragment extends Fragment {
    private static final String ARG_ENGINE_ID = "cached_engine_id";

    public static CachedEngineFragmentBuilder withCachedEngine(String engineId) {
        return new CachedEngineFragmentBuilder(engineId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The library's FlutterFragment draws the cached engine's Flutter UI; this stub only shows
        // a centred TextView holding the engine id.
        TextView textView = new TextView(inflater.getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(getArguments() != null ? getArguments().getString(ARG_ENGINE_ID) : null);
        return textView;
    }

    public static class CachedEngineFragmentBuilder {
        private final String mEngineId;

        CachedEngineFragmentBuilder(String engineId) {
            mEngineId = engineId;
        }

        public FlutterFragment build() {
            FlutterFragment fragment = new FlutterFragment();
            Bundle args = new Bundle();
            args.putString(ARG_ENGINE_ID, mEngineId);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
