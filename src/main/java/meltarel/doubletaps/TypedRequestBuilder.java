package meltarel.doubletaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.c_2;
import com.bumptech.glide.g;
import com.bumptech.glide.j;
import com.bumptech.glide.k;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.m;
import com.bumptech.glide.load.q.d.l;
import com.bumptech.glide.r.a_2;
import com.bumptech.glide.r.e_2;

/**
 * Request builder subclass that keeps its own type through chaining. Most overrides cast super's
 * return value, while q0, D0 and E0 discard it and return this. The constructor is
 * package-private, so only code in this package, such as GlideRequests.i, can create one. The
 * casts are unchecked; a super method returning a builder of another class would throw
 * ClassCastException at the call site.
 */
public class TypedRequestBuilder<TranscodeType> extends j<TranscodeType> implements Cloneable {

    TypedRequestBuilder(c_2 glide, k requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> q0(e_2<TranscodeType> requestListener) {
        super.q0(requestListener);
        return this;
    }

    @Override
    public TypedRequestBuilder<TranscodeType> c(a_2<?> requestOptions) {
        return (TypedRequestBuilder<TranscodeType>) super.c(requestOptions);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> clone() {
        return (TypedRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public TypedRequestBuilder<TranscodeType> f(Class<?> cls) {
        return (TypedRequestBuilder<TranscodeType>) super.f(cls);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> g(com.bumptech.glide.load.o.j jVar) {
        return (TypedRequestBuilder<TranscodeType>) super.g(jVar);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> i(l lVar) {
        return (TypedRequestBuilder<TranscodeType>) super.i(lVar);
    }

    /**
     * Returns this rather than super's result, so the caller always keeps this builder.
     */
    @Override
    public TypedRequestBuilder<TranscodeType> D0(Uri bitmap) {
        super.D0(bitmap);
        return this;
    }

    @Override
    public TypedRequestBuilder<TranscodeType> E0(Object obj) {
        super.E0(obj);
        return this;
    }

    @Override
    public TypedRequestBuilder<TranscodeType> X() {
        return (TypedRequestBuilder<TranscodeType>) super.X();
    }

    @Override
    public TypedRequestBuilder<TranscodeType> Y() {
        return (TypedRequestBuilder<TranscodeType>) super.Y();
    }

    @Override
    public TypedRequestBuilder<TranscodeType> Z() {
        return (TypedRequestBuilder<TranscodeType>) super.Z();
    }

    @Override
    public TypedRequestBuilder<TranscodeType> c0(int i, int i2) {
        return (TypedRequestBuilder<TranscodeType>) super.c0(i, i2);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> d0(g g) {
        return (TypedRequestBuilder<TranscodeType>) super.d0(g);
    }

    @Override
    public <Y> TypedRequestBuilder<TranscodeType> h0(h<Y> h, Y y) {
        return (TypedRequestBuilder<TranscodeType>) super.h0(h, y);
    }


    @Override
    public TypedRequestBuilder<TranscodeType> i0(com.bumptech.glide.load.g g) {
        return (TypedRequestBuilder<TranscodeType>) super.i0(g);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> j0(float f) {
        return (TypedRequestBuilder<TranscodeType>) super.j0(f);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> k0(boolean z) {
        return (TypedRequestBuilder<TranscodeType>) super.k0(z);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> l0(m<Bitmap> mVar) {
        return (TypedRequestBuilder<TranscodeType>) super.l0(mVar);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> p0(boolean z) {
        return (TypedRequestBuilder<TranscodeType>) super.p0(z);
    }
}
