package com.talvaria.android.wunelliutilities;

import java.io.InputStream;
import java.util.Map;

/**
 * The outcome of an HTTP request: the status code, headers and body stream, or the exception when nothing came back
 */
public class HTTPRequestResult {
    /**
     * Set when nothing came back. The other fields are then left unset.
     */
    private Exception exception;
    private InputStream stream;
    /**
     * Stays 0 until set, the value used when no response arrived.
     */
    private int statusCode;
    private Map<String, String> headers;

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public InputStream getStream() {
        return stream;
    }

    public void setStream(InputStream stream) {
        this.stream = stream;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
