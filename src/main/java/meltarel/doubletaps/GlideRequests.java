package meltarel.doubletaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.c_2;
import com.bumptech.glide.k;
import com.bumptech.glide.o.h;
import com.bumptech.glide.o.m;
import com.bumptech.glide.r.f_2;

/**
 * Request manager that makes k, j and i return TypedRequestBuilder, so callers chain without
 * casting.
 */
public class GlideRequests extends k {
     public GlideRequests(c_2 glide, h lifecycle, m requestManagerTreeNode, Context context) {
         super(glide, lifecycle, requestManagerTreeNode, context);
     }
     @Override
     public TypedRequestBuilder<Drawable> k() {
         return (TypedRequestBuilder<Drawable>) super.k();
     }

     /**
      * Takes a Uri for a local file and relies on super.p's result being a TypedRequestBuilder.
      */
     public TypedRequestBuilder<Drawable> loadUri(Uri bitmap) {
         return (TypedRequestBuilder<Drawable>) super.p(bitmap);
     }

     @Override
     protected void u(f_2 options) {
         // Wrap plain options so the app's own options subclass is always used
         if (!(options instanceof BitmapRequestOptions)) {
             options = new BitmapRequestOptions().c(options);
         }

         super.u(options);
     }


     @Override
     public <ResourceType> TypedRequestBuilder<ResourceType> i(Class<ResourceType> resourceClass) {
         // Hand out the app's own builder subclass for every resource type
         return new TypedRequestBuilder<>(b, this, resourceClass, c);
     }

     @Override
     public TypedRequestBuilder<Bitmap> j() {
         return (TypedRequestBuilder<Bitmap>) super.j();
     }
 }
