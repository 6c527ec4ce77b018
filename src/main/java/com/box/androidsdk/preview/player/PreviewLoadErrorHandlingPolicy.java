/*
 * An ExoPlayer load-error policy that never blacklists. It retries every 3000 ms only when the
 * error is a conversion exception and returns C.TIME_UNSET for any other error. It asks for at
 * least four retries for every data type.
 */
package com.box.androidsdk.preview.player;

import com.box.androidsdk.preview.ext.BoxPreviewUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

import java.io.IOException;

class PreviewLoadErrorHandlingPolicy implements LoadErrorHandlingPolicy {

    @Override
    public long getBlacklistDurationMsFor(int dataType, long loadDurationMs, IOException exception, int errorCount) {
        // never blacklist
        return C.TIME_UNSET;
    }

    @Override
    public long getRetryDelayMsFor(int dataType, long loadDurationMs, IOException exception, int errorCount) {
        // retry only while the file is still being converted
        if (BoxPreviewUtils.isConversionException(exception)) {
            return 3000;
        }
        return C.TIME_UNSET;
    }

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        return 4;
    }
}
