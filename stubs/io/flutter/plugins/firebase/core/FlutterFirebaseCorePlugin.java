// Stand-in for the firebase_core Flutter plugin class; the stand-in engine registers no plugins.
package io.flutter.plugins.firebase.core;

public class FlutterFirebaseCorePlugin {
}
