/*
 * Binder proxy that wraps a remote object under a fixed interface descriptor for the p9 role.
 */
package ads.internal;

import android.os.IBinder;

import ads.internal.h7;
import ads.internal.p9;

public final class AppEventListenerProxy extends h7 implements p9 {
    AppEventListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAppEventListener");
    }
}
