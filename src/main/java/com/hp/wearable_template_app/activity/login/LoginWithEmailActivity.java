/*
 * Shows the email sign-in page in a WebView and binds to MainService so it can decide the next
 * setup step. When the service connects, the device node id is built from the service's context
 * and the default watch config. If an access token exists, whether it matches the same account is
 * passed to logSetupDecision in the parent class. A result for request code 1983 either continues
 * setup or, when cancelled, deletes the stored token and returns the WebView to its previous page.
 */
package com.hp.wearable_template_app.activity.login;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import app.settings.AppUtils;
import app.sync.BatteryNotificationController;
import app.data.constants.AccessTokenSql;
import app.data.db.AccessTokenStore;
import app.model.config.WatchConfig;
import app.request.result.NodeIds;
import app.login.AccountActivity;

import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;

public class LoginWithEmailActivity extends AccountActivity {
    public WebView webView;
    /**
     * Holds the return of bindService, so onDestroy unbinds only after a bind that succeeded.
     */
    private boolean serviceBound;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LoginWithEmailActivity.this.mainService = ((MainService.LocalBinder) iBinder).getService();
            // The node id is built on every connection, before the token is checked.
            NodeIds.buildDeviceNodeId(LoginWithEmailActivity.this.mainService.getApplicationContext(), WatchConfig.defaults);
            if (LoginWithEmailActivity.this.hasAccessToken()) {
                LoginWithEmailActivity loginWithEmailActivity = LoginWithEmailActivity.this;
                loginWithEmailActivity.logSetupDecision(loginWithEmailActivity.isSameAccount(loginWithEmailActivity.mainService.getAccessToken()));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LoginWithEmailActivity.this.mainService = null;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for any other request code go only to the parent class.
        if (requestCode != 1983) {
            return;
        }
        // -1 is Activity.RESULT_OK, which continues setup as a different account, and 0 is
        // RESULT_CANCELED.
        if (resultCode == -1) {
            logSetupDecision(false);
        } else if (resultCode == 0) {
            // The service must be connected here, because the stored token is deleted through its
            // database holder.
            AccessTokenStore accessTokenStore = this.mainService.dataService.databaseHolder.accessTokenDbHelper;
            accessTokenStore.executeCommand(AccessTokenSql.deleteQuery);
            BatteryNotificationController.getInstance().enabled = true;
            this.webView.goBack();
            this.webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's page history and leaves the screen only when no
        // earlier page remains.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps the login page out of screenshots
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_login_with_email);
        AppUtils.setupToolbar(this, getString(R.string.engineered_by_hp_account), null, true);
        // onDestroy unbinds if the bind request succeeded.
        this.serviceBound = getApplicationContext().bindService(new Intent(this, MainService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
        this.webView = (WebView) findViewById(R.id.webview);
        // A colour of 0 is fully transparent, so the layout behind the WebView shows through.
        this.webView.setBackgroundColor(0);
        getIntent().getBooleanExtra("checkTerms", true);
        onLoadStateChanged(AccountActivity.LoadState.Loading);
    }

    @Override
    public void onDestroy() {
        // Setting Finished clears the Loading state that onCreate set.
        onLoadStateChanged(AccountActivity.LoadState.Finished);
        if (this.serviceBound) {
            this.serviceBound = false;
            getApplicationContext().unbindService(this.serviceConnection);
        }
        super.onDestroy();
    }
}
