// Stand-in for the cloud_functions Flutter plugin class; the stand-in engine registers no plugins.
package io.flutter.plugins.firebase.functions;

public class FlutterFirebaseFunctionsPlugin {
}
