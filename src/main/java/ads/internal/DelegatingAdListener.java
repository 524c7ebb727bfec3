/*
 * Forwards each ad callback to a delegate that can be swapped at any time. Every forward and every
 * swap holds the same lock. While the delegate is null, events are dropped. Because forwarding
 * runs under the lock, setDelegate waits for any callback already in progress.
 */
package ads.internal;

import com.google.android.gms.ads.AdListener;

public class DelegatingAdListener extends AdListener {
    private AdListener delegate;
    private final Object lock = new Object();

    public void onAdClosed() {
        synchronized (this.lock) {
            if (this.delegate != null) {
                this.delegate.onAdClosed();
            }
        }
    }

    public void g(int i) {
        synchronized (this.lock) {
            if (this.delegate != null) {
                this.delegate.g(i);
            }
        }
    }

    public void i() {
        synchronized (this.lock) {
            if (this.delegate != null) {
                this.delegate.i();
            }
        }
    }

    public void k() {
        synchronized (this.lock) {
            if (this.delegate != null) {
                this.delegate.k();
            }
        }
    }

    public void l() {
        synchronized (this.lock) {
            if (this.delegate != null) {
                this.delegate.l();
            }
        }
    }

    /**
     * Passing null stops forwarding; the next event is dropped.
     */
    public final void setDelegate(AdListener delegate) {
        synchronized (this.lock) {
            this.delegate = delegate;
        }
    }
}
