/*
 * Sends a VGDHttpRequest through one shared OkHttp client and turns the reply into a
 * VGDHttpTaskResult that holds either a VGDHttpResponse or a VGDError. The client's disk cache
 * sits under the app's cache directory and is read and written through EncryptedFileSystem. call
 * first checks connectivity. It then takes a per-request copy of the client with the request's
 * call timeout, copies the caller's headers, sets User-Agent, adds Authorization except for URLs
 * under the authentication URL, builds the body and executes on the calling thread. A 504 to an
 * only-if-cached request is retried once against the network. IOException and
 * IllegalArgumentException come back as an error result instead of being thrown.
 */
package com.talvaria.android.vanguard.utils;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDProgressListener;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpRequest;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpResponse;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpTaskResult;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDMultipartData;
import com.rallevio.risk.telematics.vanguard.sdk.utils.EncryptedFileSystem;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.HTTPAuthenticator;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Okhttp3Cache;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The SDK's HTTP engine: sends a {@link VGDHttpRequest} with OkHttp and returns what came back
 */
public class RestApi {
    private static final String CLASS_TAG = "RestApi";
    private static final String CACHE_DIRECTORY = "vanguard_http_cache";
    /**
     * 10 MiB: 10 × 1024 × 1024 = 10,485,760 bytes of cached responses.
     */
    private static final long CACHE_SIZE = 10L * 1024 * 1024;
    private static final String ONLY_IF_CACHED = "only-if-cached";
    /**
     * OkHttp answers 504 itself when only-if-cached is set and the cache holds no usable response;
     * call uses this code to spot that miss.
     */
    private static final int GATEWAY_TIMEOUT = 504;

    /**
     * Built lazily once by getClient and shared by every call; per-request timeouts come from
     * newBuilder copies, which keep this client's cache and connection pool.
     */
    private static OkHttpClient client;

    /**
     * Keeps network restrictions in force and reports no upload progress.
     */
    public static VGDHttpTaskResult call(Context context, VGDHttpRequest request) {
        return call(context, request, false, null);
    }

