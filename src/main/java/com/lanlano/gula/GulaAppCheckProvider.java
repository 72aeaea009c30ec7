/*
 * Supplies Firebase App Check tokens by fetching them from an HTTP endpoint. getToken wraps the
 * work in a Task on one static single-thread executor, so token requests from all provider
 * instances run one at a time. The callable calls run, which POSTs a JSON body holding the secret
 * and returns the response text; that text is then parsed into a GulaAppCheckToken. A malformed
 * body or a missing appCheckToken object becomes a failed Task through a RuntimeException.
 */
package com.lanlano.gula;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.AppCheckProvider;
import com.google.firebase.appcheck.AppCheckToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

class GulaAppCheckProvider implements AppCheckProvider {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * The FirebaseApp is only used for this log line and is not kept.
     */
    public GulaAppCheckProvider(FirebaseApp firebaseApp) {
      String appName = firebaseApp.getName();
      Log.d("GulaAppCheckProvider", "Firebase App Name: " + appName);
    }

    @Override
    public Task<AppCheckToken> getToken() {
      Log.d("GulaAppCheckProvider", "getToken() CALLED!");
      // Tasks.call runs the callable on EXECUTOR, so run() below blocks a background thread
      // until the HTTP request ends.
      return Tasks.call(EXECUTOR, new Callable<AppCheckToken>() {

        @Override
        public AppCheckToken call() throws Exception {
          Log.d("GulaAppCheckProvider", "getToken() Chamando API");
          String firebaseAppCheckUrl = "https://app-check-token.example";
          String jsonResponse = run(firebaseAppCheckUrl, "YOUR_APP_CHECK_SECRET");
          // run logs network errors instead of throwing them and returns whatever it read, so an
          // empty or partial body shows up here as a JSONException from the parser.
          try {
            // Parse the JSON response
            JSONObject root = new JSONObject(jsonResponse);

            // Read the appCheckToken object
            JSONObject appCheckToken = root.optJSONObject("appCheckToken");
            // A missing object is thrown as a JSONException so the catch below handles it the same
            // way as a malformed body.
            if (appCheckToken == null) {
              Log.d("GulaAppCheckProvider", "No appCheckToken found in the response.");
              throw new JSONException("No appCheckToken found in the response.");
            }

            // Read the token value, ttlMillis, and expiresAt
            String token = appCheckToken.optString("token", "");
            long ttlMillis = appCheckToken.optLong("ttlMillis", 0); // Default to 0 if not present
            // Missing numbers fall back to 0. expiresAt is read from the top-level object, not
            // from appCheckToken, and is treated as epoch milliseconds, so a missing value gives
            // an expiry at the epoch itself.
            long expiresAt = root.optLong("expiresAt", 0);

            // The formatting below only feeds the log lines; times are shown in the São Paulo zone
            // whatever the device zone is.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            TimeZone tzBrasil = TimeZone.getTimeZone("America/Sao_Paulo");
            sdf.setTimeZone(tzBrasil);

            Date expiresAtDate = new Date(expiresAt);
            Date agora = new Date();

            String expiraEmHorario = sdf.format(expiresAtDate);
            String agoraHorario = sdf.format(agora);

            Log.d("GulaAppCheckProvider", "TtlMillis: " + ttlMillis);
            Log.d("GulaAppCheckProvider", "expiresAt: " + expiresAt + " (" + expiraEmHorario + ")");
            Log.d("GulaAppCheckProvider", "Token obtido - " + agoraHorario);

            // ttlMillis is passed along, but the expiry Firebase reads from the token comes from
            // expiresAt.
            return new GulaAppCheckToken(token, ttlMillis, expiresAt);

          } catch (JSONException e) {
            // Handle JSON parsing error
            Log.d("GulaAppCheckProvider", "JSON Parsing Error: " + e.getMessage());
            // Throwing from the callable makes Tasks.call complete the Task with a failure.
            throw new RuntimeException(e);
          }
        }
      });
    }

    /**
     * Performs the POST on a freshly started thread and joins it, so the caller blocks until the
     * request ends; result is filled by that thread and read only after join returns.
     */
    private static String run(String url, final String chave) throws IOException {
      StringBuilder result = new StringBuilder();

      // Blocking network request on a worker thread; the caller waits for it below
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          InputStream inputStream = null;
          try {
            // Configurar a conexão
            URL urlObj = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");

            // Criar o JSON com a chave secreta
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("secret", chave);

            // Enviar o JSON
            OutputStream os = connection.getOutputStream();
            os.write(jsonBody.toString().getBytes("UTF-8"));
            os.close();

            // Ler a resposta
            inputStream = connection.getInputStream();
            // Decoded with the platform default charset; each line gets a trailing newline, which
            // the JSON parser ignores.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
              result.append(line).append("\n");
            }

          } catch (Exception e) {
            Log.e("GulaAppCheckProvider", "Erro acessando API - " + e.getMessage());
            e.printStackTrace();
          } finally {
            // inputStream stays null when the request failed before a response was opened.
            if (inputStream != null) {
              try {
                inputStream.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          }
        }
      });

      // Iniciar a thread
      thread.start();

      // Aguardar a thread finalizar
      try {
        // If the waiting thread is interrupted, the stack trace is printed and run returns without
        // waiting any longer.
        thread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      return result.toString();
    }
}
