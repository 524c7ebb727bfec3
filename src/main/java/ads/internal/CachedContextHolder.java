/*
 * Keeps one holder per remote binder and builds it from an AdContextProvider. On creation it
 * unwraps the provider's context, wraps it in a view object and offers that to the provider. The
 * view is kept only if the provider accepts it. Remote failures are logged and leave fields null.
 * Holders sit in a static WeakHashMap keyed by binder, so the same binder gets the same holder for
 * as long as that binder is still referenced.
 */
package ads.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.WeakHashMap;

import ads.internal.s6;

public final class CachedContextHolder implements i1.i_2 {
    private final AdContextProvider adapter;
    private final i1.b_2 view;
    private final g1.q_2 controller;
    /**
     * Weak keys let an entry go once its binder is no longer strongly referenced elsewhere.
     */
    private static WeakHashMap<IBinder, CachedContextHolder> instances;

    private CachedContextHolder(AdContextProvider adapter) {
        this.controller = new g1.q_2();
        this.adapter = adapter;
        i1.b_2 registeredView = null;
        Context context;
        try {
            context = (Context) b2.b_2.r0(this.adapter.getWrappedContext());
        } catch (NullPointerException | RemoteException remoteException) {
            s6.c("", remoteException);
            context = null;
        }
        if (context != null) {
            i1.b_2 candidate = new i1.b_2(context);
            try {
                // The candidate is kept only if the provider returns true; otherwise view stays
                // null.
                if (this.adapter.registerView(b2.b_2.n5(candidate))) {
                    registeredView = candidate;
                }
            } catch (RemoteException remoteException) {
                s6.c("", remoteException);
            }
        }
        this.view = registeredView;
    }

    public static CachedContextHolder getOrCreate(AdContextProvider adapter) {
        CachedContextHolder cachedContextHolder;
        // Locking the shared map makes the lookup and the insert one step, so two threads asking
        // for the same binder get one holder.
        synchronized (instances) {
            CachedContextHolder cached = instances.get(adapter.asBinder());
            if (cached != null) {
                cachedContextHolder = cached;
            } else {
                cachedContextHolder = new CachedContextHolder(adapter);
                instances.put(adapter.asBinder(), cachedContextHolder);
            }
        }
        return cachedContextHolder;
    }

    public final AdContextProvider getAdapter() {
        return this.adapter;
    }

    static {
        instances = new WeakHashMap();
    }

    @Override // i1.i_2
    public final String T() {
        String text;
        try {
            // A RemoteException is logged and turned into a null result for the caller.
            text = this.adapter.getText();
        } catch (RemoteException remoteException) {
            s6.c("", remoteException);
            text = null;
        }
        return text;
    }
}
