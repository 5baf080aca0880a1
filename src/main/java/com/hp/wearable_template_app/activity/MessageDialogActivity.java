/*
 * Hosts a dialog or spinner chosen by the "ActionType" int extra, which is read as an index into
 * MainService.ServiceEvent. Depending on that event, onCreate shows an indeterminate progress
 * dialog, a warning or retry dialog, a session-expired or internet-error dialog, or just finishes.
 * The static messageDialog is shared by all instances. ownMessageDialog records the one this
 * instance put there, so onDestroy cancels only its own dialog and clears the shared field only if
 * it still points to it. The service is bound only for the warning and retry dialogs, and
 * serviceBound records whether that bind succeeded.
 */
package com.hp.wearable_template_app.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ProgressBar;

import app.activity.callbacks.MessageDialogCloseListener;
import app.activity.callbacks.MessageDialogDismissListener;
import app.activity.callbacks.MessageDialogShowTask;
import app.activity.callbacks.MessageDialogStopListener;
import app.dialog.DialogWrapper;
import app.dialog.MessageDialog;

import androidx.appcompat.app.AppCompatActivity;

import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.login.LoginWithSocialActivity;

/**
 * The activity chosen by the incoming event decides what is shown. Instances can overlap, which is
 * why dialog ownership is tracked per instance.
 */
