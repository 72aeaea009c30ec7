/*
 * Contract for the POS work the activity uses: POS status, delegated Flutter method calls, an
 * event sink for sending events, and forwarded new intents and activity results.
 */
package com.lanlano.gula;

import android.content.Intent;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public interface POSManager {
    boolean isPOS();
    boolean hasEventSink();
    void handleMethodCall(MethodCall call, MethodChannel.Result result);
    void setEventSink(EventChannel.EventSink eventSink);
    void sendEvent(Object data);
    void onNewIntent(Intent intent);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
