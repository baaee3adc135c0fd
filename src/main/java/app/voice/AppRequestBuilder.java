/*
 * Glide request builder subclass whose overrides mostly call the inherited method and cast the
 * result back to AppRequestBuilder, so chained calls keep this type. AppRequestManager.i creates
 * these builders from its inherited fields a and b, itself and the resource class. Some overrides
 * use an inherited method with a different name from their own: C uses z, K and M use N, a uses
 * F_2, and clone and d_5 both use H_2. Each cast throws ClassCastException if the inherited call
 * returns another type.
 */
package app.voice;

import android.content.Context;
import android.content.res.Resources;

public final class AppRequestBuilder extends com.bumptech.glide.RequestBuilder {
    public AppRequestBuilder(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager,
            Class transcodeClass, Context context) {
        // Every argument goes straight to the Glide superclass constructor; this class adds no
        // fields.
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public final u.a_2 C(o.j_2 transformation) {
        return (AppRequestBuilder) z(transformation, true);
    }

    @Override
    public final u.a_2 D() {
        return (AppRequestBuilder) super.D();
    }

    @Override
    public final com.bumptech.glide.RequestBuilder E() {
        return (AppRequestBuilder) super.E();
    }

    @Override
    public final com.bumptech.glide.RequestBuilder F_2(u.a_2 options) {
        return (AppRequestBuilder) super.F_2(options);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder H_2() {
        return (AppRequestBuilder) super.H_2();
    }

    @Override
    public final com.bumptech.glide.RequestBuilder K(e.a_2 model) {
        return (AppRequestBuilder) N(model);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder L(Integer num) {
        return (AppRequestBuilder) super.L(num);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder M(String str) {
        return (AppRequestBuilder) N(str);
    }

    @Override
    public final u.a_2 a(u.a_2 options) {
        // Same delegation as F_2, so both entry points apply options through one inherited method.
        return (AppRequestBuilder) super.F_2(options);
    }

    @Override
    public final Object clone() {
        // Does not call Object.clone; the copy comes from H_2, the same path d_5 takes.
        return (AppRequestBuilder) super.H_2();
    }

    @Override
    public final u.a_2 d_5() {
        return (AppRequestBuilder) super.H_2();
    }

    @Override
    public final u.a_2 e(Class resourceClass) {
        return (AppRequestBuilder) super.e(resourceClass);
    }

    @Override
    public final u.a_2 f(h.q_2 strategy) {
        return (AppRequestBuilder) super.f(strategy);
    }

    @Override
    public final u.a_2 h() {
        return (AppRequestBuilder) super.h();
    }

    @Override
    public final u.a_2 i(o.n_2 strategy) {
        return (AppRequestBuilder) super.i(strategy);
    }

    @Override
    public final u.a_2 j(int i) {
        return (AppRequestBuilder) super.j(i);
    }

    @Override
    public final u.a_2 l() {
        // Unlike the other overrides, this sets the inherited flag t on this instance directly and
        // returns it, calling no inherited method.
        this.t = true;
        return this;
    }

    @Override
    public final u.a_2 m() {
        return (AppRequestBuilder) super.m();
    }

    @Override
    public final u.a_2 n() {
        return (AppRequestBuilder) super.n();
    }

    @Override
    public final u.a_2 o() {
        return (AppRequestBuilder) super.o();
    }

    @Override
    public final u.a_2 q(int width, int height) {
        return (AppRequestBuilder) super.q(width, height);
    }

    @Override
    public final u.a_2 r(int i) {
        return (AppRequestBuilder) super.r(i);
    }

    @Override
    public final u.a_2 s() {
        return (AppRequestBuilder) super.s();
    }

    @Override
    public final u.a_2 v(f.n_2 option, Object value) {
        return (AppRequestBuilder) super.v(option, value);
    }

    @Override
    public final u.a_2 w(f.l_2 key) {
        return (AppRequestBuilder) super.w(key);
    }

    @Override
    public final u.a_2 x() {
        return (AppRequestBuilder) super.x();
    }

    @Override
    public final u.a_2 y(Resources.Theme theme) {
        return (AppRequestBuilder) super.y(theme);
    }

    protected AppRequestBuilder() {
        // Passes null for glide, manager, transcode class and context, so an instance made this
        // way carries none of them.
        super(null, null, null, null);
    }
}
