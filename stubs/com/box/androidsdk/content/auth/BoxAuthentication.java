/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): a plain stand-in
 * for sign-in. There is no real sign-in; it holds the listeners that hear of token refreshes.
 */
package com.box.androidsdk.content.auth;

import com.box.androidsdk.content.models.BoxUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

public class BoxAuthentication {

    private static final BoxAuthentication INSTANCE = new BoxAuthentication();

    /** By identity: sessions of one user are equal models but each must hear of refreshes. */
    private final Map<AuthListener, Boolean> mListeners = new IdentityHashMap<AuthListener, Boolean>();

    public static BoxAuthentication getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(AuthListener listener) {
        mListeners.put(listener, Boolean.TRUE);
    }

    /** Tells every listener that a user's token was renewed. */
    public void onRefreshed(BoxAuthenticationInfo info) {
        ArrayList<AuthListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<AuthListener>(mListeners.keySet());
        }
        for (AuthListener listener : listeners) {
            listener.onRefreshed(info);
        }
    }

    public interface AuthListener {
        void onRefreshed(BoxAuthenticationInfo info);

        void onAuthCreated(BoxAuthenticationInfo info);

        void onAuthFailure(BoxAuthenticationInfo info, Exception ex);

        void onLoggedOut(BoxAuthenticationInfo info, Exception ex);
    }

    /** A user with an access token and the time the token was last refreshed. */
    public static class BoxAuthenticationInfo implements Serializable {

        private final BoxUser mUser;
        private final String mAccessToken;
        private final Long mRefreshTime;

        public BoxAuthenticationInfo(BoxUser user, String accessToken, Long refreshTime) {
            mUser = user;
            mAccessToken = accessToken;
            mRefreshTime = refreshTime;
        }

        public BoxUser getUser() {
            return mUser;
        }

        public String accessToken() {
            return mAccessToken;
        }

        public Long getRefreshTime() {
            return mRefreshTime;
        }
    }
}
