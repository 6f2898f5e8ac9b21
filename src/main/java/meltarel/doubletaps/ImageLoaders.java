package meltarel.doubletaps;

import androidx.fragment.app.d_2;

import com.bumptech.glide.c_2;

public final class ImageLoaders {

     /**
      * The cast holds only if c_2.u returns a GlideRequests for this d_2; otherwise it throws
      * ClassCastException.
      */
     public static GlideRequests requestManagerFor(d_2 f) {

         return (GlideRequests)c_2.u(f);
     }
 }
