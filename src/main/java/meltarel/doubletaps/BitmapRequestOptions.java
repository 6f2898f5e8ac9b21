/*
 * Narrows the return type of Glide's request option setters so that a chain of calls on the app's
 * options keeps the BitmapRequestOptions type. Each override forwards to the RequestOptions method
 * of the same name with the same arguments and casts the result. GlideRequests.setRequestOptions
 * wraps plain options in this class through apply on a fresh instance. The casts hold when the
 * superclass returns this or a copy made by Object.clone, which keeps the runtime class.
 */
package meltarel.doubletaps;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class BitmapRequestOptions extends RequestOptions implements Cloneable {
     @Override
     public BitmapRequestOptions optionalCenterCrop() {
         return (BitmapRequestOptions)super.optionalCenterCrop();
     }

     @Override
     public BitmapRequestOptions optionalCenterInside() {
         return (BitmapRequestOptions)super.optionalCenterInside();
     }

     @Override
     public BitmapRequestOptions optionalFitCenter() {
         return (BitmapRequestOptions)super.optionalFitCenter();
     }

     @Override
     public BitmapRequestOptions override(int width, int height) {
         return (BitmapRequestOptions)super.override(width, height);
     }

     @Override
     public BitmapRequestOptions priority(Priority priority) {
         return (BitmapRequestOptions)super.priority(priority);
     }

     @Override
     public <Y> BitmapRequestOptions set(Option<Y> option, Y value) {
         // Y ties the option to its value type, so a value of the wrong type fails to compile
         // rather than failing at load time.
         return (BitmapRequestOptions)super.set(option, value);
     }

     @Override
     public BitmapRequestOptions signature(com.bumptech.glide.load.Key signature) {
         return (BitmapRequestOptions)super.signature(signature);
     }

     @Override
     public BitmapRequestOptions sizeMultiplier(float sizeMultiplier) {
         return (BitmapRequestOptions)super.sizeMultiplier(sizeMultiplier);
     }

     @Override
     public BitmapRequestOptions skipMemoryCache(boolean skip) {
         return (BitmapRequestOptions)super.skipMemoryCache(skip);
     }

     @Override
     public BitmapRequestOptions transform(Transformation<Bitmap> transformation) {
         return (BitmapRequestOptions)super.transform(transformation);
     }

     @Override
     public BitmapRequestOptions useAnimationPool(boolean flag) {
         return (BitmapRequestOptions)super.useAnimationPool(flag);
     }

     @Override
     public BitmapRequestOptions apply(BaseRequestOptions<?> options) {
         // Settings made in options are merged onto this instance; GlideRequests uses this on a
         // new BitmapRequestOptions to convert plain RequestOptions into this class.
         return (BitmapRequestOptions)super.apply(options);
     }

     @Override
     public BitmapRequestOptions autoClone() {
         // Once auto-clone is on, a setter called on a locked instance works on a copy, and the
         // cast below applies to that copy.
         return (BitmapRequestOptions)super.autoClone();
     }

     @Override
     public BitmapRequestOptions clone() {
         return (BitmapRequestOptions)super.clone();
     }

     @Override
     public BitmapRequestOptions decode(Class<?> cls) {
         return (BitmapRequestOptions)super.decode(cls);
     }

     @Override
     public BitmapRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
         return (BitmapRequestOptions)super.diskCacheStrategy(strategy);
     }

     @Override
     public BitmapRequestOptions downsample(DownsampleStrategy strategy) {
         return (BitmapRequestOptions)super.downsample(strategy);
     }

     @Override
     public BitmapRequestOptions lock() {
         // lock returns this directly, so no cast is needed here, unlike the other overrides.
         super.lock();
         return this;
     }
 }
