package com.pspdfkit.media;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pspdfkit.media.playback.PlaybackOptions;

/**
 * Shows the web page of a media link; links on the page open inside the view.
 */
public class WebMediaView extends WebView {

    private MediaViewListener mediaViewListener;

    public WebMediaView(@NonNull Context context) {
        super(context);
    }

    public void setMediaViewListener(@NonNull MediaViewListener mediaViewListener) {
        this.mediaViewListener = mediaViewListener;
    }

    /** Loads the page; the listener hears when it has loaded. */
    public void setContent(@NonNull String content, @Nullable PlaybackOptions options) {
        // Any client set earlier is replaced. With a client set, links on the page load in this
        // view instead of another app.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This can run more than once for one load, for example after redirects, so
                // hideProgress must cope with repeated calls.
                mediaViewListener.hideProgress();
            }
        });
        loadUrl(content);
    }
}
