package ads.internal;

/**
 * Events that arrive while no delegate is set are dropped, not queued.
 */
public class DelegatingAdListener extends g1.b_2 {
    private g1.b_2 delegate;
    private final Object lock = new Object();

    /**
     * Every callback holds the same lock as setDelegate, so the delegate cannot be swapped
     * mid-call. setDelegate blocks until a running callback returns.
     */
    public void f() {
        synchronized (this.lock) {
            if (this.delegate != null) {
                this.delegate.f();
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

    public final void setDelegate(g1.b_2 delegate2) {
        synchronized (this.lock) {
            this.delegate = delegate2;
        }
    }
}
