/*
 * Wraps a response body so that reading it reports download progress. source() wraps the
 * delegate's stream once. Each read then adds the bytes received to a running total and passes it,
 * with the content length, to onDownloadProgress.
 */
package com.zalrevio.plugin.docservice.doc;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
  private final ResponseBody delegate;
  private final ProgressListener progressListener;
  private BufferedSource bufferedSource;

  public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
    delegate = responseBody;
    progressListener = listener;
  }

  @Override
  public MediaType contentType() {
    return delegate.contentType();
  }

  @Override
  public long contentLength() {
    return delegate.contentLength();
  }

  @Override
  public BufferedSource source() {
    // Built once and reused, so the count continues across repeated source() calls.
    if (bufferedSource == null) {
      bufferedSource = Okio.buffer(new ProgressBufferedSource(delegate.source()));
    }
    return bufferedSource;
  }

  private final class ProgressBufferedSource extends ForwardingSource {
    private long totalSize = -1L;
    private long transferredSize;

    public ProgressBufferedSource(Source delegate) {
      super(delegate);
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
      long bytesRead = super.read(sink, byteCount);
      // The length is fetched on the first read. It is -1 when unknown, and -1 is then passed to
      // the listener on each read.
      if (totalSize == -1L) {
        totalSize = contentLength();
      }
      // A read of -1 marks end of stream and is not counted.
      if (bytesRead > 0) {
        transferredSize += bytesRead;
        if (progressListener != null) {
          progressListener.onDownloadProgress(totalSize, transferredSize);
        }
      }
      return bytesRead;
    }
  }
}
