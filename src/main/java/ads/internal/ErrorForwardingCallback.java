/*
 * Callback for loading that passes error messages on to a listener. A RemoteException from the
 * listener is logged, not rethrown.
 */
package ads.internal;

import android.os.RemoteException;

import ads.internal.c4_2;
import ads.internal.o4_2;
import ads.internal.s6;
import ads.internal.y2_2;

final class ErrorForwardingCallback implements l1.d_2<l1.j_2, Object> {
    private final o4_2 adLoader;
    private final c4_2 listener;
    private final y2_2 signalsProvider;

    ErrorForwardingCallback(o4_2 adLoader, c4_2 listener, y2_2 signalsProvider) {
        this.adLoader = adLoader;
        this.listener = listener;
        this.signalsProvider = signalsProvider;
    }

    @Override
    public final void a(String message) {
        try {
            this.listener.l(message);
        } catch (RemoteException e) {
            s6.c("", e);
        }
    }
}
