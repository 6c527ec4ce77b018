/*
 * Reads a file's media over a URLConnection for the player, sending the session's user agent and
 * auth headers. open() connects and keeps the response stream, read() copies from it, and close()
 * releases it. The stream is shared state, so read() needs a successful open() first. The transfer
 * listener, when set, hears of the start, of each block of bytes and of the end.
 */
package com.box.androidsdk.preview.player;

import android.text.TextUtils;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.models.BoxSharedLinkSession;
import com.google.android.exoplayer.C;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.TransferListener;
import com.google.android.exoplayer.upstream.UriDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Data source that reads a file's media from its url with the session's credentials: the bearer
 * token, and for a shared link session the shared link header.
 */
public class BoxHttpDataSource implements UriDataSource {

    private final BoxSession mSession;
    private final TransferListener mListener;
    private final BoxFile mFile;
    private InputStream mInputStream;

    public BoxHttpDataSource(BoxSession session, TransferListener listener, BoxFile file) {
        mSession = session;
        mListener = listener;
        mFile = file;
    }

    /**
     * @return the request headers that authenticate the session.
     */
    public static Map<String, String> getAuthHeaders(BoxSession session) {
        Map<String, String> headers = new HashMap<String, String>();
        // The bearer token is sent for every session; a shared link session adds a second header.
        headers.put("Authorization", "Bearer " + session.getAuthInfo().accessToken());
        if (session instanceof BoxSharedLinkSession) {
            BoxSharedLinkSession sharedLinkSession = (BoxSharedLinkSession) session;
            if (!TextUtils.isEmpty(sharedLinkSession.getSharedLink())) {
                // The value is "shared_link=<link>", with "&shared_link_password=<password>"
                // appended only when a password is set; an empty link adds no header at all.
                String boxApi = String.format(Locale.ENGLISH, "shared_link=%s", sharedLinkSession.getSharedLink());
                if (!TextUtils.isEmpty(sharedLinkSession.getPassword())) {
                    boxApi += String.format(Locale.ENGLISH, "&shared_link_password=%s", sharedLinkSession.getPassword());
                }
                headers.put("BoxApi", boxApi);
            }
        }
        return headers;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        try {
            URLConnection connection = new URL(dataSpec.uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", mSession.getUserAgent());
            for (Map.Entry<String, String> header : getAuthHeaders(mSession).entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Connecting happens here, so the listener hears of the start only after the server
            // has answered.
            mInputStream = connection.getInputStream();
            if (mListener != null) {
                mListener.onTransferStart();
            }
            long length = connection.getContentLengthLong();
            // A negative length means the server gave none, so the player reads until it reaches
            // the end of input.
            return length < 0 ? C.LENGTH_UNBOUNDED : length;
        } catch (IOException e) {
            // Every IOException is wrapped with the file's name, or the uri when there is no file,
            // and keeps its cause.
            throw new IOException("Unable to open media of " + (mFile == null ? dataSpec.uri : mFile.getName()), e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = mInputStream.read(buffer, offset, readLength);
        if (read > 0 && mListener != null) {
            mListener.onBytesTransferred(read);
        }
        // The stream's -1 becomes the player's end-of-input value; a read of 0 bytes is returned
        // but not reported to the listener.
        return read < 0 ? C.RESULT_END_OF_INPUT : read;
    }

    @Override
    public void close() throws IOException {
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } finally {
                mInputStream = null;
                if (mListener != null) {
                    mListener.onTransferEnd();
                }
            }
        }
    }
}
