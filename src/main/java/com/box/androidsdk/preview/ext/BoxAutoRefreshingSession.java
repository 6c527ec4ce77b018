package com.box.androidsdk.preview.ext;

import android.os.Handler;
import android.os.Looper;

import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.models.BoxSharedLinkSession;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A class that extends {@link BoxSharedLinkSession} to
 * automatically refresh itself.
 */
public class BoxAutoRefreshingSession extends BoxSharedLinkSession {

    public static final long ACCESS_TOKEN_MAX_LIFE = 60 * 60 * 1000; // 1 hour

    /**
     * How long before the access token expires it gets refreshed.
     */
    public static long SUGGESTED_GRACE_PERIOD = 60 * 1000; // 1 minute

    Handler handler = new Handler(Looper.getMainLooper());

    private final long gracePeriod;

    private final AtomicBoolean autoRefreshing = new AtomicBoolean(false);

    /**
     * The pending refresh task, if any.
     */
    private BoxFutureTask<BoxSession> refreshTask;

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The handler can fire early or after a refresh already happened, so refresh only when
            // the token is actually due.
            if (getDelayTillNextRefreshTime() <= 0) {
                refresh();
            }
        }
    };

    /**
     * Create a new BoxAutoRefreshingSession with the provided values.
     *
     * @param session The session to wrap.
     */
    public BoxAutoRefreshingSession(BoxSession session) {
        this(session, SUGGESTED_GRACE_PERIOD);
    }

    /**
     * Create a new BoxAutoRefreshingSession with the provided values.
     *
     * @param session     The session to wrap.
     * @param gracePeriod How long before the access token expires it gets refreshed.
     */
    public BoxAutoRefreshingSession(BoxSession session, long gracePeriod) {
        super(session);
        this.gracePeriod = gracePeriod;
    }

    private void scheduleRefresh() {
        // Rescheduling after a refresh does nothing once auto refreshing is stopped.
        if (!autoRefreshing.get()) {
            return;
        }
        long delayTillNextRefreshTime = getDelayTillNextRefreshTime();

        // Drop any earlier pending post so only one refresh is ever queued.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, delayTillNextRefreshTime);
    }

    /**
     * @return the milliseconds until the next refresh is due, or 0 if it is due now.
     */
    public long getDelayTillNextRefreshTime() {
        long now = System.currentTimeMillis();

        Long refreshTime = getAuthInfo().getRefreshTime();
        if (refreshTime == null) {
            refreshTime = 0L;
        }
        // A missing refresh time counts as 0, which makes the token look long expired and due now.
        // Example: refreshed at 0 with a one-minute grace gives freshUntil 3,540,000 ms.
        long freshUntil = (refreshTime + ACCESS_TOKEN_MAX_LIFE) - (gracePeriod);

        if (now < freshUntil) {
            return freshUntil - now;
        } else {
            return 0;
        }
    }

    public void startAutoRefreshing() {
        autoRefreshing.set(true);
        scheduleRefresh();
    }

    public void stopAutoRefreshing() {
        handler.removeCallbacks(refreshRunnable);
        autoRefreshing.set(false);
    }

    @Override
    public BoxFutureTask<BoxSession> refresh() {
        // Reuse the pending task so overlapping calls share one refresh; it is cleared when a
        // refresh succeeds or fails.
        if (refreshTask != null) {
            return refreshTask;
        }
        refreshTask = super.refresh();
        return refreshTask;
    }

    @Override
    public void onRefreshed(final BoxAuthentication.BoxAuthenticationInfo info) {
        // Callbacks for other users are ignored, so their refreshes never touch this session's
        // timer.
        if (!isCurrentUser(info)) {
            return;
        }
        // Clear before rescheduling so the next due refresh starts a new task instead of returning
        // this finished one.
        refreshTask = null;
        super.onRefreshed(info);
        scheduleRefresh();
    }

    @Override
    public void onAuthFailure(final BoxAuthentication.BoxAuthenticationInfo info, final Exception ex) {
        if (!isCurrentUser(info)) {
            return;
        }
        refreshTask = null;
        super.onAuthFailure(info, ex);
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onLoggedOut(final BoxAuthentication.BoxAuthenticationInfo info, final Exception ex) {
        if (!isCurrentUser(info)) {
            return;
        }
        super.onLoggedOut(info, ex);
        handler.removeCallbacks(refreshRunnable);
    }


    private boolean isCurrentUser(BoxAuthentication.BoxAuthenticationInfo info) {
        // With no user on either side, nothing counts as a match.
        if (info == null || info.getUser() == null || getUserId() == null) {
            return false;
        }

        return getUserId().equals(info.getUser().getId());
    }

}
