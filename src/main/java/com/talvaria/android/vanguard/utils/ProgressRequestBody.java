/*
 * Wraps an OkHttp RequestBody so that upload progress can be reported. Content type and length
 * come from the delegate. Each writeTo routes the delegate's output through a new CountingSink,
 * which adds every chunk's byteCount to a running total and passes the listener that total as a
 * percentage of contentLength().
 */
package com.talvaria.android.vanguard.utils;

import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wrapper class around an HTTP request that monitoring the data going out of the application
 * */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody delegate;
    private final IVGDProgressListener listener;
    private CountingSink countingSink;

    public ProgressRequestBody(RequestBody delegate, IVGDProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }


    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }


    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1 is OkHttp's value for an unknown length.
        return -1;
    }


    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink bufferedSink;
        // A new CountingSink is made on every call, so a repeated write of the body starts
        // counting from zero.
        countingSink = new CountingSink(sink);
        bufferedSink = Okio.buffer(countingSink);
        delegate.writeTo(bufferedSink);
        // The flush pushes any bytes still buffered through the counting sink to the real sink
        // before writeTo returns.
        bufferedSink.flush();
    }

    protected final class CountingSink extends ForwardingSink {
        private long bytesWritten = 0;

        CountingSink(Sink delegate) {
            super(delegate);
        }
        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            if(listener != null){
                // Example: after 50 of 200 bytes the listener receives 25.0.
                float percent = bytesWritten * 100f / contentLength();
                listener.onProgress(percent);
            }
        }
    }
}
