package meltarel.doubletaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that makes asDrawable, asBitmap and as return TypedRequestBuilder, so callers chain without
 * casting.
 */
public class GlideRequests extends RequestManager {
     public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
         super(glide, lifecycle, requestManagerTreeNode, context);
     }
     @Override
     public TypedRequestBuilder<Drawable> asDrawable() {
         return (TypedRequestBuilder<Drawable>) super.asDrawable();
     }

     /**
      * Takes a Uri for a local file and relies on super.load's result being a TypedRequestBuilder.
      */
     public TypedRequestBuilder<Drawable> loadUri(Uri uri) {
         return (TypedRequestBuilder<Drawable>) super.load(uri);
     }

     @Override
     protected void setRequestOptions(RequestOptions options) {
         // Wrap plain options so the app's own options subclass is always used
         if (!(options instanceof BitmapRequestOptions)) {
             options = new BitmapRequestOptions().apply(options);
         }

         super.setRequestOptions(options);
     }


     @Override
     public <ResourceType> TypedRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
         // Hand out the app's own builder subclass for every resource type
         return new TypedRequestBuilder<>(glide, this, resourceClass, context);
     }

     @Override
     public TypedRequestBuilder<Bitmap> asBitmap() {
         return (TypedRequestBuilder<Bitmap>) super.asBitmap();
     }
 }
