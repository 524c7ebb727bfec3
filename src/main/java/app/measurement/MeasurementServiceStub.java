/*
 * Receives measurement binder calls and routes each transaction code to the matching
 * MeasurementService method that a subclass implements. For each code, Q reads the arguments from
 * the data parcel in a fixed order, calls the method, writes a no-exception marker, and writes any
 * result into the reply. Unknown codes return false so the base class can handle them.
 */
package app.measurement;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.internal.measurement.v_2;
import com.google.android.gms.internal.measurement.w0_2;
import com.google.android.gms.measurement.internal.ea;
import com.google.android.gms.measurement.internal.q9;
import com.google.android.gms.measurement.internal.r_2;
import com.google.android.gms.measurement.internal.v9;

import java.util.List;

public abstract class MeasurementServiceStub extends w0_2 implements MeasurementService {
    public MeasurementServiceStub() {
        // The interface descriptor is given to the base class, which uses it to identify calls for
        // this interface.
        super("com.google.android.gms.measurement.internal.IMeasurementService");
    }

    // Dispatches an incoming binder call to the service method for its transaction code
    @Override
    protected final boolean Q(int code, Parcel data, Parcel reply, int flags) {
        // Codes 3 and 8 have no case and end up in default.
        switch (code) {
            case 1:
                // Java evaluates arguments from left to right, so the event is read before the
                // metadata, in the order the caller wrote them.
                logEvent(v_2.a(data, r_2.CREATOR), v_2.a(data, v9.CREATOR));
                // The no-exception marker comes before any result, which is the order the caller
                // reads the reply in.
                reply.writeNoException();
                return true;
            case 2:
                setUserProperty(v_2.a(data, q9.CREATOR), v_2.a(data, v9.CREATOR));
                reply.writeNoException();
                return true;
            case 4:
                registerApp(v_2.a(data, v9.CREATOR));
                reply.writeNoException();
                return true;
            case 5:
                // The event is followed by two plain strings, passed as appId and then source.
                logEventFromSource(v_2.a(data, r_2.CREATOR), data.readString(), data.readString());
                reply.writeNoException();
                return true;
            case 6:
                resetAnalyticsData(v_2.a(data, v9.CREATOR));
                reply.writeNoException();
                return true;
            case 7:
                // The metadata is read before the includeInternal flag.
                List<q9> allUserProperties = getAllUserProperties(v_2.a(data, v9.CREATOR), v_2.e(data));
                reply.writeNoException();
                // The typed list is written after the no-exception marker so the caller can read
                // it back with the property creator.
                reply.writeTypedList(allUserProperties);
                return true;
            case 9:
                byte[] serializedEvent = serializeEvent(v_2.a(data, r_2.CREATOR), data.readString());
                reply.writeNoException();
                // The serialized bytes go back as one length-prefixed byte array.
                reply.writeByteArray(serializedEvent);
                return true;
            case 10:
                // The timestamp is read first, then appId, name and value.
                recordEvent(data.readLong(), data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                return true;
            case 11:
                String appInstanceId = getAppInstanceId(v_2.a(data, v9.CREATOR));
                reply.writeNoException();
                // The instance id goes back as a single string.
                reply.writeString(appInstanceId);
                return true;
            case 12:
                setConditionalUserProperty(v_2.a(data, ea.CREATOR), v_2.a(data, v9.CREATOR));
                reply.writeNoException();
                return true;
            case 13:
                clearConditionalUserProperty(v_2.a(data, ea.CREATOR));
                reply.writeNoException();
                return true;
            case 14:
                // The read order is origin, name, flag and then metadata, which matches the
                // parameter order.
                List<q9> userProperties = queryUserProperties(data.readString(), data.readString(), v_2.e(data), v_2.a(data, v9.CREATOR));
                reply.writeNoException();
                reply.writeTypedList(userProperties);
                return true;
            case 15:
                // Three strings and then the flag are read for appId, origin and name.
                List<q9> userPropertiesForOrigin = getUserPropertiesForOrigin(data.readString(), data.readString(), data.readString(), v_2.e(data));
                reply.writeNoException();
                reply.writeTypedList(userPropertiesForOrigin);
                return true;
            case 16:
                // The two strings come before the metadata here, unlike code 12, where the
                // metadata comes last after a parcelable.
                List<ea> conditionalUserPropertiesForApp = getConditionalUserPropertiesForApp(data.readString(), data.readString(), v_2.a(data, v9.CREATOR));
                reply.writeNoException();
                reply.writeTypedList(conditionalUserPropertiesForApp);
                return true;
            case 17:
                List<ea> conditionalUserPropertiesByOrigin = getConditionalUserPropertiesByOrigin(data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                reply.writeTypedList(conditionalUserPropertiesByOrigin);
                return true;
            case 18:
                clearAppData(v_2.a(data, v9.CREATOR));
                reply.writeNoException();
                return true;
            case 19:
                // The default parameters arrive as a Bundle and are read before the metadata.
                setDefaultEventParameters(v_2.a(data, Bundle.CREATOR), v_2.a(data, v9.CREATOR));
                reply.writeNoException();
                return true;
            case 20:
                beginSession(v_2.a(data, v9.CREATOR));
                reply.writeNoException();
                return true;
            default:
                // Returning false reports the code as not handled.
                return false;
        }
    }
}
