/*
 * onCreate binds MainService and holds the screen in the Loading state until the connection
 * switches it to Finished. Each button's SignInClickListener carries an account type and an
 * analytics event, and it calls signIn only when mainService is set. signIn checks the account
 * against the stored one, swaps in the new token, logs the event, and asks the legal docs manager
 * to load the terms with a LegalDocsOpener callback. onDestroy ends the loading state and unbinds.
 */
package com.hp.wearable_template_app.activity.login;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import analytics.AnalyticsEvent;
import app.data.constants.AccessTokenSql;
import app.data.db.AccessTokenStore;
import app.login.AccountActivity;
import app.login.LegalDocsOpener;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.hp.controller.MainService;
import com.hp.models.cloudservicemodel.AccessToken;
import com.hp.wearable.tommy.R;

import signin.SignInService;

/**
 * Sign-in screen with one button per account type. A successful sign-in stores the access token,
 * logs the login event and replaces this screen with the legal documents.
 */
public class LoginWithSocialActivity extends AccountActivity {
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LoginWithSocialActivity.this.mainService = ((MainService.LocalBinder) iBinder).getService();
            // Once connected, the loading state ends and taps start working.
            LoginWithSocialActivity.this.onLoadStateChanged(AccountActivity.LoadState.Finished);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With mainService null, SignInClickListener ignores taps again.
            LoginWithSocialActivity.this.mainService = null;
        }
    };

    /**
     * True only when bindService succeeded, so onDestroy unbinds at most once and never without a
     * bind.
     */
    private boolean serviceBound;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login_with_social);
        findViewById(R.id.btn_login_account).setOnClickListener(new SignInClickListener(SignInService.ACCOUNT, AnalyticsEvent.LOGIN_HPID));
        findViewById(R.id.btn_login_facebook).setOnClickListener(new SignInClickListener(SignInService.FACEBOOK, AnalyticsEvent.LOGIN_FACEBOOK));
        findViewById(R.id.btn_login_google).setOnClickListener(new SignInClickListener(SignInService.GOOGLE, AnalyticsEvent.LOGIN_GOOGLE));
        // The buttons wait for the service, which stores the token.
        onLoadStateChanged(AccountActivity.LoadState.Loading);
        // The bind comes after Loading is set, so a quick connect's Finished is not overwritten.
        this.serviceBound = getApplicationContext().bindService(new Intent(this, MainService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Ends any loading state still showing, for example when the screen closes while terms are
        // loading.
        onLoadStateChanged(AccountActivity.LoadState.Finished);
        if (this.serviceBound) {
            this.serviceBound = false;
            getApplicationContext().unbindService(this.serviceConnection);
        }
        super.onDestroy();
    }

    /**
     * Requires mainService to be non-null. The legal documents open once the terms are loaded.
     */
    public final void signIn(int accountType, AnalyticsEvent event) {
        onLoadStateChanged(AccountActivity.LoadState.Loading);
        // SignInService.signIn returns the token directly, so this method runs synchronously up to
        // loadTerms.
        AccessToken accessToken = SignInService.signIn(accountType);
        // isSameAccount is evaluated while the previous token is still stored, before
        // saveAccessToken deletes it.
        logSetupDecision(isSameAccount(accessToken));
        saveAccessToken(accessToken);
        Bundle bundle = new Bundle();
        // The analytics event is named by the event's category, and the event's own name goes
        // under "description".
        bundle.putString("description", event.getEventName());
        FirebaseAnalytics.getInstance(this).logEvent(event.getCategory().getCategoryName(), bundle);
        this.mainService.getLegalDocsManager().loadTerms(new LegalDocsOpener(this));
    }

    /**
     * Replaces the one stored token; MainService.getAccessToken() reads it back.
     */
    public final void saveAccessToken(AccessToken accessToken) {
        AccessTokenStore accessTokenStore = this.mainService.dataService.databaseHolder.accessTokenDbHelper;
        // The delete runs first, so the new row does not sit beside an older token. Both commands
        // need a connected mainService.
        accessTokenStore.executeCommand(AccessTokenSql.deleteQuery);
        accessTokenStore.executeCommand(AccessTokenSql.insertQuery, accessToken.getAccountId(), accessToken.getAccessToken(),
                accessToken.getSecret(), accessToken.getExpires(), accessToken.getRefresh(), accessToken.getIsAnon());
    }

    /**
     * An inner class, so each listener holds its activity and reads its current mainService at tap
     * time.
     */
    public final class SignInClickListener implements View.OnClickListener {
        public final int accountType;
        public final AnalyticsEvent event;

        public SignInClickListener(int accountType, AnalyticsEvent event) {
            this.accountType = accountType;
            this.event = event;
        }

        @Override
        public void onClick(View view) {
            // Taps before the service has connected are ignored.
            if (LoginWithSocialActivity.this.mainService != null) {
                LoginWithSocialActivity.this.signIn(this.accountType, this.event);
            }
        }
    }
}
