/*
 * Forwards every allowed event that does not come from the "crash" origin to the owner's callback
 * as message code 3, with the name, timestamp and original params bundle.
 */
package app.analytics;

import android.os.Bundle;

import tracking.TrackingClient;

final class NonCrashEventListener implements TrackingClient.EventListener {
    private final EventForwarder owner;

    public NonCrashEventListener(EventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public final void onEvent(String origin, String event, Bundle params, long timestamp) {
        // The null test comes first so that origin.equals never runs on a null origin; a null
        // origin is dropped like a crash event.
        if (origin == null || origin.equals("crash") || !EventNames.isAllowedEvent(event)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("name", event);
        bundle.putLong("timestampInMillis", timestamp);
        bundle.putBundle("params", params);
        this.owner.callback.onMessage(3, bundle);
    }
}
