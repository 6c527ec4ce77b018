/*
 * Checks that the invites URI puts the folder id and an invitees segment under the given base.
 */
package com.box.androidsdk.internal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BoxInternalApiTest {

    @Test
    public void invitesUriNamesTheFolderUnderTheBase() {
        assertEquals("https://api.box.com/2.0/internal_folders/12345/invitees",
                BoxInternalApi.getInvitesUri("https://api.box.com/2.0", "12345"));
    }
}
