/*
 * Serves a native ad adapter through the d3_2 methods. Most methods forward straight to the
 * adapter. Images are copied into s_2 objects. Views go out wrapped with b2.b_2.n5 and come back
 * unwrapped with b2.b_2.r0 before reaching the adapter. A null from the adapter gives null.
 */
package ads.internal;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ads.internal.b0_2;
import ads.internal.d3_2;
import ads.internal.ka;
import ads.internal.s_2;
import ads.internal.w_2;

public final class NativeAdAdapterProxy extends d3_2 {
    private final l1.r_2 adapter;

    public NativeAdAdapterProxy(l1.r_2 adapter) {
        this.adapter = adapter;
    }

    public final String d() {
        return this.adapter.r();
    }

    /**
     * A null list gives null rather than an empty list; otherwise it returns one s_2 per image, in
     * the adapter's order, each built from the same five image values.
     */
    public final List h() {
        List<i1.c_2.b_2> images = this.adapter.t();
        if (images == null) {
            return null;
        }
        ArrayList result = new ArrayList();
        for (i1.c_2.b_2 image : images) {
            result.add(new s_2(image.a(), image.d(), image.c(), image.e(), image.b()));
        }
        return result;
    }

    public final String f() {
        return this.adapter.q();
    }

    /**
     * Converts the single image the same way as h; no image gives null.
     */
    public final b0_2 r() {
        i1.c_2.b_2 image = this.adapter.s();
        if (image != null) {
            return new s_2(image.a(), image.d(), image.c(), image.e(), image.b());
        }
        return null;
    }

    public final String e() {
        return this.adapter.p();
    }

    public final double i() {
        return this.adapter.v();
    }

    public final String o() {
        return this.adapter.u();
    }

    public final String q() {
        return this.adapter.w();
    }

    public final b2.a_2 n() {
        return null;
    }

    /**
     * A null view gives null instead of wrapping null.
     */
    public final b2.a_2 z() {
        View view = this.adapter.o();
        if (view == null) {
            return null;
        }
        return b2.b_2.n5(view);
    }

    /**
     * Same null handling as z, applied to the adapter's other view.
     */
    public final b2.a_2 u() {
        View view = this.adapter.a();
        if (view == null) {
            return null;
        }
        return b2.b_2.n5(view);
    }

    public final boolean C() {
        return this.adapter.c();
    }

    public final boolean B() {
        return this.adapter.d();
    }

    public final Bundle getExtras() {
        return this.adapter.b();
    }

    public final void s() {
        this.adapter.h();
    }

    /**
     * e() is read twice; a null result gives no video controller.
     */
    public final ka getVideoController() {
        if (this.adapter.e() != null) {
            return this.adapter.e().b();
        }
        return null;
    }

    /**
     * The unwrapped objects are cast to View and HashMap; a wrapper holding any other type throws
     * ClassCastException here.
     */
    public final void D(b2.a_2 viewWrapper, b2.a_2 firstMapWrapper, b2.a_2 secondMapWrapper) {
        this.adapter.l((View) b2.b_2.r0(viewWrapper), (HashMap) b2.b_2.r0(firstMapWrapper), (HashMap) b2.b_2.r0(secondMapWrapper));
    }

    public final void v(b2.a_2 viewWrapper) {
        this.adapter.f((View) b2.b_2.r0(viewWrapper));
    }

    public final void E(b2.a_2 viewWrapper) {
        this.adapter.m((View) b2.b_2.r0(viewWrapper));
    }

    public final w_2 g() {
        return null;
    }

    public final void e0(b2.a_2 viewWrapper) {
        this.adapter.k((View) b2.b_2.r0(viewWrapper));
    }
}
