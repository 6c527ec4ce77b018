/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): a plain stand-in
 * for a signed-in session, a user id with a token. There is no real sign-in; refresh() renews the
 * token and tells the BoxAuthentication listeners.
 */
package com.box.androidsdk.content.models;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.auth.BoxAuthentication.BoxAuthenticationInfo;
import com.box.androidsdk.content.requests.BoxRequest;

import java.util.UUID;

public class BoxSession extends BoxObject implements BoxAuthentication.AuthListener {

    private final String mUserId;
    private BoxAuthenticationInfo mAuthInfo;
    private transient Context mApplicationContext;

    public BoxSession(Context context, String userId) {
        mApplicationContext = context.getApplicationContext();
        mUserId = userId;
        mAuthInfo = new BoxAuthenticationInfo(BoxUser.createFromId(userId), UUID.randomUUID().toString(),
                System.currentTimeMillis());
        BoxAuthentication.getInstance().addListener(this);
    }

    protected BoxSession(BoxSession session) {
        mApplicationContext = session.mApplicationContext;
        mUserId = session.mUserId;
        mAuthInfo = session.mAuthInfo;
        BoxAuthentication.getInstance().addListener(this);
    }

    public String getUserId() {
        return mUserId;
    }

    public BoxUser getUser() {
        return mAuthInfo == null ? null : mAuthInfo.getUser();
    }

    public BoxAuthenticationInfo getAuthInfo() {
        return mAuthInfo;
    }

    public String getUserAgent() {
        return "BoxContentLocal/1.0 (Android)";
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * Renews the token. The task runs on the main thread after this returns, so a caller on the
     * main thread can keep the task before its listeners hear of the refresh.
     */
    public BoxFutureTask<BoxSession> refresh() {
        // Unlike the library, which renews the token through the service, this makes a random
        // token locally without any network call.
        BoxFutureTask<BoxSession> task = new RefreshSession(this).toTask();
        new Handler(Looper.getMainLooper()).post(task);
        return task;
    }

    @Override
    public void onRefreshed(BoxAuthenticationInfo info) {
        if (info.getUser() != null && mUserId.equals(info.getUser().getId())) {
            mAuthInfo = info;
        }
    }

    @Override
    public void onAuthCreated(BoxAuthenticationInfo info) {
        onRefreshed(info);
    }

    @Override
    public void onAuthFailure(BoxAuthenticationInfo info, Exception ex) {
    }

    @Override
    public void onLoggedOut(BoxAuthenticationInfo info, Exception ex) {
    }

    /** Gives the session's user a new token and refresh time. */
    static class RefreshSession extends BoxRequest<BoxSession, RefreshSession> {

        RefreshSession(BoxSession session) {
            super(BoxSession.class, session.getUserId(), session);
        }

        @Override
        public BoxSession send() {
            BoxAuthentication.getInstance().addListener(mSession);
            BoxAuthentication.getInstance().onRefreshed(new BoxAuthenticationInfo(mSession.getUser(),
                    UUID.randomUUID().toString(), System.currentTimeMillis()));
            return mSession;
        }
    }
}
