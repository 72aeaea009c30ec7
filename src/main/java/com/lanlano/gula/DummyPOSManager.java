/*
 * Fallback POSManager for devices without POS hardware: it answers every Flutter method call as
 * not implemented, reports isPOS as false, ignores activity results and intents, and forwards
 * events only once an event sink has been set.
 */
package com.lanlano.gula;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

class DummyPOSManager implements POSManager {
    private io.flutter.plugin.common.EventChannel.EventSink eventSink;

    @Override
    public void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        result.notImplemented();
    }

    @Override
    public void setEventSink(io.flutter.plugin.common.EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public void sendEvent(Object obj) {
        // Events sent before setEventSink, or after the sink is set to null, are dropped silently.
        if (eventSink != null) {
            eventSink.success(obj);
        }
    }

    @Override
    public boolean hasEventSink() {
        return this.eventSink != null;
    }

    @Override
    public boolean isPOS() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
    }

    @Override
    public void onNewIntent(android.content.Intent intent) {
    }
}
