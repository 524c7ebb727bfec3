/*
 * Links a tracking client to a message callback through a FilteredEventListener, which forwards an
 * event only when its name is in this object's forwardedEvents set.
 */
package app.analytics;

import java.util.HashSet;
import java.util.Set;

import connector.AnalyticsConnection;
import tracking.TrackingClient;

public final class FilteredEventForwarder {
    private FilteredEventListener listener;
    Set<String> forwardedEvents;
    AnalyticsConnection.MessageListener callback;
    private TrackingClient eventSource;

    public FilteredEventForwarder(TrackingClient eventSource, AnalyticsConnection.MessageListener callback) {
        this.callback = callback;
        this.eventSource = eventSource;
        // The set starts empty, so nothing is forwarded until names are added to it.
        this.forwardedEvents = new HashSet<>();
        this.listener = new FilteredEventListener(this);
        this.eventSource.registerEventListener(this.listener);
    }
}
