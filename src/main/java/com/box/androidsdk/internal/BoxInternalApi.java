/*
 * Builds request URIs for internal folder-invitee and user-feature endpoints.
 */
package com.box.androidsdk.internal;

import java.util.Locale;

public class BoxInternalApi {
    private static final String INVITES_URL = "/internal_folders/%s/invitees";
    public static final String FEATURES_URI = "https://api.box.com/2.0/internal_users/me/features";

    public static String getInvitesUri(String baseUri, String folderId) {
        // baseUri joins the format pattern, so a percent sign in it is parsed as a specifier;
        // folderId "12" yields baseUri + "/internal_folders/12/invitees".
        return String.format(Locale.ENGLISH, baseUri + INVITES_URL, folderId);
    }
}
