/*
 * Each test launches a fresh MainActivity and calls its Flutter channels. call sends a method on a
 * named channel through the engine's Dart executor and returns an Answer holding the reply's kind
 * and value, and events opens POSEvents so a sink can listen. launch keeps the controller, which
 * the tests use to pause the activity or deliver intents. adapter turns on the NFC system feature
 * before asking for the default adapter. tearDown resets ShadowNfcAdapter's static state so one
 * test's adapter settings do not carry over. The cases cover the one-time cleanup of preferences,
 * NFC state and dispatch, tag events, POS answers, App Check and opening links.
 */
package com.lanlano.gula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.appcheck.AppCheckToken;
import com.google.firebase.appcheck.FirebaseAppCheck;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The program's jobs, with this test playing the Dart side over the stand-in Flutter engine. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Records what the platform side answers to one method call. */
    static class Answer implements MethodChannel.Result {
        /**
         * Both fields are set by whichever callback fires, and both stay null if no reply arrives.
         */
        String kind;
        Object value;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            // Only the error code is kept, since that is what the tests compare.
            value = errorCode;
        }

        @Override
        public void notImplemented() {
            // value stays null for notImplemented, so tests check kind only.
            kind = "notImplemented";
        }
    }

    /** Records the events sent on POSEvents. */
    static class Events implements EventChannel.EventSink {
        /**
         * Events and error codes go into one list in the order they arrive.
         */
        final List<Object> received = new ArrayList<>();

        @Override
        public void success(Object event) {
            received.add(event);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            received.add(errorCode);
        }

        @Override
        public void endOfStream() {
        }
    }

    /**
     * Holds the controller of the most recently launched activity.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        ShadowNfcAdapter.reset();
    }

    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * The tests read the Answer as soon as this returns, so they rely on the reply arriving during
     * invokeMethod.
     */
    private static Answer call(MainActivity activity, String channel, String method, Object arguments) {
        Answer answer = new Answer();
        new MethodChannel(activity.getFlutterEngine().getDartExecutor().getBinaryMessenger(), channel)
                .invokeMethod(method, arguments, answer);
        return answer;
    }

    private static EventChannel events(MainActivity activity) {
        return new EventChannel(activity.getFlutterEngine().getDartExecutor(), "POSEvents");
    }

    private static NfcAdapter adapter() {
        // Without FEATURE_NFC, getDefaultAdapter returns no adapter to shadow.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        return NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
    }

    @Test
    public void launchCleansUpPrefsAndCacheOnceAndWritesMarker() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The preference files live in shared_prefs under dataDir; launch is expected to remove
        // the two Flutter files and keep other.xml.
        File prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        prefs.mkdirs();
        File flutterPrefs = new File(prefs, "FlutterSharedPreferences.xml");
        File securePrefs = new File(prefs, "flutter_secure_storage.xml");
        File kept = new File(prefs, "other.xml");
        File cached = new File(context.getCacheDir(), "image.bin");
        // All four files must be newly created, so the checks after launch see files that existed
        // before it.
        assertTrue(flutterPrefs.createNewFile() && securePrefs.createNewFile() && kept.createNewFile()
                && cached.createNewFile());

        MainActivity activity = launch();

        // Launch deleted both Flutter preference files and the cached file.
        assertFalse(flutterPrefs.exists() || securePrefs.exists() || cached.exists());
        assertTrue(kept.exists());
        // The cleanup leaves this marker in filesDir.
        assertTrue(new File(activity.getFilesDir(), ".flutter_prefs_cleaned_v2").exists());
        // The channels still answer after the cleanup, and isPOS is false on this device.
        assertFalse((Boolean) call(activity, "POSMethods", "isPOS", null).value);

        // A Flutter preference file is recreated to see whether a second launch deletes it again.
        assertTrue(flutterPrefs.createNewFile());
        // The cache is emptied by hand before relaunching, and each delete must succeed.
        for (File file : activity.getCacheDir().listFiles()) {
            assertTrue(file.delete());
        }
        launch();
        // With the marker already present, the second launch leaves the preference file in place.
        assertTrue(flutterPrefs.exists());
    }

    @Test
    public void checkNfcAnswersAdapterState() {
        shadowOf(adapter()).setEnabled(true);
        Answer answer = call(launch(), "POSMethods", "checkNFC", null);
        assertEquals("success", answer.kind);
        // On success the answer is a map with enabled set to true and an adapter entry.
        assertEquals(true, ((Map<?, ?>) answer.value).get("enabled"));
        assertTrue(((Map<?, ?>) answer.value).containsKey("adapter"));
    }

    @Test
    public void checkNfcWithoutAdapterAnswersNfcNull() {
        // With no NFC hardware, checkNFC answers with the error code NFC_NULL.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        Answer answer = call(launch(), "POSMethods", "checkNFC", null);
        assertEquals("error", answer.kind);
        assertEquals("NFC_NULL", answer.value);
    }

    @Test
    public void nativeNfcDispatchStartsStopsAndStopsOnPause() {
        shadowOf(adapter()).setEnabled(true);
        MainActivity activity = launch();
        // The shadow records which activity last enabled and disabled foreground dispatch.
        ShadowNfcAdapter nfc = shadowOf(adapter());

        assertEquals(true, call(activity, "POSMethods", "startNativeNfc", null).value);
        assertSame(activity, nfc.getEnabledActivity());
        assertEquals(true, call(activity, "POSMethods", "stopNativeNfc", null).value);
        assertSame(activity, nfc.getDisabledActivity());

        // Resetting clears the recorded activities and the enabled state, so NFC is enabled again
        // and the pause check sees only the disable caused by pausing.
        ShadowNfcAdapter.reset();
        shadowOf(adapter()).setEnabled(true);
        call(activity, "POSMethods", "startNativeNfc", null);
        // Pausing must disable dispatch without any stopNativeNfc call.
        controller.pause();
        assertSame(activity, shadowOf(adapter()).getDisabledActivity());
    }

    @Test
    public void tagSendsReversedUidEventAndNullTagSendsNothing() {
        MainActivity activity = launch();
        Events sink = new Events();
        events(activity).listen(null, sink);

        // The UID bytes 04 A1 0B are sent reversed as hex, 0B A1 04, which gives "0BA104".
        Tag tag = Tag.createMockTag(new byte[] {0x04, (byte) 0xA1, 0x0B}, new int[0], new Bundle[0], 0L);
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        // This intent carries no EXTRA_TAG and must send no event.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
        // Idling runs the posted work before the events are counted; only the tagged intent may
        // produce one.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, sink.received.size());
        Map<?, ?> event = (Map<?, ?>) sink.received.get(0);
        assertEquals("NFC_TAG_DISCOVERED", event.get("type"));
        assertEquals("0BA104", event.get("uid"));
    }

    @Test
    public void posManagerAnswersAndEventSinkFollowsListening() {
        MainActivity activity = launch();
        assertEquals(false, call(activity, "POSMethods", "isPOS", null).value);
        // checkSink is true only while a POSEvents listener is attached: false before listen, true
        // after it, and false again after cancel.
        assertEquals(false, call(activity, "POSMethods", "checkSink", null).value);
        events(activity).listen(null, new Events());
        assertEquals(true, call(activity, "POSMethods", "checkSink", null).value);
        events(activity).cancel(null);
        assertEquals(false, call(activity, "POSMethods", "checkSink", null).value);
        // pay on POSMethods answers notImplemented.
        assertEquals("notImplemented", call(activity, "POSMethods", "pay", null).kind);
    }

    @Test
    public void appCheckStartInstallsGulaProviderWhoseTokenRequestFails() {
        MainActivity activity = launch();
        // start answers "Done"; stop is not handled on this channel.
        assertEquals("Done", call(activity, "AppCheckMethods", "start", null).value);
        assertEquals("notImplemented", call(activity, "AppCheckMethods", "stop", null).kind);

        // A token request goes through the provider installed by start, and it fails with a
        // JSONException as the cause.
        Task<AppCheckToken> task = FirebaseAppCheck.getInstance().getAppCheckToken(false);
        assertFalse(task.isSuccessful());
        assertTrue(task.getException().getCause() instanceof JSONException);
    }

    @Test
    public void openExternalUrlNeedsUrlAndAnApp() {
        MainActivity activity = launch();
        String url = "https://example.org";
        // A blank url is refused with false.
        assertEquals(false, call(activity, "ExternalUrlMethods", "openExternalUrl",
                Collections.singletonMap("url", " ")).value);
        // A valid url is still refused while no app resolves a browsable ACTION_VIEW for it.
        assertEquals(false, call(activity, "ExternalUrlMethods", "openExternalUrl",
                Collections.singletonMap("url", url)).value);

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "org.browser.Main";
        // Registering a handler for that exact browsable view intent lets the next call succeed.
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        .addCategory(Intent.CATEGORY_BROWSABLE), browser);
        assertEquals(true, call(activity, "ExternalUrlMethods", "openExternalUrl",
                Collections.singletonMap("url", url)).value);
        // Exactly one activity was started, the view intent for the url, so the next poll returns
        // null.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