public class MessageDialogActivity extends AppCompatActivity {
    /**
     * Decoded once in onCreate. onBackPressed later reads it to send an expired session to the
     * login screen.
     */
    public MainService.ServiceEvent actionType;
    /**
     * Used as both width and height of the warning icon.
     */
    public int dialogIconSize = 40;
    public MainService mainService;
    public ProgressDialog progressDialog;
    private boolean serviceBound;
    /**
     * Set only when this instance created or adopted the shared dialog. onDestroy compares it with
     * the static field before clearing that field.
     */
    private MessageDialog ownMessageDialog;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            MessageDialogActivity.this.mainService = ((MainService.LocalBinder) iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            MessageDialogActivity.this.mainService = null;
        }
    };
    /**
     * Shared across every instance and left to the listener and task classes. Each instance may
     * replace it, so no instance can assume it still holds the dialog it created.
     */
    public static MessageDialog messageDialog = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // An expired session opens the login screen as a new task with the existing stack above it
        // cleared. Any other event just closes this activity.
        if (this.actionType == MainService.ServiceEvent.SESSION_EXPIRE) {
            Intent intent = new Intent(this, LoginWithSocialActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without the extra, the index is 0. The value must be a valid ordinal of ServiceEvent;
        // any larger number throws when the array is indexed.
        this.actionType = MainService.ServiceEvent.values()[getIntent().getIntExtra("ActionType", 0)];
        switch (this.actionType.ordinal()) {
            // Ordinals 0 and 4 show a spinner and leave the activity open. A spinner this instance
            // already shows is dismissed first.
            case 0:
            case 4:
                ProgressDialog progressDialog = this.progressDialog;
                if (progressDialog != null && progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                    this.progressDialog = null;
                }
                // The dialog cannot be cancelled by the user. Its window background is the
                // transparent color 0, and after showing, its content is replaced by a ProgressBar
                // with the app's animated drawable.
                this.progressDialog = new ProgressDialog(this, 1);
                this.progressDialog.setIndeterminate(true);
                this.progressDialog.setCancelable(false);
                this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                this.progressDialog.requestWindowFeature(1);
                this.progressDialog.show();
                ProgressBar progressBar = new ProgressBar(this);
                Resources resources = getResources();
                progressBar.setIndeterminateDrawable(resources.getDrawable(R.drawable.progress_bar_animation, null));
                this.progressDialog.setContentView(progressBar);
                return;
            // Ordinal 3 shows a warning icon and a connection-failed message with a single OK
            // button, whose listener closes the dialog.
            case 3:
                messageDialog = null;
                if (messageDialog == null) {
                    messageDialog = new MessageDialog(this);
                }
                MessageDialog warningDialog = messageDialog;
                this.ownMessageDialog = messageDialog;
                int iconSize = this.dialogIconSize;
                warningDialog.setIcon(R.drawable.ic_warning, iconSize, iconSize);
                messageDialog.setMessage(getString(R.string.home_message_connect_failed_content));
                messageDialog.setButtons(getString(R.string.btn_OK), new MessageDialogCloseListener(this), null, null);
                messageDialog.show();
                Intent intent = new Intent(this, MainService.class);
                // Binding happens after the dialog is shown. onDestroy unbinds whenever the bind
                // succeeded.
                this.serviceBound = getApplicationContext().bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
                return;
            // Ordinals 1 and 5 end any spinner held by this instance and close the activity.
            case 1:
            case 5:
                ProgressDialog runningDialog = this.progressDialog;
                if (runningDialog != null && runningDialog.isShowing()) {
                    this.progressDialog.dismiss();
                    this.progressDialog = null;
                }
                finish();
                return;
            // Ordinal 2 shows an error dialog with two buttons: Cancel is wired to the dismiss
            // listener, and Retry to the stop listener.
            case 2:
                String errorTitle = getResources().getString(R.string.command_response_action_error_type);
                String errorMessage = getResources().getString(R.string.command_response_action_error_message);
                messageDialog = null;
                if (messageDialog == null) {
                    messageDialog = new MessageDialog(this);
                }
                MessageDialog retryDialog = messageDialog;
                this.ownMessageDialog = messageDialog;
                int retryIconSize = this.dialogIconSize;
                retryDialog.setIcon(R.drawable.ic_warning, retryIconSize, retryIconSize);
                messageDialog.setTitle(errorTitle);
                messageDialog.setMessage(errorMessage);
                messageDialog.setButtons(getResources().getString(R.string.btn_cancel), new MessageDialogDismissListener(this), getResources().getString(R.string.btn_retry), new MessageDialogStopListener(this));
                messageDialog.show();
                Intent retryIntent = new Intent(this, MainService.class);
                this.serviceBound = getApplicationContext().bindService(retryIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
                return;
            // onCreate runs on the UI thread, so runOnUiThread runs the show task at once rather
            // than queueing it. The check that follows can therefore see whether the task replaced
            // the shared dialog, and if it did, this instance adopts it as its own.
            case 6:
                MessageDialog sessionPreviousDialog = messageDialog;
                runOnUiThread(new MessageDialogShowTask(this, getString(R.string.access_tokken_session_expired_message_title), getString(R.string.access_tokken_session_expired_message_body), true));
                if (messageDialog != sessionPreviousDialog) {
                    this.ownMessageDialog = messageDialog;
                }
                return;
            case 7:
                MessageDialog internetPreviousDialog = messageDialog;
                runOnUiThread(new MessageDialogShowTask(this, getString(R.string.internet_error_title), getString(R.string.reload_data_message), false));
                if (messageDialog != internetPreviousDialog) {
                    this.ownMessageDialog = messageDialog;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroy() {
        // The binding is released whenever bindService succeeded, whether or not the connection
        // callback has arrived.
        if (this.serviceBound) {
            getApplicationContext().unbindService(this.serviceConnection);
            this.serviceBound = false;
        }
        // Cancels only the dialog this instance showed, and clears the shared field if it still holds it.
        DialogWrapper messageDialog = this.ownMessageDialog;
        if (messageDialog != null) {
            messageDialog.dialog.cancel();
            if (MessageDialogActivity.messageDialog == messageDialog) {
                MessageDialogActivity.messageDialog = null;
            }
            this.ownMessageDialog = null;
        }
        // A spinner from ordinals 0 or 4 is dismissed here, so it does not outlive the activity.
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        super.onDestroy();
    }
}
