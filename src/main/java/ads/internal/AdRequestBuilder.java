/*
 * Mutable builder whose package-private fields AdRequestConfig reads directly when it is built.
 * Setters only store or add values. Sets drop duplicate keywords and test devices. Integer tags
 * use -1 to mean "not set".
 */
package ads.internal;

import android.location.Location;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class AdRequestBuilder {
    String appId;
    Date birthday;
    final Bundle extras = new Bundle();
    /**
     * -1 means no gender was given; setGender stores any int unchecked.
     */
    int gender = -1;
    final HashSet<String> keywords = new HashSet<>();
    Location location;
    boolean manualImpressions;
    final HashMap<Class<Object>, Object> networkExtras = new HashMap<>();
    final HashSet<String> testDevices = new HashSet<>();
    final Bundle publisherExtras = new Bundle();
    final HashSet<String> categoryExclusions = new HashSet<>();
    final List<String> contentKeywords = new ArrayList<>();
    String customData;
    String contentUrl;
    boolean flag = false;
    /**
     * 1 or 0 once setTagForChildDirected is called, -1 if it never was; AdRequestConfig treats
     * only 1 as child-directed.
     */
    int tagForChildDirected = -1;
    int tagForUnderAge = -1;
    String requestAgent;

    @Deprecated
    public final void setTagForChildDirected(boolean childDirectedTag) {
        // true becomes 1 and false becomes 0, so a call always replaces the -1 default.
        this.tagForChildDirected = childDirectedTag ? 1 : 0;
    }

    public final void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Stored in the extras bundle, not in networkExtras, keyed by the adapter's class name; a
     * second call for the same class replaces the first bundle.
     */
    public final void addNetworkExtras(Class<Object> adapterClass, Bundle networkExtrasBundle) {
        this.extras.putBundle(adapterClass.getName(), networkExtrasBundle);
    }

    @Deprecated
    public final void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    @Deprecated
    public final void setManualImpressions(boolean manualImpressions) {
        this.manualImpressions = manualImpressions;
    }

    public final void addKeyword(String keyword) {
        this.keywords.add(keyword);
    }

    public final void addTestDevice(String deviceId) {
        this.testDevices.add(deviceId);
    }

    /**
     * Removing an id that was never added does nothing.
     */
    public final void removeTestDevice(String deviceId) {
        this.testDevices.remove(deviceId);
    }

    @Deprecated
    public final void setGender(int gender) {
        this.gender = gender;
    }
}
