/*
 * Stub that wraps each received item in an l0_2 and hands it to the callback.
 */
package ads.internal;

import ads.internal.k0_2;
import ads.internal.l0_2;
import ads.internal.u0_2;

public final class ListenerStub extends u0_2 {
    private final i1.g_2.a_2 callback;

    public ListenerStub(i1.g_2.a_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void x3(k0_2 item) {
        this.callback.a(new l0_2(item));
    }
}
