/*
 * Handles four broadcast actions that turn tap capture on or off or stop the capture service. Each
 * one writes the shared flags in DoubleTapHelper, then either updates its notification or ends the
 * service. Resume and pause differ only in the value set on tapEnabled, the boolean passed to
 * updateNotification and the on or off string resources.
 */
package meltarel.doubletaps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            DoubleTapHelper.log("broadcast recieved");
            String action = intent.getAction();
            // Action names are compared exactly and case matters, so any other spelling or casing
            // falls through to the unknown branch.
            if (action != null && action.equals("resume_taking_Screen_Shot")) {
                DoubleTapHelper.log("resume broadcast recieved");
                DoubleTapHelper.tapEnabled = true;
                DoubleTapHelper.updateNotification(false,
                        context.getResources().getString(R.string.notification_on_main),
                        context.getResources().getString(R.string.notification_on_sub)
                );
            } else if (action != null && action.equals("pause_taking_Screen_Shot")) {
                DoubleTapHelper.log("pause broadcast recieved");
                DoubleTapHelper.tapEnabled = false;
                DoubleTapHelper.updateNotification(true,
                        context.getResources().getString(R.string.notification_off_main),
                        context.getResources().getString(R.string.notification_off_sub)
                );
            } else if (action != null && action.equals("stop_taking_Screen_Shot")) {
                DoubleTapHelper.log("stop broadcast recieved");
                DoubleTapHelper.recording = false;
                DoubleTapHelper.killService(context);
            } else if (action != null && action.equals("stop_taking_Screen_Shot_main")) {
                DoubleTapHelper.log("stop main broadcast recieved");
                DoubleTapHelper.recording = false;
                DoubleTapHelper.killService(context);
            } else {
                DoubleTapHelper.log("unknown broadcast recieved");
            }
        } else {
            DoubleTapHelper.log("intent is null in broadcast");
        }
    }
}
