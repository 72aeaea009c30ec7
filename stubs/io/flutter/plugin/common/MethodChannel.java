// Stand-in for Flutter's MethodChannel over the stand-in BinaryMessenger. invokeMethod is the
// Dart side's call: it reaches the handler set on the same channel name.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null
                : (message, reply) -> handler.onMethodCall((MethodCall) message, (Result) reply));
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        if (!messenger.send(name, new MethodCall(method, arguments), callback)) {
            callback.notImplemented();
        }
    }
}
