/*
 * Remote interface that looks up native ad info, a feature flag and an ad slot by string key.
 */
package ads.internal;

import android.os.IInterface;

import ads.internal.h4_2;
import ads.internal.x2_2;

public interface ConfigQueryInterface extends IInterface {
    h4_2 getNativeAdInfo(String key);

    boolean hasFeature(String key);

    x2_2 getAdSlot(String key);
}
