/*
 * Links a tracking client to a message callback: the constructor wraps itself in a
 * NonCrashEventListener and registers it, so each event that passes that listener's checks reaches
 * the callback.
 */
package app.analytics;

import connector.AnalyticsConnection;
import tracking.TrackingClient;

public final class EventForwarder {
    private NonCrashEventListener listener;
    AnalyticsConnection.MessageListener callback;
    private TrackingClient eventSource;

    public EventForwarder(TrackingClient eventSource, AnalyticsConnection.MessageListener callback) {
        this.callback = callback;
        this.eventSource = eventSource;
        this.listener = new NonCrashEventListener(this);
        this.eventSource.registerEventListener(this.listener);
    }
}
