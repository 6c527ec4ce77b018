package com.pspdfkit.framework;

/**
 * A text watcher whose methods do nothing, to override only the ones needed; the same as
 * {@link TextWatcherAdapter}, under the name the sharing dialog uses.
 */
public abstract class SimpleTextWatcher extends TextWatcherAdapter {
}
