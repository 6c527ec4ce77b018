package com.pspdfkit.framework;

/**
 * Default log sink used by {@link PdfLog}.
 */
public final class DefaultLogSink extends PdfLog.AssertLogSink {
}
