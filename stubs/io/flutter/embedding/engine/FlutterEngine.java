// Stand-in for the Flutter engine: no Dart VM or renderer; it holds the DartExecutor that the
// channels use and a plugin registry.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashSet;
import java.util.Set;

public class FlutterEngine {
    public static class PluginRegistry {
        private final Set<Class<?>> plugins = new HashSet<>();

        /**
         * Only the class is recorded; Flutter also attaches the plugin to the engine.
         */
        public void add(Object plugin) {
            plugins.add(plugin.getClass());
        }

        public boolean has(Class<?> pluginClass) {
            return plugins.contains(pluginClass);
        }
    }

    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins = new PluginRegistry();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }
}
