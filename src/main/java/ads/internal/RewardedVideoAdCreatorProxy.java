/*
 * Binder proxy that asks the remote side to create a rewarded video ad and returns the raw binder
 * it replies with.
 */
package ads.internal;

import android.os.IBinder;
import android.os.Parcel;

import ads.internal.h7;
import ads.internal.i7;
import ads.internal.n5;

public final class RewardedVideoAdCreatorProxy extends h7 implements n5 {
    RewardedVideoAdCreatorProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.reward.client.IRewardedVideoAdCreator");
    }

    @Override
    public final IBinder r3(b2.a_2 context, ConfigQueryInterface confQuery, int maxAdContentBundleVersion) {
        // The context, the query and the int are written in the order the remote side reads them;
        // changing the order or the transaction code 1 breaks the call. The reply is recycled only
        // after the binder is read.
        Parcel data = Q();
        i7.c(data, context);
        i7.c(data, confQuery);
        data.writeInt(maxAdContentBundleVersion);
        Parcel reply = j0(1, data);
        IBinder binder = reply.readStrongBinder();
        reply.recycle();
        return binder;
    }
}
