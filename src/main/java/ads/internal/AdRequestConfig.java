/*
 * Snapshot of a request, taken from an AdRequestBuilder's fields at construction and then exposed
 * through getters. The three sets and the network-extras map are wrapped as unmodifiable views.
 * The bundles and the content keyword list are the builder's own objects, shared by reference.
 * isTestDevice also consults a global configuration as well as this request's own set.
 */
package ads.internal;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ads.internal.k6;
import ads.internal.ua;

public final class AdRequestConfig {
    private final Date birthday;
    private final String contentUrl;
    private final List<String> contentKeywords;
    private final int gender;
    private final Set<String> keywordSet;
    private final Location location;
    private final boolean manualImpressions;
    private final String requestAgentId;
    private final Bundle extras;
    private final Map<Class<Object>, Object> networkExtras;
    private final String appId;
    private final boolean childDirected;
    private final String customData;
    private final int tagForUnderAge;
    private final Set<String> testDeviceSet;
    private final Bundle publisherExtras;
    private final int requestAgent;
    private final Set<String> categoryExclusions;

    public AdRequestConfig(AdRequestBuilder builder) {
        this(builder, null);
    }

    /**
     * Sets are wrapped with Collections.unmodifiableSet, which gives a read-only view. Later
     * additions to the builder's sets still show through here.
     */
    public AdRequestConfig(AdRequestBuilder builder, r1.a_2 nativeEventParcel) {
        this.birthday = builder.birthday;
        this.contentUrl = builder.contentUrl;
        this.contentKeywords = builder.contentKeywords;
        this.gender = builder.gender;
        this.keywordSet = Collections.unmodifiableSet(builder.keywords);
        this.location = builder.location;
        this.manualImpressions = builder.manualImpressions;
        // The same Bundle object as the builder's, so changes made through either one are seen by
        // both.
        this.extras = builder.extras;
        this.networkExtras = Collections.unmodifiableMap(builder.networkExtras);
        this.appId = builder.appId;
        this.customData = builder.customData;
        this.tagForUnderAge = builder.tagForUnderAge;
        this.testDeviceSet = Collections.unmodifiableSet(builder.testDevices);
        this.publisherExtras = builder.publisherExtras;
        this.categoryExclusions = Collections.unmodifiableSet(builder.categoryExclusions);
        // Only a tag of 1 gives true; 0 and the unset -1 both give false.
        this.childDirected = builder.tagForChildDirected == 1;
        this.requestAgent = builder.tagForUnderAge;
        this.requestAgentId = builder.requestAgent;
    }

    @Deprecated
    public final Date getDate() {
        return this.birthday;
    }

    public final String getContentUrl() {
        return this.contentUrl;
    }

    public final Bundle getPublisherExtras() {
        return this.publisherExtras;
    }

    @Deprecated
    public final int getGender() {
        return this.gender;
    }

    public final Set<String> getKeywords() {
        return this.keywordSet;
    }

    public final Location getLocation() {
        return this.location;
    }

    public final boolean getManualImpressions() {
        return this.manualImpressions;
    }

    public final String getRequestAgentId() {
        return this.requestAgentId;
    }

    public final Bundle getNetworkExtrasBundle(Class<Object> adapterClass) {
        // Looks up the bundle stored by addNetworkExtras under the class name; returns null if
        // none was stored for that class.
        return this.extras.getBundle(adapterClass.getName());
    }

    public final String getAppId() {
        return this.appId;
    }

    @Deprecated
    public final boolean isChildDirected() {
        return this.childDirected;
    }

    // Looks the device id up in this request's set and in the global configuration's set.
    public final boolean isTestDevice(Context context) {
        g1.o_2 configuration = ua.h().a();
        AdServiceLocator.getCookieStore();
        String deviceId = k6.j(context);
        // The request's own set is checked first, and the global configuration's set is read only
        // when this one lacks the id.
        return this.testDeviceSet.contains(deviceId) || configuration.d().contains(deviceId);
    }

    public final List<String> getContentKeywords() {
        // Returns a fresh copy on each call, so a caller can edit it without changing this config
        // or the builder's list.
        return new ArrayList(this.contentKeywords);
    }

    public final String getCustomData() {
        return this.customData;
    }

    public final r1.a_2 getNativeEventParcel() {
        return null;
    }

    /**
     * An unmodifiable view, so a put through it throws UnsupportedOperationException.
     */
    public final Map<Class<Object>, Object> getNetworkExtras() {
        return this.networkExtras;
    }

    public final Bundle getExtras() {
        return this.extras;
    }

    public final int getTagForUnderAge() {
        return this.tagForUnderAge;
    }

    public final Set<String> getCategoryExclusions() {
        return this.categoryExclusions;
    }

    public final o1.a_2 getExtraInfo() {
        return null;
    }

    public final int getRequestAgent() {
        return this.requestAgent;
    }
}
