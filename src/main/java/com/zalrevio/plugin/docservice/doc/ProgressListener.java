/*
 * Progress callback whose methods default to no-ops, so an implementer overrides only the
 * direction it needs.
 */
package com.zalrevio.plugin.docservice.doc;

/** 进度监听 */
public interface ProgressListener {
  default void onUploadProgress(long totalByteCount, long uploadedByteCount) {}

  default void onDownloadProgress(long totalByteCount, long downloadedByteCount) {}
}
