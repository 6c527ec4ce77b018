/*
 * Checks that an auto-refreshing session replaces its access token once the scheduled refresh is
 * due, and not before, while the test drives the main looper by hand.
 */
package com.box.androidsdk.preview.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.box.androidsdk.content.models.BoxSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BoxAutoRefreshingSessionTest {

    @Test
    public void startAutoRefreshingRefreshesTheTokenBeforeItExpires() throws Exception {
        // A grace period 200 ms short of the token's life makes the refresh due a second from now.
        long grace = BoxAutoRefreshingSession.ACCESS_TOKEN_MAX_LIFE - 1000;
        BoxSession signedIn = new BoxSession(RuntimeEnvironment.getApplication(), "user1");
        BoxAutoRefreshingSession session = new BoxAutoRefreshingSession(signedIn, grace);
        String firstToken = session.getAuthInfo().accessToken();
        // The delay must fall between 0 and 1000 ms so that the later wait stays short.
        long delay = session.getDelayTillNextRefreshTime();
        assertTrue("refresh due within the token's life: " + delay, delay > 0 && delay <= 1000);

        session.startAutoRefreshing();
        // idle runs only the tasks already due, so the refresh, still up to a second away, must
        // not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("not refreshed before it is due", firstToken, session.getAuthInfo().accessToken());

        // Both real time and the looper's clock are moved 50 ms past the due time before the token
        // is read again.
        Thread.sleep(delay + 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay + 50));
        session.stopAutoRefreshing();

        assertNotEquals(firstToken, session.getAuthInfo().accessToken());
    }
}
