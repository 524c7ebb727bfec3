/*
 * Declares the calls a measurement service answers across a binder: registering and resetting
 * apps, logging and serializing events, and setting, clearing and querying user and conditional
 * properties. MeasurementServiceStub maps each incoming transaction code to one of these methods,
 * reading the arguments from the parcel in declared order.
 */
package app.measurement;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.measurement.internal.ea;
import com.google.android.gms.measurement.internal.q9;
import com.google.android.gms.measurement.internal.r_2;
import com.google.android.gms.measurement.internal.v9;

import java.util.List;

/**
 * Extending IInterface lets an implementation be returned from a binder.
 */
public interface MeasurementService extends IInterface {
    void beginSession(v9 metadata);

    void clearAppData(v9 metadata);

    void clearConditionalUserProperty(ea property);

    /**
     * includeInternal comes from a flag in the incoming parcel.
     */
    List<q9> getAllUserProperties(v9 metadata, boolean includeInternal);

    String getAppInstanceId(v9 metadata);

    List<ea> getConditionalUserPropertiesByOrigin(String appId, String origin, String name);

    List<ea> getConditionalUserPropertiesForApp(String origin, String name, v9 metadata);

    List<q9> getUserPropertiesForOrigin(String appId, String origin, String name, boolean includeInternal);

    void logEvent(r_2 event, v9 metadata);

    void logEventFromSource(r_2 event, String appId, String source);

    List<q9> queryUserProperties(String origin, String name, boolean includeInternal, v9 metadata);

    /**
     * Transaction 10 reads these as a long followed by three strings.
     */
    void recordEvent(long time, String appId, String name, String value);

    void registerApp(v9 metadata);

    void resetAnalyticsData(v9 metadata);

    /**
     * The stub writes the returned bytes back to the caller as a byte array.
     */
    byte[] serializeEvent(r_2 event, String appId);

    void setConditionalUserProperty(ea property, v9 metadata);

    void setDefaultEventParameters(Bundle bundle, v9 metadata);

    void setUserProperty(q9 property, v9 metadata);
}
