/*
 * Subclass of u.e_2 whose overrides call the inherited method and cast the result back to
 * OptionsBuilder, so chained option calls keep this type. AppRequestManager.q uses new
 * OptionsBuilder().a(options) to copy any other options object into this form. As in
 * AppRequestBuilder, C goes through z and l sets t itself, but here clone and d_5 both go through
 * d_5. Each cast throws ClassCastException if the inherited call returns another type.
 */
package app.voice;

import android.content.res.Resources;

public final class OptionsBuilder extends u.e_2 {
    @Override
    public final u.a_2 C(o.j_2 transformation) {
        return (OptionsBuilder) z(transformation, true);
    }

    @Override
    public final u.a_2 D() {
        return (OptionsBuilder) super.D();
    }

    @Override
    public final OptionsBuilder a(u.a_2 options) {
        // Declared to return OptionsBuilder rather than u.a_2, so callers such as
        // AppRequestManager.q can use the result without a cast.
        return (OptionsBuilder) super.a(options);
    }

    @Override
    public final u.a_2 b() {
        return (OptionsBuilder) super.b();
    }

    @Override
    public final u.a_2 c() {
        return (OptionsBuilder) super.c();
    }

    @Override
    public final Object clone() {
        // Does not call Object.clone; the copy comes from d_5.
        return (OptionsBuilder) super.d_5();
    }

    @Override
    public final u.a_2 d_5() {
        return (OptionsBuilder) super.d_5();
    }

    @Override
    public final u.a_2 e(Class resourceClass) {
        return (OptionsBuilder) super.e(resourceClass);
    }

    @Override
    public final u.a_2 f(h.q_2 strategy) {
        return (OptionsBuilder) super.f(strategy);
    }

    @Override
    public final u.a_2 g() {
        return (OptionsBuilder) super.g();
    }

    @Override
    public final u.a_2 h() {
        return (OptionsBuilder) super.h();
    }

    @Override
    public final u.a_2 i(o.n_2 strategy) {
        return (OptionsBuilder) super.i(strategy);
    }

    @Override
    public final u.a_2 j(int i) {
        return (OptionsBuilder) super.j(i);
    }

    @Override
    public final u.a_2 l() {
        // Sets the inherited flag t on this instance and returns it without calling any inherited
        // method.
        t = true;
        return this;
    }

    @Override
    public final u.a_2 m() {
        return (OptionsBuilder) super.m();
    }

    @Override
    public final u.a_2 n() {
        return (OptionsBuilder) super.n();
    }

    @Override
    public final u.a_2 o() {
        return (OptionsBuilder) super.o();
    }

    @Override
    public final u.a_2 q(int width, int height) {
        return (OptionsBuilder) super.q(width, height);
    }

    @Override
    public final u.a_2 r(int i) {
        return (OptionsBuilder) super.r(i);
    }

    @Override
    public final u.a_2 s() {
        return (OptionsBuilder) super.s();
    }

    @Override
    public final u.a_2 v(f.n_2 option, Object value) {
        return (OptionsBuilder) super.v(option, value);
    }

    @Override
    public final u.a_2 w(f.l_2 key) {
        return (OptionsBuilder) super.w(key);
    }

    @Override
    public final u.a_2 x() {
        return (OptionsBuilder) super.x();
    }

    @Override
    public final u.a_2 y(Resources.Theme theme) {
        return (OptionsBuilder) super.y(theme);
    }
}
