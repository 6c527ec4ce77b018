package com.pspdfkit.document.providers;

/**
 * Callers should check canWrite before writing, and supportsAppend before choosing APPEND_TO_FILE
 * or calling append; each operation reports failure by returning false.
 */
public interface WritableDocumentSource extends DocumentDataSource {

  /**
   * Chosen through setWriteMode before data is written.
   */
  enum WriteMode {
    /** In this mode, the current file is completely rewritten. */
    REWRITE_FILE,
    /** In this mode, data is appended to the current file. */
    APPEND_TO_FILE
  }

  /**
   * @return `true` if writing to this document source is supported.
   */
  boolean canWrite();

  /**
   * @return `true` if this document source supports the append mode.
   * @see WriteMode
   */
  boolean supportsAppend();

  /**
   * Inform the source about the desired write mode.
   *
   * @param writeMode The mode in which the file should be written.
   * @return `true` if the write mode was successfully set.
   */
  boolean setWriteMode(WriteMode writeMode);

  /**
   * Append data to the current file.
   *
   * @param bytes Bytes to be appended to the file.
   * @return `true` if data was successfully added.
   */
  boolean append(byte[] bytes);

  /**
   * @return `true` if data is currently unsaved.
   */
  boolean hasUnsavedChanges();
}
