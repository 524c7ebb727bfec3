/*
 * Binder proxy that sends one int to a remote listener.
 */
package ads.internal;

import android.os.IBinder;
import android.os.Parcel;

import ads.internal.h7;
import ads.internal.p5;

public final class RewardedVideoAdListenerProxy extends h7 implements p5 {
    RewardedVideoAdListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.reward.client.IRewardedVideoAdListener");
    }

    @Override
    public final void W(int i) {
        Parcel data = Q();
        data.writeInt(i);
        // Sent as transaction code 7 with the int as its only payload; the remote side has to use
        // the same code.
        r0(7, data);
    }
}
