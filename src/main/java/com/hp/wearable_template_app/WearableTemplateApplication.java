/*
 * Sets up app-wide services at process start and keeps the app bound to MainService. onCreate
 * starts Firebase crash and analytics reporting, installs a crash log handler only in debuggable
 * builds, starts the security provider update and binds MainService. The shared serviceConnection
 * sets serviceBound, and ActivityCallbacks binds again whenever an activity is created while that
 * flag is false. The same callbacks count activity starts and stops in QuotaTracker, record
 * whether a login screen is showing, and restart launchIntent on ordinary screens.
 */
package com.hp.wearable_template_app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.multidex.MultiDexApplication;

import app.location.QuotaTracker;
import app.ui.AppBinder;

import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hp.controller.MainService;
import com.hp.wearable_template_app.activity.LegalDocumentsActivity;
import com.hp.wearable_template_app.activity.SplashActivity;
import com.hp.wearable_template_app.activity.login.LoginWithEmailActivity;
import com.hp.wearable_template_app.activity.login.LoginWithSocialActivity;

import crashtool.CrashLogHandler;
import crashtool.CrashTool;

public class WearableTemplateApplication extends MultiDexApplication {
    /**
     * True when the most recently started activity is one of the two login screens; updated in
     * onActivityStarted.
     */
    public static boolean onLoginScreen;
    /**
     * Set only by the serviceConnection callbacks, and read by ActivityCallbacks to decide whether
     * to bind again.
     */
    public volatile boolean serviceBound;
    /**
     * When not null, this is started again each time an activity other than the splash, login or
     * legal screens starts.
     */
    public static Intent launchIntent = null;

    public WearableTemplateApplication() {
        serviceBound = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Context context = this;

        // enable Crashlytics data collection
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseApp.initializeApp(context);

        // analytics session timeout of five minutes
        FirebaseAnalytics.getInstance(context).setSessionTimeoutDuration(300000L);

        registerActivityLifecycleCallbacks(new ActivityCallbacks());

        // The check runs in every build, but the instance is assigned only in debuggable builds
        // below, so a second call throws only there.
        if (CrashTool.instance != null) {
            throw new IllegalStateException("install already called");
        }
        Context applicationContext = getApplicationContext();
        PackageManager packageManager = applicationContext.getPackageManager();
        boolean debuggable;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(applicationContext.getPackageName(), 0);
            // Tests the debuggable bit of the flags. If the package lookup fails, the build is
            // treated as not debuggable and no handler is installed.
            debuggable = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
        } catch (PackageManager.NameNotFoundException e) {
            debuggable = false;
        }
        // crash handler is only installed for debuggable builds
        if (debuggable) {
            // The previous default handler is passed to CrashLogHandler, and the new handler
            // replaces it as the default.
            Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(Thread.getDefaultUncaughtExceptionHandler()));
            CrashTool.instance = new CrashTool(getApplicationContext(), null, null);
        }

        final AppBinder appBinder = new AppBinder(this);
        // Must be called on the UI thread; Application.onCreate runs on the main thread, so this
        // requirement holds here.
        ProviderInstaller.installIfNeededAsync(this, appBinder);

        Intent startServiceIntent = new Intent(this, MainService.class);
        // BIND_AUTO_CREATE creates MainService if it is not running; serviceBound stays false
        // until onServiceConnected arrives.
        bindService(startServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onTerminate() {
        // Releases the bind made through serviceConnection; the platform calls onTerminate only in
        // emulated processes, never on production devices.
        unbindService(serviceConnection);
        super.onTerminate();
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast requires MainService to return its LocalBinder from onBind; any other
            // binder throws ClassCastException here.
            MainService.LocalBinder localBinder = (MainService.LocalBinder) iBinder;
            String message = "application service connected: " + componentName;
            serviceBound = true;
            MainService service = localBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            String message = "application service DISconnected: " + componentName;
            // Clearing the flag lets the next created activity bind again.
            serviceBound = false;
        }
    };

    public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The flag turns true only in onServiceConnected, so an activity created before that
            // callback arrives also issues a bind.
            if (!serviceBound) {
                Intent startServiceIntent = new Intent(WearableTemplateApplication.this, MainService.class);
                bindService(startServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            /* count started activities */
            QuotaTracker tracker = QuotaTracker.getInstance();
            // Increments lock the shared QuotaTracker instance so that updates on it do not
            // interleave; limit grows by one on each start.
            synchronized (tracker) {
                tracker.limit += 1L;
            }

            onLoginScreen = activity.getClass().equals(LoginWithEmailActivity.class) || activity.getClass().equals(LoginWithSocialActivity.class);

            /* relaunch the pending intent unless on splash, login or legal screens */
            if (launchIntent != null && !activity.getClass().equals(SplashActivity.class)
                    && !activity.getClass().equals(LoginWithEmailActivity.class)
                    && !activity.getClass().equals(LoginWithSocialActivity.class)
                    && !activity.getClass().equals(LegalDocumentsActivity.class)) {
                startActivity(launchIntent);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            /* count stopped activities */
            QuotaTracker tracker = QuotaTracker.getInstance();
            synchronized (tracker) {
                // Uses the same locking as onActivityStarted; count grows by one on each stop.
                tracker.count += 1L;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }
    }
}
