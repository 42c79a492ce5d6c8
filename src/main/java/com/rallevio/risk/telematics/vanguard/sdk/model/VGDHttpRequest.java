/*
 * Holds what is needed to send one HTTP request: method, uri, headers, raw body, timeout and
 * optional multipart parts. Subclasses fix the method and usually take the default timeout. getUrl
 * turns the stored uri into the address to call, using it unchanged when absolute and joining it
 * to the configured service base url otherwise.
 */
package com.rallevio.risk.telematics.vanguard.sdk.model;

import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.utils.LocaleUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class VGDHttpRequest implements Serializable {
    public enum Method {
        POST, PUT, GET, HEAD, OPTIONS, CONNECT, TRACE, DELETE;
        /**
         * Matches the exact upper-case constant name, so "get" or an unknown name yields null
         * rather than an exception.
         */
        public static Method from(String name) {
            for (Method m : Method.values()) {
                if (m.name().equals(name)) {
                    return m;
                }
            }
            return null;
        }
    }

    private static final long serialVersionUID = 3455892176538865707L;
    public static final int DEFAULT_TIMEOUT_SOCKET = 20000;
    private Method method;
    private String uri;
    private Map<String, String> headers;
    private byte[] body;
    private int timeoutInSeconds;
    /**
     * Optional multipart parts; no constructor sets them, so they stay null until
     * setVGDMultipartData is called.
     */
    private List<VGDMultipartData> VGDMultipartData;

    public VGDHttpRequest(Method method, String uri, Map<String, String> headers, byte[] body, int timeoutInSeconds) {
        this.method = method;
        this.uri = uri;
        this.headers = headers;
        this.body = body;
        this.timeoutInSeconds = timeoutInSeconds;
    }

    /**
     * Same as the full constructor but with timeoutInSeconds set to DEFAULT_TIMEOUT_SOCKET, 20000.
     */
    public VGDHttpRequest(Method method, String uri, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.uri = uri;
        this.headers = headers;
        this.body = body;
        this.timeoutInSeconds = DEFAULT_TIMEOUT_SOCKET;
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    private String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public int getTimeoutInSeconds() {
        return timeoutInSeconds;
    }

    public void setTimeoutInSeconds(int timeoutInSeconds) {
        this.timeoutInSeconds = timeoutInSeconds;
    }

    public List<VGDMultipartData> getVGDMultipartData() {
        return VGDMultipartData;
    }

    public void setVGDMultipartData(List<VGDMultipartData> vgdMultipartData) {
        this.VGDMultipartData = vgdMultipartData;
    }

    public String getUrl(Context context) {

        // Case-insensitive check, so a uri beginning with http or https is treated as absolute and
        // returned unchanged.
        if (getUri().toLowerCase().startsWith("http")) {
            return getUri();
        }
        else {

            // A relative uri needs a configured base url; a blank base, a blank uri or a malformed
            // base each throw IllegalArgumentException.
            String serviceBaseUrl = SettingsUtils.getServiceBaseUrl(context);

            if (StringUtils.isNullOrWhiteSpace(serviceBaseUrl)) {
                throw new IllegalArgumentException("Missing base service url");
            }

            if (StringUtils.isNullOrWhiteSpace(getUri())) {
                throw new IllegalArgumentException("Missing rest service uri");
            }

            URL url;

            try {
                url = new URL(serviceBaseUrl);
            }
            catch (MalformedURLException e) {
                throw new IllegalArgumentException("Invalid hostname");
            }

            if (url.getPort() == -1) {
                return String.format(LocaleUtils.getLocale(), "%s://%s/%s", url.getProtocol(), url.getHost(), getUri());
            }
            else {
                return String.format(LocaleUtils.getLocale(), "%s://%s:%d/%s", url.getProtocol(), url.getHost(), url.getPort(), getUri());
            }
        }
    }
}
