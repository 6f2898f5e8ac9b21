package meltarel.doubletaps;

import android.content.Context;
import android.media.projection.MediaProjection;

public class ProjectionStopCallback extends MediaProjection.Callback {
     public Context context;

     public ProjectionStopCallback(Context context) {
         this.context = context;
     }

     /**
      * The shared projection is cleared first, then the start button is set to off, then DoubleTapHelper
      * releases the projection.
      */
     @Override
     public void onStop() {
         DoubleTapHelper.log("projection stop");
         MyApplication.mediaProjection = null;
         DoubleTapHelper.setStartButtonStatus(context, false);
         DoubleTapHelper.releaseMediaProjection();
     }
 }
