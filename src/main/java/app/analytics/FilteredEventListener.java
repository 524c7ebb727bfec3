/*
 * Forwards an event only when its exact name is in the owner's forwardedEvents set, sending a
 * bundle with the name from EventNames.toExternalName under message code 2.
 */
package app.analytics;

import android.os.Bundle;

import tracking.TrackingClient;

final class FilteredEventListener implements TrackingClient.EventListener {
    private final FilteredEventForwarder owner;

    public FilteredEventListener(FilteredEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public final void onEvent(String origin, String event, Bundle params, long timestamp) {
        // The check uses the raw name as received, not the converted external name.
        if (!this.owner.forwardedEvents.contains(event)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("events", EventNames.toExternalName(event));
        this.owner.callback.onMessage(2, bundle);
    }
}
