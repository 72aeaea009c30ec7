/*
 * Sends blocking HTTP GET and POST calls through one lazily built OkHttp client limited to TLS 1.2
 * and 1.3, and returns the response body as a string. GET adds its parameters as query strings and
 * POST wraps a string body with a media type; both end in request. Headers queued with addHeader
 * sit in a shared static map, are attached to the next request, and are cleared once its response
 * arrives, so callers add them just before each call.
 */
package stone.network;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import stone.logger.StoneLogger;
import stone.network.helper.TLSSocketFactory;

public class NetworkConnector {

    private final static StoneLogger logger = StoneLogger.getLogger(
            "NetworkConnector");
    private static final String TAG = NetworkConnector.class.getName();
    /**
     * A HashMap keeps no insertion order, so headers go out in the map's iteration order.
     */
    private final static Map<String, String> HEADERS = new HashMap<>();
    private static OkHttpClient client;

    /**
     * Starts from OkHttp's modern TLS set, enables every cipher suite the platform offers, and
     * keeps only TLS 1.2 and 1.3.
     */
    private final static ConnectionSpec SPEC = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
            .allEnabledCipherSuites()
            .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_3)
            .build();

    /**
     * url must parse as an http or https URL, because HttpUrl.parse returns null otherwise and
     * newBuilder then throws. A null parameters map sends the URL unchanged, while {a=1} on .../x
     * gives .../x?a=1.
     */
    public static String get(String url, Map<String, String> parameters) throws IOException {
        HttpUrl parsedUrl = HttpUrl.parse(url);
        HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();

        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return request(urlBuilder.build().toString(), new Request.Builder().get());
    }

    public static String post(String url, String data) throws IOException {
       // Defaults to application/xml.
       return post(url, data, NetworkConnector.MediaTypes.XML);
    }

    public static String post(String url, String data, MediaType type) throws IOException {
        logger.sensitive("HTTP REQUEST: BODY = {}", data);

        RequestBody body = RequestBody.create(type, data);
        return request(url, new Request.Builder().post(body));
    }

    /**
     * Returns null when the response has no body; a non-2xx status is not treated as an error, and
     * its body is returned like any other.
     */
    public static String request(String url, Request.Builder builder) throws IOException {
        logger.sensitive("HTTP REQUEST: URL = {}", url);
        builder.url(url);

        for (Map.Entry<String, String> entry : HEADERS.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        Request request = builder.build();
        Response httpResponse = getOkHttpInstance().newCall(request)
                .execute();

        CipherSuite cipherSuite = null;
        TlsVersion tlsVersion = null;
        Handshake handshake = httpResponse.handshake();
        // handshake is null for plain http, so the cipher and TLS version are then logged as null.
        if (handshake != null) {
            cipherSuite = handshake.cipherSuite();
            tlsVersion = handshake.tlsVersion();
        }
        logger.sensitive("CIPHER: {}", cipherSuite);
        logger.debug("TLS: {}", tlsVersion);

        // If execute throws, this line is never reached, so the queued headers stay for the
        // following call.
        if (!HEADERS.isEmpty()) {
            HEADERS.clear();
        }

        ResponseBody body = httpResponse.body();
        String content = null;
        if (body != null) {
            // string() reads the whole body into memory and closes it.
            content = body.string();
            logger.sensitive("HTTP RESPONSE: {}", content);
        }

        return content;
    }

    private static void enableTlsOnPreLollipop(OkHttpClient.Builder client) {
        try {
            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            sc.init(null, null, null);
            client.sslSocketFactory(new TLSSocketFactory(sc.getSocketFactory()));
        } catch (Exception exc) {
            logger.sensitive("OkHttpTLSCompat: {}, {}", "Error while setting TLS 1.2", exc);
        }
    }

    private static OkHttpClient getOkHttpInstance() {
        // Built on the first call and reused by every later call.
        if(client != null) return client;

        List<ConnectionSpec> specs = Collections.singletonList(SPEC);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectionSpecs(specs);

        // The connect timeout keeps OkHttp's default; only reads and writes wait up to one minute.
        builder.readTimeout(1, TimeUnit.MINUTES);
        builder.writeTimeout(1, TimeUnit.MINUTES);

        client = builder.build();
        return client;
    }


    public static void addHeader(String key, String value){
        HEADERS.put(key, value);
    }

    public static class MediaTypes {
        public static final MediaType XML = MediaType.parse("application/xml");
        public static final MediaType JSON = MediaType.parse("application/json");
    }
}
