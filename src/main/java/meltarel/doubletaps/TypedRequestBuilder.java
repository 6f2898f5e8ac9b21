package meltarel.doubletaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Request builder subclass that keeps its own type through chaining. Every override casts super's
 * return value, which with auto-clone enabled is a new copy. The constructor is
 * package-private, so only code in this package, such as GlideRequests.as, can create one. The
 * casts are unchecked; a super method returning a builder of another class would throw
 * ClassCastException at the call site.
 */
public class TypedRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    TypedRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return (TypedRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        return (TypedRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> clone() {
        return (TypedRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public TypedRequestBuilder<TranscodeType> decode(Class<?> cls) {
        return (TypedRequestBuilder<TranscodeType>) super.decode(cls);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy jVar) {
        return (TypedRequestBuilder<TranscodeType>) super.diskCacheStrategy(jVar);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> downsample(DownsampleStrategy lVar) {
        return (TypedRequestBuilder<TranscodeType>) super.downsample(lVar);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> load(Uri bitmap) {
        return (TypedRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> load(Object obj) {
        return (TypedRequestBuilder<TranscodeType>) super.load(obj);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (TypedRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public TypedRequestBuilder<TranscodeType> optionalCenterInside() {
        return (TypedRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public TypedRequestBuilder<TranscodeType> optionalFitCenter() {
        return (TypedRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public TypedRequestBuilder<TranscodeType> override(int i, int i2) {
        return (TypedRequestBuilder<TranscodeType>) super.override(i, i2);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> priority(Priority g) {
        return (TypedRequestBuilder<TranscodeType>) super.priority(g);
    }

    @Override
    public <Y> TypedRequestBuilder<TranscodeType> set(Option<Y> h, Y y) {
        return (TypedRequestBuilder<TranscodeType>) super.set(h, y);
    }


    @Override
    public TypedRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.Key g) {
        return (TypedRequestBuilder<TranscodeType>) super.signature(g);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> sizeMultiplier(float f) {
        return (TypedRequestBuilder<TranscodeType>) super.sizeMultiplier(f);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> skipMemoryCache(boolean z) {
        return (TypedRequestBuilder<TranscodeType>) super.skipMemoryCache(z);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> transform(Transformation<Bitmap> mVar) {
        return (TypedRequestBuilder<TranscodeType>) super.transform(mVar);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> useAnimationPool(boolean z) {
        return (TypedRequestBuilder<TranscodeType>) super.useAnimationPool(z);
    }
}