    /**
     * Success gives a result with a response and a null error, and failure gives a null response
     * and an error. Any HTTP status counts as success. The listener is only used for multipart
     * bodies.
     */
    public static VGDHttpTaskResult call(Context context, VGDHttpRequest request, boolean overrideNetworkRestrictions, IVGDProgressListener listener) {
        // With restrictions honoured and no connection possible, nothing is sent and the
        // NO_INTERNET_CONNECTION error comes back at once.
        if (!overrideNetworkRestrictions && !HTTPUtils.isHTTPConnectionPossible(context, false)) {
            return new VGDHttpTaskResult(null, new VGDError(HTTPUtils.NO_INTERNET_CONNECTION, context.getString(R.string.no_internet_connection)));
        }
        try {
            String url = request.getUrl(context);
            // callTimeout bounds the whole call, from connect through reading the reply; in OkHttp
            // a value of 0 means no limit.
            OkHttpClient timedClient = getClient(context).newBuilder()
                    .callTimeout(request.getTimeoutInSeconds(), TimeUnit.SECONDS)
                    .build();
            Request.Builder builder = new Request.Builder().url(url);
            // A null header map counts as empty; the same map is read later for Cache-Control and
            // Content-Type, so those only take effect when the caller puts them here.
            Map<String, String> headers = request.getHeaders() == null ? new HashMap<String, String>() : request.getHeaders();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces an earlier value of the same name, so each key is sent once.
                builder.header(header.getKey(), header.getValue());
            }
            // Set after the caller's headers, so it overrides any User-Agent the request carried.
            builder.header("User-Agent", HTTPUtils.getCustomUserAgent(context));
            // a token refresh goes to the authentication URL and must not ask for a token itself
            if (!url.startsWith(SettingsUtils.getAuthenticationURL(context))) {
                // A caller's own Authorization header is replaced when credentials are found and
                // kept when none are.
                addAuthorization(context, builder);
            }
            // OkHttp's method() throws IllegalArgumentException when the body doesn't suit the
            // method, and the catch below turns that into an error result.
            builder.method(request.getMethod().name(), buildBody(request, headers, listener));

            // Blocks until the status and headers arrive; the body is read in toVGDHttpResponse.
            Response response = timedClient.newCall(builder.build()).execute();
            String cacheControl = headers.get("Cache-Control");
            // Example: Cache-Control "max-stale=3600,only-if-cached" with an empty cache gives
            // 504, and the retry sends "max-stale=3600".
            if (response.code() == GATEWAY_TIMEOUT && cacheControl != null && cacheControl.contains(ONLY_IF_CACHED)) {
                // nothing cached yet: ask the network
                response.close();
                // ",only-if-cached" is removed before any bare occurrence, so the comma goes too;
                // a value of only "only-if-cached" becomes an empty header value.
                builder.header("Cache-Control", cacheControl.replace("," + ONLY_IF_CACHED, "").replace(ONLY_IF_CACHED, ""));
                response = timedClient.newCall(builder.build()).execute();
            }
            // Non-2xx statuses are not errors here; the caller reads the code from the response.
            return new VGDHttpTaskResult(toVGDHttpResponse(response), null);
        } catch (IOException | IllegalArgumentException e) {
            VGDLogger.e(CLASS_TAG, "HTTP request failed", e);
            // Code 0 marks a failure with no HTTP status; String.valueOf turns a null message into
            // the text "null" instead of throwing.
            return new VGDHttpTaskResult(null, new VGDError(0, String.valueOf(e.getMessage())));
        }
    }

    /**
     * Joins key=value pairs with '&' in the map's iteration order, URL-encoding values but not
     * keys. Example: {a: "x y", b: "1&2"} gives a=x+y&b=1%262. An empty map gives an empty string.
     */
    public static String formatAsUrlEncodedString(Map<String, String> parameters) {
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            try {
                encoded.append(parameter.getKey()).append('=').append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                encoded.append(parameter.getKey()).append('=').append(parameter.getValue());
            }
        }
        return encoded.toString();
    }

    /**
     * synchronized so that two first calls at the same time build only one client; the application
     * context keeps the cache from holding an activity.
     */
    private static synchronized OkHttpClient getClient(Context context) {
        if (client == null) {
            Context appContext = context.getApplicationContext();
            client = new OkHttpClient.Builder()
                    .cache(Okhttp3Cache.newInstance(new File(appContext.getCacheDir(), CACHE_DIRECTORY), CACHE_SIZE, new EncryptedFileSystem(appContext)))
                    .build();
        }
        return client;
    }

    /**
     * A non-blank access token is sent as Bearer. Otherwise, a user name and password that are
     * both non-null go as Basic. With neither, or with no authenticator, no header is added.
     */
    private static void addAuthorization(Context context, Request.Builder builder) {
        HTTPAuthenticator authenticator = HTTPUtils.getAuthenticator(context);
        if (authenticator == null) {
            return;
        }
        if (!StringUtils.isNullOrWhiteSpace(authenticator.getAccessToken())) {
            builder.header("Authorization", "Bearer " + authenticator.getAccessToken());
        } else if (authenticator.getUserName() != null && authenticator.getPassword() != null) {
            // Credentials.basic base64-encodes user:password; user "a" and password "b" give
            // "Basic YTpi".
            builder.header("Authorization", Credentials.basic(authenticator.getUserName(), authenticator.getPassword()));
        }
    }

    /**
     * Multipart data wins over a plain body. The parts go out as multipart/form-data, wrapped in
     * ProgressRequestBody together with the listener.
     */
    private static RequestBody buildBody(VGDHttpRequest request, Map<String, String> headers, IVGDProgressListener listener) {
        List<VGDMultipartData> parts = request.getVGDMultipartData();
        if (parts != null) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (VGDMultipartData part : parts) {
                multipart.addPart(part.getPart());
            }
            return new ProgressRequestBody(multipart.build(), listener);
        }
        if (request.getBody() == null) {
            // OkHttp wants a body on the methods that carry one
            return request.getMethod() == VGDHttpRequest.Method.POST || request.getMethod() == VGDHttpRequest.Method.PUT
                    ? RequestBody.create(new byte[0], null) : null;
        }
        // The caller's Content-Type also types the body; MediaType.parse returns null for a
        // malformed value, leaving the body untyped.
        String contentType = headers.get("Content-Type");
        return RequestBody.create(request.getBody(), contentType == null ? null : MediaType.parse(contentType));
    }

    /**
     * Copies the headers, reads the whole body into memory and closes it, then unzips it when
     * Content-Encoding says gzip.
     */
    private static VGDHttpResponse toVGDHttpResponse(Response response) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String name : response.headers().names()) {
            // response.header(name) gives the last value of a name, so a repeated header keeps
            // only one entry.
            headers.put(name, response.header(name));
        }
        byte[] body;
        try (ResponseBody responseBody = response.body()) {
            // try-with-resources closes the body and frees the connection; a missing body becomes
            // an empty array.
            body = responseBody == null ? new byte[0] : responseBody.bytes();
        }
        // OkHttp only unzips by itself when it asked for gzip; a caller that asked explicitly gets it unzipped here
        if ("gzip".equalsIgnoreCase(response.header("Content-Encoding")) && body.length > 0) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            }
        }
        return new VGDHttpResponse(response.code(), body, headers);
    }
}
