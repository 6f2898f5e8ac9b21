package meltarel.doubletaps;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Options subclass whose overrides only cast super's result, so chained calls keep the
 * BitmapRequestOptions type. Any new override must follow the same pattern, or chaining falls back
 * to the base type.
 */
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
     public BitmapRequestOptions override(int i, int i2) {
         return (BitmapRequestOptions)super.override(i, i2);
     }

     @Override
     public BitmapRequestOptions priority(Priority g) {
         return (BitmapRequestOptions)super.priority(g);
     }

     @Override
     public <Y> BitmapRequestOptions set(Option<Y> h, Y y) {
         return (BitmapRequestOptions)super.set(h, y);
     }

     @Override
     public BitmapRequestOptions signature(com.bumptech.glide.load.Key g) {
         return (BitmapRequestOptions)super.signature(g);
     }

     @Override
     public BitmapRequestOptions sizeMultiplier(float f) {
         return (BitmapRequestOptions)super.sizeMultiplier(f);
     }

     @Override
     public BitmapRequestOptions skipMemoryCache(boolean z) {
         return (BitmapRequestOptions)super.skipMemoryCache(z);
     }

     @Override
     public BitmapRequestOptions transform(Transformation<Bitmap> m) {
         return (BitmapRequestOptions)super.transform(m);
     }

     @Override
     public BitmapRequestOptions useAnimationPool(boolean z) {
         return (BitmapRequestOptions)super.useAnimationPool(z);
     }

     @Override
     public BitmapRequestOptions apply(BaseRequestOptions<?> a) {
         return (BitmapRequestOptions)super.apply(a);
     }

     @Override
     public BitmapRequestOptions autoClone() {
         return (BitmapRequestOptions)super.autoClone();
     }

     /**
      * The cast works because clone goes through super.clone, which keeps the runtime class.
      */
     @Override
     public BitmapRequestOptions clone() {
         return (BitmapRequestOptions)super.clone();
     }

     @Override
     public BitmapRequestOptions decode(Class<?> cls) {
         return (BitmapRequestOptions)super.decode(cls);
     }

     @Override
     public BitmapRequestOptions diskCacheStrategy(DiskCacheStrategy jVar) {
         return (BitmapRequestOptions)super.diskCacheStrategy(jVar);
     }

     @Override
     public BitmapRequestOptions downsample(DownsampleStrategy lVar) {
         return (BitmapRequestOptions)super.downsample(lVar);
     }

     /**
      * Unlike the others, this ignores super's return value and always hands back this instance.
      */
     @Override
     public BitmapRequestOptions lock() {
         super.lock();
         return this;
     }
 }
