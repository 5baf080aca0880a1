package com.hp.wearable_template_app.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.hp.wearable_template_app.activity.MessageDialogActivity;

import java.util.List;

/**
 * BroadcastReceiver that shows the message dialog for command responses
 * while the application is in the foreground
 *
 */
public class CommandResponseActionReceiver extends BroadcastReceiver {

    private static final String TAG = "CommandResponseAction";

    @Override
    public void onReceive(Context context, Intent intent) {
        // check if the application is foreground
        // if yes, launch dialog
        // if no, do nothing
        if (checkAppInForeground(context)) {
            // FLAG_ACTIVITY_NEW_TASK is needed because this starts an activity from a receiver
            // Context, not from an Activity.
            Intent dialogIntent = new Intent();
            dialogIntent.setClass(context, MessageDialogActivity.class);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The action type is passed on unchanged; a missing extra becomes 0.
            dialogIntent.putExtra("ActionType", intent.getIntExtra("ActionType", 0));
            context.startActivity(dialogIntent);
        }
    }

    /**
     * Check if the application is on foreground
     *
     * @param context
     * @return True if the application is on foreground
     */
    private boolean checkAppInForeground(Context context) {
        // Stays false when the process list cannot be read. Only a process named exactly as the
        // package counts, so components running in a separately named process do not make the app
        // count as foreground.
        boolean inForeground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses != null) {
            String packagename = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                // Only IMPORTANCE_FOREGROUND counts; visible or service importance is treated as
                // not in foreground.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (processInfo.processName.equals(packagename)) {
                        inForeground = true;
                        break;
                    }
                }
            }
        } else {
            Log.e(TAG, "CommandResponseActionReceiver, checkAppInForeground(), cannot get app processes");
        }
        return inForeground;
    }
}
