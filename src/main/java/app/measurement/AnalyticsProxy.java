/*
 * Declares the measurement operations a caller can use through one object: app identity and clock,
 * current screen name and class, conditional and plain user properties, event logging, default
 * parameters and listener removal.
 */
package app.measurement;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface AnalyticsProxy {
    String getAppIdentifier();

    long getCurrentTimeMillis();

    List<Bundle> getConditionalUserProperties(String appId, String prefix);

    int getMaxUserProperties(String appId);

    String getCurrentScreenName();

    String getCurrentScreenClass();

    String getGmpAppId();

    /**
     * includeInternal widens the result to internal properties, alongside the prefix filter.
     */
    Map<String, Object> getUserProperties(String appId, String prefix, boolean includeInternal);

    void setUserIdentifier(String userId);

    void logEvent(String tag, String event, Bundle bundle);

    void logInternalEvent(String tag, String event, Bundle bundle);

    void setConditionalDefaults(Bundle bundle);

    void unregisterListener(String eventName);
}
