/*
 * Stub that wraps each received item in an o0_2 and passes it to the callback's b method.
 */
package ads.internal;

import ads.internal.n0_2;
import ads.internal.o0_2;
import ads.internal.z0_2;

public final class NativeAdCallbackStub extends z0_2 {
    private final i1.h_2.a_2 callback;

    public NativeAdCallbackStub(i1.h_2.a_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void m3(n0_2 item) {
        this.callback.b(new o0_2(item));
    }
}
