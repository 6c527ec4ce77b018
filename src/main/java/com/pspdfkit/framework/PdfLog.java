package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * Static facade over one process-wide LogSink. Every overload forwards to the sink, so enabling,
 * level filtering and formatting are all decided there.
 */
public final class PdfLog {

    /**
     * A LogSink based on AndroidLogSink that only writes messages with the {@link Log#ASSERT} level.
     */
    public static class AssertLogSink extends AndroidLogSink {

        /**
         * Only the sink level passed by callers is compared here, not the Android priority. Calls
         * made without a level pass -1, which never equals Log.ASSERT (7), so this sink drops
         * them.
         */
        @Override
        protected final boolean isLoggable(int level) {
            return (level == Log.ASSERT);
        }
    }

    /**
     * The default sink filters on Log.ASSERT. Overloads without a level argument therefore produce
     * no output unless a different sink is installed.
     */
    @NonNull
    private static LogSink sink = new DefaultLogSink();

    // ////////////////////////////////////////////////////////////////////////////////////
    //
    // # Public API.

    /**
     * Enable or disable all pspdfkit logs.
     *
     * @param enabled True if the logs should be enabled, false otherwise.
     */
    public static void setEnabled(boolean enabled) {
        // Checked first in log(), so a disabled sink returns before the tag check and before any
        // formatting.
        sink.enabled = enabled;
    }

    /**
     * Print an info log message.
     */
    public static void info(int level, @NonNull String tag, @Nullable String message,
                            Object... params) {
        sink.log(Log.INFO, level, tag, null, message, params);
    }

    /**
     * Print an info log message and stack trace.
     */
    public static void info(@NonNull String tag, @Nullable Throwable throwable, @Nullable String message,
                            Object... params) {
        // -1 marks "no sink level". It is still passed to isLoggable, so a sink decides for itself
        // whether such calls are written.
        sink.log(Log.INFO, -1, tag, throwable, message, params);
    }

    /**
     * Print a warning log message.
     */
    public static void warn(int level, @NonNull String tag, @Nullable String message, Object... params) {
        sink.log(Log.WARN, level, tag, null, message, params);
    }

    /**
     * Print a warning log message and stack trace.
     */
    public static void warn(int level, @NonNull String tag, @Nullable Throwable throwable, @Nullable String message,
                            Object... params) {
        sink.log(Log.WARN, level, tag, throwable, message, params);
    }

    /**
     * Print a warning log message.
     */
    public static void warn(@NonNull String tag, @Nullable String message, Object... params) {
        sink.log(Log.WARN, -1, tag, null, message, params);
    }

    /**
     * Print a warning log message and stack trace.
     */

    public static void warn(@NonNull String tag, @Nullable Throwable throwable, @Nullable String message,
                            Object... params) {
        sink.log(Log.WARN, -1, tag, throwable, message, params);
    }

    /**
     * Print an error log message.
     */
    public static void error(int level, @NonNull String tag, @Nullable String message,
                             Object... params) {
        sink.log(Log.ERROR, level, tag, null, message, params);
    }

    /**
     * Print an error log message and stack trace.
     */
    public static void error(int level, @NonNull String tag, @Nullable Throwable throwable, @Nullable String message,
                             Object... params) {
        sink.log(Log.ERROR, level, tag, throwable, message, params);
    }

    /**
     * Print an error log message.
     */
    public static void error(@NonNull String tag, @Nullable String message,
                             Object... params) {
        sink.log(Log.ERROR, -1, tag, null, message, params);
    }

    /**
     * Print an error log message and stack trace.
     */
    public static void error(@NonNull String tag, @Nullable Throwable throwable, @Nullable String message,
                             Object... params) {
        sink.log(Log.ERROR, -1, tag, throwable, message, params);
    }

    /**
     * Print a log message at the given {@link Log} priority.
     */
    public static void log(int level, @NonNull String tag, @Nullable String message, Object... params) {
        sink.log(level, level, tag, null, message, params);
    }

    /**
     * Print a log message and stack trace at the given {@link Log} priority.
     */
    public static void log(int level, @NonNull String tag, @Nullable Throwable throwable, @Nullable String message,
                           Object... params) {
        sink.log(level, level, tag, throwable, message, params);
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    //
    // # Inner classes.

    public abstract static class LogSink {
        /**
         * Package-private and unsynchronized. It is read on every log call, and a change made on
         * one thread carries no visibility guarantee for others.
         */
        boolean enabled = true;

        /**
         * Receives the caller's sink level, or -1, not the Android priority. The base
         * implementation accepts everything.
         */
        protected boolean isLoggable(int level) {
            return true;
        }

        /**
         * Override this to implement a logging sink.
         * <p>
         * Note that all log messages will already be formatted into a log string and log params
         * combined with the exception stack trace and passed in @param message to this function.
         *
         * @param level   {@link android.util.Log} priority level.
         * @param message String to be logged.
         */

        public abstract void write(int level, String tag, String message);

        /**
         * Log a message with additional context.
         *
         * @param level     Priority level.
         * @param sinkLevel Custom sink level.
         * @param tag       Custom sink tag.
         * @param throwable Optional throwable that will be logged with stack trace.
         * @param message   Optional message (can be a format string).
         * @param params    Optional params for message string format.
         */
        final void log(int level, int sinkLevel, @Nullable String tag,
                       @Nullable Throwable throwable, @Nullable String message, @NonNull Object... params) {
            // The order matters. The enabled and level filters run before the null-tag check, so a
            // null tag only throws when the message would actually be written.
            if (!enabled) {
                return;
            }
            if (!isLoggable(sinkLevel)) {
                return;
            }
            if (tag == null) {
                throw new NullPointerException("PDFLog needs valid log tag");
            }
            // An empty message is treated like a missing one, so an empty string with no throwable
            // writes nothing.
            if (message != null && message.equals("")) {
                message = null;
            }
            // With neither text nor throwable there is nothing to write, and the call ends
            // silently.
            if (message == null && throwable == null) {
                return;
            }
            String output;
            if (message != null) {
                // Formatting runs only when params are given. A message with a literal '%' and no
                // params is written as-is; with params, a bad pattern throws from String.format.
                if (params.length > 0) {
                    message = String.format(message, params);
                }
                if (throwable != null) {
                    // Example: message "failed", throwable present, output is "failed\n<stack
                    // trace>". Without a message, only the trace is written.
                    output = message + '\n' + Log.getStackTraceString(throwable);
                } else {
                    output = message;
                }
            } else {
                output = Log.getStackTraceString(throwable);
            }
            write(level, tag, output);
        }
    }

    /**
     * Writes through Log.println, so the priority given to write is the Android level (INFO, WARN,
     * ERROR), not the sink level.
     */
    public abstract static class AndroidLogSink extends LogSink {
        @Override
        public final void write(int level, String tag, String message) {
            // Final, so subclasses can change the filtering only, never the destination.
            Log.println(level, tag, message);
        }
    }

}
