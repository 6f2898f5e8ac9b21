package meltarel.doubletaps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the notification control actions. The action strings must match exactly, including case.
 * Null intents, null actions and unknown actions are only logged.
 */
public class ControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Utils.log("broadcast recieved");
            String action = intent.getAction();
            // Resume sets tapEnabled and shows the "on" notification text, passing false to
            // updateNotification.
            if (action != null && action.equals("resume_taking_Screen_Shot")) {
                Utils.log("resume broadcast recieved");
                Utils.tapEnabled = true;
                Utils.updateNotification(false,
                        context.getResources().getString(R.string.notification_on_main),
                        context.getResources().getString(R.string.notification_on_sub)
                );
            } else if (action != null && action.equals("pause_taking_Screen_Shot")) {
                Utils.log("pause broadcast recieved");
                Utils.tapEnabled = false;
                Utils.updateNotification(true,
                        context.getResources().getString(R.string.notification_off_main),
                        context.getResources().getString(R.string.notification_off_sub)
                );
            } else if (action != null && action.equals("stop_taking_Screen_Shot")) {
                Utils.log("stop broadcast recieved");
                Utils.recording = false;
                Utils.killService(context);
            } else if (action != null && action.equals("stop_taking_Screen_Shot_main")) {
                Utils.log("stop main broadcast recieved");
                Utils.recording = false;
                Utils.killService(context);
            } else {
                Utils.log("unknown broadcast recieved");
            }
        } else {
            Utils.log("intent is null in broadcast");
        }
    }
}
