/*
 * Remote factory interface whose methods each take a wrapped context and return an ad object. The
 * variants differ in whether they also take an ad size, an ad unit id and a config query. All but
 * createForContext also take a maximum content bundle version.
 */
package ads.internal;

import android.os.IInterface;

import ads.internal.a9;
import ads.internal.h9;
import ads.internal.m5;
import ads.internal.v4;
import ads.internal.w9;
import ads.internal.y7;

public interface AdCreator extends IInterface {
    v4 createForContext(b2.a_2 context);

    w9 createForVersion(b2.a_2 context, int maxAdContentBundleVersion);

    h9 createSizedAd(b2.a_2 context, y7 adSizeParcel, String adUnitId, ConfigQueryInterface confQuery, int maxAdContentBundleVersion);

    h9 createSizedAdWithoutQuery(b2.a_2 context, y7 adSizeParcel, String adUnitId, int maxAdContentBundleVersion);

    a9 createAdForUnit(b2.a_2 context, String adUnitId, ConfigQueryInterface confQuery, int maxAdContentBundleVersion);

    m5 createAdForQuery(b2.a_2 context, ConfigQueryInterface confQuery, int maxAdContentBundleVersion);

    /**
     * Takes the same arguments as createSizedAd, but is a separate entry point with its own
     * result.
     */
    h9 createSecondarySizedAd(b2.a_2 context, y7 adSizeParcel, String adUnitId, ConfigQueryInterface confQuery, int maxAdContentBundleVersion);
}
