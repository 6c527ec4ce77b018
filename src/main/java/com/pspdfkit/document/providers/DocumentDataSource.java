package com.pspdfkit.document.providers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A provider of PDF document data.
 */
public interface DocumentDataSource {

  /**
   * Size value used when the size of the data is unknown.
   */
  int UNKNOWN_SIZE = -1;

  /**
   * Empty document data.
   */
  byte[] EMPTY_DATA = new byte[0];

  /**
   * Reads a specific number of bytes from the given offset.
   *
   * @param count Number of bytes to read.
   * @param position Offset from start of data to start reading from.
   * @return Data from <code>position</code>, holding <code>count</code> bytes.
   */
  @NonNull byte[] readBytes(long count, long position);

  /**
   * Returns the number of bytes available to read.
   */
  long getSize();

  /**
   * Id identifying this document.
   */
  @NonNull String getDocumentId();

  /**
   * @return The path to where this document is located, or null if there is no file location.
   */
  @Nullable String getFilePath();

  /**
   * Gets called when the data source is no longer needed, so that its resources can be released.
   */
  void release();

}
