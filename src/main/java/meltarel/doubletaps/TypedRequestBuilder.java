/*
 * Lets a Glide load chain such as loadUri(...).into(view) stay typed as the app's own builder from
 * start to finish. GlideRequests.as creates one for each resource type, and asDrawable, asBitmap
 * and loadUri in GlideRequests cast their results back to this class. Each override forwards to
 * RequestBuilder with the same arguments and adds no behaviour of its own.
 */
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

    /**
     * GlideRequests.as calls this with itself as requestManager and the requested resource class
     * as transcodeClass.
     */
    TypedRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        // Adds this listener to any already registered instead of replacing them.
        return (TypedRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        // The given options are merged onto the builder's current ones, and values set in
        // requestOptions win where both set the same setting.
        return (TypedRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> clone() {
        // The copy comes from Object.clone, which keeps the runtime class, so this cast holds
        // whether or not auto-clone is on.
        return (TypedRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public TypedRequestBuilder<TranscodeType> decode(Class<?> cls) {
        return (TypedRequestBuilder<TranscodeType>) super.decode(cls);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (TypedRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (TypedRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> load(Uri uri) {
        // Java picks this overload at compile time only for a static type of Uri; a Uri held in an
        // Object variable goes to load(Object) instead.
        return (TypedRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> load(Object model) {
        return (TypedRequestBuilder<TranscodeType>) super.load(model);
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
    public TypedRequestBuilder<TranscodeType> override(int width, int height) {
        // Sizes are in pixels: override(200, 100) asks for a 200 by 100 result instead of using
        // the target view's measured size.
        return (TypedRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> priority(Priority priority) {
        return (TypedRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> TypedRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        // Y ties the option to its value type, so a value of the wrong type fails to compile.
        return (TypedRequestBuilder<TranscodeType>) super.set(option, value);
    }


    @Override
    public TypedRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.Key signature) {
        return (TypedRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Scales the target size: with 0.5, a 400 by 300 target is loaded at about 200 by 150.
        return (TypedRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (TypedRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        // Only Bitmap transformations are accepted here, even when TranscodeType is Drawable.
        return (TypedRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        // Like every override here, the result is cast back to this class so chaining can go on
        // without casts at the call site.
        return (TypedRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }
}
