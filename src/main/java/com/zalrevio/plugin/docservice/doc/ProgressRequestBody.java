/*
 * Wraps another OkHttp request body, passing its type and length through, and counts bytes as the
 * delegate writes them through a forwarding sink so a listener sees cumulative upload progress.
 */
package com.zalrevio.plugin.docservice.doc;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and reports upload progress as bytes are written.
 */
public class ProgressRequestBody extends RequestBody {
  private final RequestBody delegate;
  private final ProgressListener progressListener;

  public ProgressRequestBody(RequestBody requestBody, ProgressListener listener) {
    delegate = requestBody;
    progressListener = listener;
  }

  @Override
  public MediaType contentType() {
    return delegate.contentType();
  }

  @Override
  public long contentLength() throws IOException {
    return delegate.contentLength();
  }

  @Override
  public void writeTo(BufferedSink sink) throws IOException {
    // The buffered wrapper has to be flushed after the delegate finishes, or its last bytes would
    // never pass through ProgressSink to the real sink.
    BufferedSink progressSink = Okio.buffer(new ProgressSink(sink));
    delegate.writeTo(progressSink);
    progressSink.flush();
  }

  private final class ProgressSink extends ForwardingSink {
    private final long totalSize;
    private long transferredSize;

    ProgressSink(Sink delegate) throws IOException {
      super(delegate);
      // Read once for each write; when the delegate reports -1 for an unknown length, listeners
      // get -1 as the total.
      totalSize = contentLength();
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
      super.write(source, byteCount);
      // Cumulative: chunks of 8192 and then 1808 bytes report 8192 and then 10000.
      transferredSize += byteCount;
      if (progressListener != null) {
        progressListener.onUploadProgress(totalSize, transferredSize);
      }
    }
  }
}
