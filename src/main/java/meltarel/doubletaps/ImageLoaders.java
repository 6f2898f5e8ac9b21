package meltarel.doubletaps;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class ImageLoaders {

     /**
      * The cast holds only if Glide.with returns a GlideRequests for this FragmentActivity; otherwise it throws
      * ClassCastException.
      */
     public static GlideRequests requestManagerFor(FragmentActivity activity) {

         return (GlideRequests)Glide.with(activity);
     }
 }
