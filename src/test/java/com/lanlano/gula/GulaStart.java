/*
 * Runs as a single Robolectric test that scripts MainActivity. It gives the package manager NFC
 * and a browser, sets the activity up, and uses its Dart executor as a BinaryMessenger to talk on
 * the channels. A POSEvents listener is attached before any call, so events raised while calls are
 * handled are printed too. Each scripted call goes out through MethodChannel.invokeMethod and its
 * answer is printed by a Result; an optional tag is delivered last as a new intent, and the main
 * looper is then idled so its handling runs before the test ends.
 */
package com.lanlano.gula;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * The program's start: launches MainActivity in Robolectric on a device whose NFC is on, plays the
 * Dart side of the channels and prints every answer and event. Run it as the README shows:
 * {@code -Dcalls="CHANNEL METHOD [key=value ...]; ..."} and, for a tag, {@code -Dtag=HEXID}. The device has one
 * browser, for http and https links; an activity that a call starts is printed after its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class GulaStart {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // FEATURE_NFC has to be present before NfcAdapter.getDefaultAdapter returns an adapter
        // that can be enabled.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // The device's browser: one app for http and https links.
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        // An implicit activity intent carries CATEGORY_DEFAULT and a link intent may add
        // BROWSABLE; a filter matches only if it lists every category the intent carries.
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addCategory(Intent.CATEGORY_BROWSABLE);
        links.addDataScheme("http");
        links.addDataScheme("https");
        // The browser is first registered as an activity and then given the filter, so ACTION_VIEW
        // links with http or https resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, links);
        // setup() drives the activity through create, start and resume, so the Flutter engine
        // exists before its messenger is taken.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BinaryMessenger messenger = controller.get().getFlutterEngine().getDartExecutor();

        // The listener is attached before the calls below, so any events they send reach this
        // sink.
        new EventChannel(messenger, "POSEvents").listen(null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                System.out.println("POSEvents event: " + event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println("POSEvents error: " + errorCode + " " + errorMessage);
            }

            @Override
            public void endOfStream() {
                System.out.println("POSEvents end");
            }
        });

        // An unset property yields one empty entry, which the length check skips; the entries run
        // in their written order.
        for (String line : System.getProperty("calls", "").split(";")) {
            // The words are the channel, then the method, then any key=value arguments.
            String[] words = line.trim().split("\\s+");
            // Blank or one-word entries name no method and are skipped.
            if (words.length < 2) {
                continue;
            }
            Map<String, Object> arguments = new HashMap<>();
            for (int i = 2; i < words.length; i++) {
                // The split happens at the first '=' only, so "url=a=b" maps url to "a=b"; a word
                // with no '=' maps its key to null, and a repeated key keeps its last value.
                String[] pair = words[i].split("=", 2);
                arguments.put(pair[0], pair.length > 1 ? pair[1] : null);
            }
            String asked = words[0] + " " + words[1] + " -> ";
            new MethodChannel(messenger, words[0]).invokeMethod(words[1], arguments, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    System.out.println(asked + "success: " + result);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    System.out.println(asked + "error: " + errorCode + " " + errorMessage);
                }

                @Override
                public void notImplemented() {
                    System.out.println(asked + "notImplemented");
                }
            });
            // Each call takes at most one activity from the shadow's queue of started activities,
            // so an activity is printed once, right after the call that started it.
            Intent started = shadowOf(controller.get()).getNextStartedActivity();
            if (started != null) {
                // resolveActivity names the package that handles the intent, so an http link
                // prints org.browser.
                System.out.println(asked + "started " + started.getAction() + " " + started.getDataString()
                        + " in " + started.resolveActivity(app.getPackageManager()).getPackageName());
            }
        }

        String tag = System.getProperty("tag");
        if (tag != null) {
            // Every two hex digits make one byte, so "04A10B" gives 04, A1, 0B; the length is
            // halved with rounding down, so an odd trailing digit is dropped.
            byte[] id = new byte[tag.length() / 2];
            for (int i = 0; i < id.length; i++) {
                id[i] = (byte) Integer.parseInt(tag.substring(2 * i, 2 * i + 2), 16);
            }
            // A mock tag with no technologies carries only the id.
            Tag discovered = Tag.createMockTag(id, new int[0], new Bundle[0], 0L);
            controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                    .putExtra(NfcAdapter.EXTRA_TAG, discovered));
            // Idling the main looper runs whatever the activity posted while handling the intent,
            // so its output appears before the test returns.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
