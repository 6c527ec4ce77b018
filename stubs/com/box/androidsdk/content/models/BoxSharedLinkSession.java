/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): a plain stand-in
 * for a session opened through a shared link (the link and its password, if any).
 */
package com.box.androidsdk.content.models;

public class BoxSharedLinkSession extends BoxSession {

    private String mSharedLink;
    private String mPassword;

    public BoxSharedLinkSession(BoxSession session) {
        super(session);
        if (session instanceof BoxSharedLinkSession) {
            mSharedLink = ((BoxSharedLinkSession) session).mSharedLink;
            mPassword = ((BoxSharedLinkSession) session).mPassword;
        }
    }

    public BoxSharedLinkSession(String sharedLink, String password, BoxSession session) {
        super(session);
        mSharedLink = sharedLink;
        mPassword = password;
    }

    public String getSharedLink() {
        return mSharedLink;
    }

    public String getPassword() {
        return mPassword;
    }
}
