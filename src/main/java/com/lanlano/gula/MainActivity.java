/*
 * Hosts the Flutter UI and connects it to native NFC, a POSManager, Firebase App Check and
 * external links. Whenever a marker file is absent, onCreate first deletes stored preferences and
 * the cache. It then looks up the NFC adapter and builds the POSManager. Flutter turns NFC
 * foreground dispatch on through the POSMethods channel, and onPause turns it off. A tag arriving
 * through onNewIntent makes the device vibrate and is sent as an event through the POSManager,
 * which receives the POSEvents sink while Flutter listens.
 */
package com.lanlano.gula;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.appcheck.FirebaseAppCheck;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin;
import io.flutter.plugins.firebase.functions.FlutterFirebaseFunctionsPlugin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FlutterActivity {
    private static final String METHOD_CHANNEL = "POSMethods";
    private static final String EVENT_CHANNEL = "POSEvents";
    private static final String APPCHECK_METHOD_CHANNEL = "AppCheckMethods";
    private static final String EXTERNAL_URL_METHOD_CHANNEL = "ExternalUrlMethods";
    /**
     * Built in onCreate by POSFactory. The channel handlers read this field when each call
     * arrives, and several of them check it for null first.
     */
    private POSManager posManager;
    /**
     * Null when the device reports no adapter or the lookup threw. onResume retries the lookup,
     * and every use below checks it for null first.
     */
    private NfcAdapter nfcAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // --- AUTO-CLEANUP FOR PLATFORM DOWNGRADE ---
        try {
            // The marker lives in the files directory, so clearing the cache does not make the
            // cleanup below run again; a marker left in the cache by older builds also counts.
            File cleanMarker = new File(getFilesDir(), ".flutter_prefs_cleaned_v2");
            if (!cleanMarker.exists() && new File(getCacheDir(), ".flutter_prefs_cleaned_v2").exists()) {
                cleanMarker.createNewFile();
            }
            // A missing marker means this install has not been cleaned yet. The Flutter shared
            // preferences and their backup, the secure storage file and the Firebase Auth store
            // file for this package are deleted, then the whole cache directory.
            if (!cleanMarker.exists()) {
                Log.e("GulaNFC", "⚠️ Downgrade/corrupção detectada. Iniciando limpeza de emergência...");
                String[] paths = {
                    getApplicationInfo().dataDir + "/shared_prefs/FlutterSharedPreferences.xml",
                    getApplicationInfo().dataDir + "/shared_prefs/FlutterSharedPreferences.xml.bak",
                    getApplicationInfo().dataDir + "/shared_prefs/flutter_secure_storage.xml",
                    getApplicationInfo().dataDir + "/shared_prefs/com.google.firebase.auth.api.Store." + getPackageName() + ".xml"
                };
                
                for (String path : paths) {
                    File f = new File(path);
                    // Paths that do not exist are skipped, and a delete that returns false is
                    // passed over without a log line, so cleanup carries on with the next path.
                    if (f.exists()) {
                        if (f.delete()) {
                            Log.e("GulaNFC", "🔥 Removido: " + path);
                        }
                    }
                }

                // Limpa o cache do app
                File cacheDir = getCacheDir();
                // This deletes the cache directory itself; the marker's parent is recreated before
                // the marker is written in case it is missing.
                if (cacheDir != null && cacheDir.isDirectory()) {
                    deleteDir(cacheDir);
                    Log.e("GulaNFC", "🔥 Cache do app limpo.");
                }
                
                // O diretório do marcador pode não existir
                File markerDir = cleanMarker.getParentFile();
                if (markerDir != null) {
                    markerDir.mkdirs();
                }
                // Writing the marker is the last step. If any earlier step throws, the catch below
                // skips it and the whole cleanup runs again the next time the activity is created.
                cleanMarker.createNewFile();
                Log.e("GulaNFC", "✅ Limpeza de downgrade concluída com sucesso.");
            }
        } catch (Exception e) {
            // A failure in the cleanup is only logged, so onCreate continues to the NFC lookup and
            // POSManager setup.
            Log.e("GulaNFC", "Erro crítico na limpeza: " + e.getMessage());
        }
        // ------------------------------------------------------------

        Log.e("GulaNFC", "!!! ONCREATE: INICIANDO DIAGNÓSTICO NFC !!!");
        
        // 1. Verificação nativa de hardware
        boolean hasHw = getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
        Log.e("GulaNFC", "Hardware NFC detectado: " + (hasHw ? "SIM" : "NÃO"));

        // An exception from either lookup ends the attempt and leaves nfcAdapter null, which later
        // code treats as no NFC.
        try {
            // 2. Tentativa de obter o adaptador via Manager
            NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
            if (nfcManager != null) {
                nfcAdapter = nfcManager.getDefaultAdapter();
            }
            
            // 3. Fallback se necessário
            if (nfcAdapter == null) {
                nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            }
        } catch (Exception e) {
            Log.e("GulaNFC", "EXCEÇÃO no onCreate: " + e.getMessage());
        }

        if (nfcAdapter == null) {
            Log.e("GulaNFC", "RESULTADO: nfcAdapter é NULO");
        } else {
            String status = nfcAdapter.isEnabled() ? "ATIVADO" : "DESATIVADO";
            Log.e("GulaNFC", "RESULTADO: Adaptador obtido! Status: " + status);
        }

        // Each creation of the activity gets a new manager from POSFactory. Its event sink is set
        // only through the POSEvents stream handler below.
        posManager = POSFactory.getManager(this);
    }

    /**
     * Resuming does not restore the foreground dispatch that onPause turned off. Tags reach this
     * activity again only after Flutter calls startNativeNfc.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("GulaNFC", "!!! ONRESUME: Verificando status da ponte NFC !!!");
        
        if (posManager != null) {
            Log.e("GulaNFC", "Status do EventSink no onResume: " + 
                (posManager.hasEventSink() ? "SAUDÁVEL" : "DESCONECTADO"));
        }
        
        // Retenta pegar o adaptador caso tenha sido nulo no onCreate (Sem habilitar o dispatch ainda)
        if (nfcAdapter == null) {
            // Same two-step lookup as onCreate, so an adapter that was unavailable at creation can
            // still be picked up before Flutter asks for it.
            try {
                NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
                if (nfcManager != null) {
                    nfcAdapter = nfcManager.getDefaultAdapter();
                }
                if (nfcAdapter == null) {
                    nfcAdapter = NfcAdapter.getDefaultAdapter(this);
                }
            } catch (Exception e) {
                Log.e("GulaNFC", "EXCEÇÃO no retry onResume: " + e.getMessage());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dispatch is disabled on every pause, whether or not it was enabled. disableNativeNfc
        // logs and swallows any error from the adapter.
        if (nfcAdapter != null) {
            disableNativeNfc();
            Log.e("GulaNFC", "SISTEMA: Foreground Dispatch DESABILITADO.");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println("GulaNFC: onNewIntent recebido: " + (intent != null ? intent.getAction() : "null"));
        // The POS manager sees every new intent, NFC or not, before the tag handling below.
        if (posManager != null) posManager.onNewIntent(intent);
        
        // Processa tags NFC recebidas via intent (foreground dispatch)
        if (intent != null && (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()) || 
                           NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) ||
                           NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()))) {
            Tag tag;
            // Android 13 and later use the typed getParcelableExtra overload and older releases
            // use the untyped one. Either may yield null, which processTag ignores.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag.class);
            } else {
                tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            }
            
            processTag(tag);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (posManager != null) posManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Vibrates, encodes the tag ID as hex and posts a map with type NFC_TAG_DISCOVERED and the uid
     * to the POS manager's sendEvent.
     */
    private void processTag(Tag tag) {
        if (tag == null) {
            System.out.println("GulaNFC: processTag ignorado - Tag nula.");
            return;
        }

        // Vibra para confirmar leitura
        try {
            Vibrator v;
            // VibratorManager exists from Android 12 on. If getSystemService returns null here,
            // the NullPointerException is caught below and the tag is still reported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                VibratorManager vm = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                v = vm.getDefaultVibrator();
            } else {
                v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            }
            
            if (v != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v.vibrate(100);
                }
            }
        } catch (Exception e) {
            Log.e("GulaNFC", "Erro ao acionar vibração: " + e.getMessage());
        }

        String uid = bytesToHexString(tag.getId());
        Log.e("GulaNFC", "SUCESSO: Tag NFC detectada pelo Android! UID: " + uid);
        System.out.println("GulaNFC: SUCESSO! UID: " + uid);
        
        // Enviar para o Flutter
        Map<String, Object> event = new HashMap<>();
        event.put("type", "NFC_TAG_DISCOVERED");
        event.put("uid", uid);
        
        // Posting to the main looper makes sendEvent run on the main thread. posManager is read
        // again when the runnable runs, and the event is not sent if it is null then.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (posManager != null) {
                    Log.e("GulaNFC", "Enviando evento para o Flutter (UID: " + uid + ")...");
                    System.out.println("GulaNFC: Enviando para Flutter UID: " + uid);
                    posManager.sendEvent(event);
                }
            }
        });
    }

    /**
     * Writes the bytes in reverse order, two uppercase hex digits each. Masking with 0xFF keeps
     * negative bytes to two digits, and values below 16 get a leading zero. For {0x04, 0x0A, 0xFF}
     * it visits FF, 0A, 04 and returns FF0A04; an empty array gives an empty string.
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = src.length - 1; i >= 0; i--) {
            int v = src[i] & 0xFF;
            if (v < 16) stringBuilder.append('0');
            stringBuilder.append(Integer.toHexString(v));
        }
        return stringBuilder.toString().toUpperCase();
    }

    /**
     * Does nothing when there is no adapter or NFC is switched off, and startNativeNfc still
     * answers true in that case. The PendingIntent reopens this activity with SINGLE_TOP so tags
     * arrive through onNewIntent. On Android 12 and later it is mutable so the system can add the
     * tag extras.
     */
    private void enableNativeNfc() {
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            try {
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S 
                                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE 
                                : PendingIntent.FLAG_UPDATE_CURRENT);
                        
                IntentFilter[] filters;
                IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
                IntentFilter ndef2 = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
                IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
                filters = new IntentFilter[] { ndef, ndef2, tech };
                
                // Tech lists are passed as null. Any exception from the adapter is logged and
                // leaves dispatch off.
                nfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, null);
                Log.e("GulaNFC", "SISTEMA: Native NFC Foreground Dispatch HABILITADO manualmente.");
            } catch (Exception e) {
                Log.e("GulaNFC", "ERRO: Falha ao habilitar Native NFC: " + e.getMessage());
            }
        }
    }

    private void disableNativeNfc() {
        if (nfcAdapter != null) {
            try {
                nfcAdapter.disableForegroundDispatch(this);
                Log.e("GulaNFC", "SISTEMA: Native NFC Foreground Dispatch DESABILITADO manualmente.");
            } catch (Exception e) {
                Log.e("GulaNFC", "ERRO: Falha ao desabilitar Native NFC: " + e.getMessage());
            }
        }
    }

    /**
     * Deletes depth-first so each directory is empty before its own delete. Returns false for null
     * or a path that is neither a file nor a directory. It stops at the first child that fails,
     * leaving later children and the parent in place. If listing returns null, the directory
     * delete is tried directly.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Logs whether the firebase_core and cloud_functions plugins are in the engine's registry once
     * the superclass has configured the engine. It then registers this app's channels on the same
     * engine.
     */
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        Log.e("GulaCloudFunctions",
                "Plugin registry after super.configureFlutterEngine - firebase_core="
                        + flutterEngine.getPlugins().has(FlutterFirebaseCorePlugin.class)
                        + ", cloud_functions="
                        + flutterEngine.getPlugins().has(FlutterFirebaseFunctionsPlugin.class));
        configureGulaChannels(flutterEngine);
    }

    /**
     * Registers four handlers on the engine's messenger: POSMethods for NFC and POS calls, the
     * POSEvents stream, AppCheckMethods and ExternalUrlMethods. The handlers read this activity's
     * fields when each call arrives.
     */
    protected void configureGulaChannels(@NonNull FlutterEngine flutterEngine) {
        Log.e("GulaNFC", "!!! configureFlutterEngine INICIADA !!!");
        System.out.println("GulaNFC: configureFlutterEngine INICIADA");

        // 1. Canal de Métodos
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), METHOD_CHANNEL)
                .setMethodCallHandler((call, result) -> {
                    Log.e("GulaNFC", "MethodCall recebido: " + call.method);
                    // checkNFC answers a map with enabled and the adapter's toString, or the error
                    // code NFC_NULL when no adapter was found.
                    if (call.method.equals("checkNFC")) {
                        if (nfcAdapter == null) {
                            result.error("NFC_NULL", "NfcAdapter está nulo no Java", null);
                        } else {
                            Map<String, Object> nfcStatus = new HashMap<>();
                            nfcStatus.put("enabled", nfcAdapter.isEnabled());
                            nfcStatus.put("adapter", nfcAdapter.toString());
                            result.success(nfcStatus);
                        }
                    } else if (call.method.equals("startNativeNfc")) {
                        // Start and stop both answer true whether or not the adapter call took
                        // effect; failures show only in the log.
                        enableNativeNfc();
                        result.success(true);
                    } else if (call.method.equals("stopNativeNfc")) {
                        disableNativeNfc();
                        result.success(true);
                    } else if (call.method.equals("isPOS")) {
                        result.success(posManager.isPOS());
                    } else if (call.method.equals("checkSink")) {
                        result.success(posManager != null && posManager.hasEventSink());
                    } else {
                        // Any other method name goes to the POS manager, which must answer the
                        // result itself.
                        posManager.handleMethodCall(call, result);
                    }
                });

        // 2. Canal de Eventos
        new EventChannel(flutterEngine.getDartExecutor(), EVENT_CHANNEL).setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                Log.e("GulaNFC", "POSEvents: onListen (Flutter começou a ouvir)");
                if (posManager != null) posManager.setEventSink(events);
            }

            @Override
            public void onCancel(Object arguments) {
                Log.e("GulaNFC", "POSEvents: onCancel (Flutter parou de ouvir)");
                if (posManager != null) posManager.setEventSink(null);
            }
        });

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                APPCHECK_METHOD_CHANNEL)
                .setMethodCallHandler((call, result) -> {
                    // Only start is known. Each call installs a new GulaAppCheckProviderFactory on
                    // the default FirebaseAppCheck instance and answers Done; any other name is
                    // not implemented.
                    switch (call.method) {
                        case "start":
                            Log.d("AppCheckMethods",
                                    "start method - Installing GulaAppCheckProvider");
                            FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
                            firebaseAppCheck.installAppCheckProviderFactory(
                                    new GulaAppCheckProviderFactory());
                            result.success("Done");
                            break;
                        default:
                            result.notImplemented();
                    }
                });

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                EXTERNAL_URL_METHOD_CHANNEL)
                .setMethodCallHandler((call, result) -> {
                    // openExternalUrl always answers a boolean. It is false for a missing or blank
                    // url, when no activity can handle the intent, or when anything throws, and
                    // true once startActivity returns.
                    if (!call.method.equals("openExternalUrl")) {
                        result.notImplemented();
                        return;
                    }

                    String url = call.argument("url");
                    if (url == null || url.trim().isEmpty()) {
                        result.success(false);
                        return;
                    }

                    try {
                        // The BROWSABLE category limits handlers to activities that accept links,
                        // and NEW_TASK starts the target in a new task.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (intent.resolveActivity(getPackageManager()) == null) {
                            result.success(false);
                            return;
                        }
                        startActivity(intent);
                        result.success(true);
                    } catch (Exception exception) {
                        Log.e("ExternalUrlMethods",
                                "Erro ao abrir URL externa: " + exception.getMessage());
                        result.success(false);
                    }
                });
    }
}
