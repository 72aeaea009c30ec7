// Stand-in for the Flutter engine's BinaryMessenger: a plain in-process message bus between the
// platform side (the channels' handlers) and the Dart side (the start or a test). Messages are
// Java objects; no codec runs.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    interface BinaryMessageHandler {
        void onMessage(Object message, Object reply);
    }

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    /** Delivers a message from the Dart side; false when nothing listens on that channel. */
    boolean send(String channel, Object message, Object reply);
}
