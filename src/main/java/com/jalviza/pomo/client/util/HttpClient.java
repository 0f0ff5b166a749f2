package com.jalviza.pomo.client.util;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Thin wrapper over OkHttp. Each call builds a new client from the current headers and timeouts,
 * so setters affect only calls built afterwards.
 */
public class HttpClient {

    /**
     * Stands in when an async caller passes a null callback, so enqueue always gets one. Results
     * of such calls are discarded.
     */
    private static final Callback NOOP_CALLBACK = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
        }
    };

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json");
    private static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain");

    /**
     * Insertion order is kept, so headers go out in the order first set. Setting a key again
     * replaces its value, so the basic and bearer setters overwrite each other's Authorization
     * header.
     */
    private Map<String, String> headers = new LinkedHashMap<>();

    private long connectTimeout, readTimeout, writeTimeout;
    private TimeUnit connectTimeUnit, readTimeUnit, writeTimeUnit;

    /**
     * Initializes the instance with default timeout values (same as OkHttpClient defaults).
     */
    public HttpClient() {
        // This client is built only to read OkHttp's default timeouts and is never used for a
        // request.
        OkHttpClient okHttpClient = new OkHttpClient();
        setConnectTimeout(okHttpClient.connectTimeoutMillis(), TimeUnit.MILLISECONDS);
        setReadTimeout(okHttpClient.readTimeoutMillis(), TimeUnit.MILLISECONDS);
        setWriteTimeout(okHttpClient.writeTimeoutMillis(), TimeUnit.MILLISECONDS);
    }

    private Call buildGetCall(String url) {
        Logger.d(url);
        Request.Builder builder = new Request.Builder().url(url);
        return prepareCall(builder);
    }

    private Call buildPostCall(String url, String body, MediaType mediaType) {
        // The full request body is written to the debug log.
        Logger.d("POST " + url + " -> " + body);
        RequestBody requestBody = RequestBody.create(mediaType, body);
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(requestBody);
        return prepareCall(builder);
    }

    private Call buildDeleteCall(String url) {
        Logger.d("DELETE " + url);
        Request.Builder builder = new Request.Builder()
                .url(url)
                .delete();
        return prepareCall(builder);
    }

    private Call buildPutCall(String url, String body, MediaType mediaType) {
        Logger.d("PUT " + url + " -> " + body);
        // A null body is sent as an empty one here; buildPostCall does not apply this
        // substitution.
        RequestBody requestBody = RequestBody.create(mediaType, body != null ? body : "");
        Request.Builder builder = new Request.Builder()
                .url(url)
                .put(requestBody);
        return prepareCall(builder);
    }

    private Call prepareCall(Request.Builder builder) {
        // Add headers
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Each map key is unique, so every header appears at most once per request.
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        // Build the request
        Request request = builder.build();
        // Subclasses customise the builder (for example certificate pinning). Timeouts are applied
        // afterwards, so they override any timeouts set there.
        OkHttpClient client = getOkHttpClientBuilder()
                .readTimeout(readTimeout, readTimeUnit)
                .writeTimeout(writeTimeout, writeTimeUnit)
                .connectTimeout(connectTimeout, connectTimeUnit)
                .build();
        // The call is not started here; callers choose execute or enqueue.
        return client.newCall(request);
    }

    /**
     * Adds a custom header to all future requests.
     *
     * @param key   the header key
     * @param value the header value
     */
    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Performs DELETE call to the given URL.
     *
     * @param url url to perform the call to
     * @return response
     * @throws IOException throws exception on request failure
     */
    public Response delete(String url) throws IOException {
        return buildDeleteCall(url).execute();
    }

    /**
     * Performs GET call to the given URL.
     *
     * @param url url to perform the call to
     * @return response
     * @throws IOException throws exception on request failure
     */
    public Response get(String url) throws IOException {
        return buildGetCall(url).execute();
    }

    /**
     * Performs an asynchronous GET call to the given URL.
     *
     * @param url      request URL
     * @param callback callback
     */
    public void get(String url, Callback callback) {
        buildGetCall(url).enqueue(callback == null ? NOOP_CALLBACK : callback);
    }

    /**
     * Returns the headers that will be used for future requests.
     *
     * @return headers used for requests by this instance of HttpClient
     */
    public Map<String, String> getHeaders() {
        // This is the live map, so changes made through it affect all later requests.
        return headers;
    }

    /**
     * Returns the Builder to use for the HTTP client where any custom settings that should be used globally can be
     * made.
     * <p>
     * By default, returns a new builder.
     *
     * @return the builder used to creating the HTTP client
     */
    protected OkHttpClient.Builder getOkHttpClientBuilder() {
        // A fresh builder per call keeps settings from one request out of the next.
        return new OkHttpClient.Builder();
    }

    /**
     * Performs POST call to the given URL with text/plain content type.
     *
     * @param url  url to perform the call to
     * @param body request body
     * @return response
     * @throws IOException throws exception on request failure
     */
    public Response post(String url, String body) throws IOException {
        return buildPostCall(url, body, TEXT_MEDIA_TYPE).execute();
    }

    /**
     * Performs POST call to the given URL with the given content type.
     *
     * @param url       url to perform the call to
     * @param body      request body
     * @param mediaType content type as MediaType
     * @return response
     * @throws IOException throws exception on request failure
     */
    public Response post(String url, String body, MediaType mediaType) throws IOException {
        return buildPostCall(url, body, mediaType).execute();
    }

    /**
     * Performs POST call to the given URL with key-value parameters as FormEncodedBody.
     *
     * @param url    url to perform the call to
     * @param params FormEncodedBody params
     * @return response
     * @throws IOException throws exception on request failure
     */
    public Response post(String url, Map<String, String> params) throws IOException {
        // Unlike the other POST methods, this path writes nothing to the log. Fields are added in
        // the map's iteration order.
        FormBody.Builder builder = new FormBody.Builder();

        for (Map.Entry<String, String> item : params.entrySet()) {
            builder.add(item.getKey(), item.getValue());
        }
        RequestBody body = builder.build();
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(body);
        // Goes through prepareCall, so stored headers and timeouts still apply.
        return prepareCall(requestBuilder).execute();
    }

    /**
     * Performs POST call to the given URL with application/json content type and JSON data.
     *
     * @param url  url to perform the call to
     * @param body request body
     * @return response
     * @throws IOException throws exception on request failure
     */
    public Response postJson(String url, String body) throws IOException {
        return buildPostCall(url, body, JSON_MEDIA_TYPE).execute();
    }

    /**
     * Performs an asynchronous POST call to the given URL with application/json content type and JSON data.
     *
     * @param url      request URL
     * @param body     request body
     * @param callback callback
     */
    public void postJson(String url, String body, Callback callback) {
        buildPostCall(url, body, JSON_MEDIA_TYPE).enqueue(callback == null ? NOOP_CALLBACK : callback);
    }

    /**
     * Performs a PUT call to the given URL.
     *
     * @param url       url to perform the call to
     * @param body      request body
     * @param mediaType content type as MediaType
     * @return response
     * @throws IOException throws exception on request failure
     */
    public Response put(String url, String body, MediaType mediaType) throws IOException {
        return buildPutCall(url, body, mediaType).execute();
    }

    /**
     * Sets the AWS api key as a request header for all requests.
     *
     * @param awsApiKey the AWS api key
     */
    public void setAwsApiKey(String awsApiKey) {
        // Stored as the "x-api-key" header and sent with every later request.
        addHeader("x-api-key", awsApiKey);
    }

    /**
     * Sets the basic authentication header.
     *
     * @param username username to use
     * @param password password to use
     */
    public void setBasicAuthentication(String username, String password) {
        // Username and password are joined with a colon and encoded as UTF-8.
        String userAndPassCombo = username + ":" + password;
        byte[] userAndPassBytes = userAndPassCombo.getBytes(StandardCharsets.UTF_8);
        // NO_WRAP keeps line breaks out of the header value. For example, "a:b" encodes to "YTpi",
        // giving "Basic YTpi".
        String userAndPassBase64 = Base64.encodeToString(userAndPassBytes, Base64.NO_WRAP);
        String authHeader = "Basic " + userAndPassBase64;
        addHeader("Authorization", authHeader);
    }

    /**
     * Sets the used security credential in the Bearer authorization format.
     *
     * @param token Authorization token
     */
    public void setBearerAuthorization(String token) {
        addHeader("Authorization", "Bearer " + token);
    }

    /**
     * Sets the default connect timeout for new connections.
     *
     * @param connectTimeout the connect timeout for new connections
     * @param unit           the time unit for the timeout
     */
    public void setConnectTimeout(long connectTimeout, TimeUnit unit) {
        // No range check is made. The value and unit are handed to OkHttp when each call is built.
        this.connectTimeout = connectTimeout;
        this.connectTimeUnit = unit;
    }

    /**
     * Sets the default read timeout for new connections.
     *
     * @param readTimeout the read timeout for new connections
     * @param unit        the time unit for the timeout
     */
    public void setReadTimeout(long readTimeout, TimeUnit unit) {
        this.readTimeout = readTimeout;
        this.readTimeUnit = unit;
    }

    /**
     * Sets the default write timeout for new connections.
     *
     * @param writeTimeout the write timeout for new connections
     * @param unit         the time unit for the timeout
     */
    public void setWriteTimeout(long writeTimeout, TimeUnit unit) {
        this.writeTimeout = writeTimeout;
        this.writeTimeUnit = unit;
    }

}
