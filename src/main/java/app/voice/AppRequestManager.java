/*
 * Glide request manager subclass that makes its builders AppRequestBuilder instances and keeps its
 * default options in OptionsBuilder form.
 */
package app.voice;

public final class AppRequestManager extends com.bumptech.glide.RequestManager {

    @Override
    public final com.bumptech.glide.RequestBuilder m(Integer num) {
        return (AppRequestBuilder) super.m(num);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder j() {
        return (AppRequestBuilder) super.j();
    }

    @Override
    public final com.bumptech.glide.RequestBuilder i(Class resourceClass) {
        // Passes the inherited fields a and b as the Glide and Context constructor arguments, with
        // this manager as the owner.
        return new AppRequestBuilder(this.a, this, resourceClass, this.b);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder k() {
        return (AppRequestBuilder) super.k();
    }

    @Override
    public final void q(u.e_2 options) {
        // Options that are already an OptionsBuilder pass through unchanged; any other options
        // object is copied into a new OptionsBuilder via a, so super.q always receives an
        // OptionsBuilder.
        if (options instanceof OptionsBuilder) {
            super.q(options);
        } else {
            super.q(new OptionsBuilder().a(options));
        }
    }

    @Override
    public final com.bumptech.glide.RequestBuilder n(String str) {
        return (AppRequestBuilder) super.n(str);
    }

    protected AppRequestManager() {
        super(null, null, null, null);
    }
}
