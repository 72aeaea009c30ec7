// Stand-in for Flutter's EventChannel over the stand-in BinaryMessenger. listen and cancel are
// the Dart side's calls: they reach the stream handler set on the same channel name.
package io.flutter.plugin.common;

public class EventChannel {
    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = (MethodCall) message;
            if ("listen".equals(call.method)) {
                handler.onListen(call.arguments, (EventSink) reply);
            } else {
                handler.onCancel(call.arguments);
            }
        });
    }

    public void listen(Object arguments, EventSink events) {
        messenger.send(name, new MethodCall("listen", arguments), events);
    }

    public void cancel(Object arguments) {
        messenger.send(name, new MethodCall("cancel", arguments), null);
    }
}
