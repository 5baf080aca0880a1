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

import c.c.a.b.d.f_2;
import c.c.a.b.g.f.h_2;
import c.c.a.b.g.f.q;
import c.c.a.b.i.a_2;
import c.c.a.b.k.g_2;
import c.c.c.h.d_2;
import c.c.c.h.e.k.f0;
import c.c.c.h.e.k.l0;

import app.location.QuotaTracker;
import app.ui.AppBinder;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.hp.controller.MainService;
import com.hp.wearable_template_app.activity.LegalDocumentsActivity;
import com.hp.wearable_template_app.activity.SplashActivity;
import com.hp.wearable_template_app.activity.login.LoginWithEmailActivity;
import com.hp.wearable_template_app.activity.login.LoginWithSocialActivity;

import f.e.b.c_2;

import java.util.Objects;

/**
 * Sets up crash reporting, the analytics session timeout and activity callbacks, then binds
 * MainService for the life of the process.
 */
public class WearableTemplateApplication extends b.p.b_2 {
    public static boolean onLoginScreen;
    /**
     * volatile so a write from the connection callbacks is seen by the activity callbacks.
     */
    public volatile boolean serviceBound;
    /**
     * Shared by all activities. It is not cleared here, so it is started again on every qualifying
     * activity start while set.
     */
    public static Intent launchIntent = null;

    public WearableTemplateApplication() {
        serviceBound = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Context context = this;
        c_2.e(context, "context");

        // enable Crashlytics data collection
        c.c.c.c_2 firebaseApp = c.c.c.c_2.b();
        firebaseApp.a();
        d_2 crashlytics = firebaseApp.d.a(d_2.class);
        Objects.requireNonNull(crashlytics, "FirebaseCrashlytics component is not present.");
        f0 core = crashlytics.a;
        // enabled is always TRUE here, so the null branches below never run.
        Boolean enabled = Boolean.TRUE;
        l0 arbiter = core.c_4;
        // Locking the arbiter keeps the flag, the stored preference and the waiting state changing
        // together.
        synchronized (arbiter) {
            if (enabled != null) {
                arbiter.f = false;
            }
            Boolean collectionEnabled;
            if (enabled != null) {
                collectionEnabled = enabled;
            } else {
                c.c.c.c_2 arbiterApp = arbiter.b;
                arbiterApp.a();
                collectionEnabled = arbiter.a(arbiterApp.a);
            }
            arbiter.g = collectionEnabled;
            SharedPreferences.Editor editor = arbiter.a.edit();
            if (enabled != null) {
                // Stored in preferences so the setting holds on later launches. commit writes it
                // before the block goes on.
                editor.putBoolean("firebase_crashlytics_collection_enabled", true);
            } else {
                editor.remove("firebase_crashlytics_collection_enabled");
            }
            editor.commit();
            synchronized (arbiter.c_4) {
                if (arbiter.b()) {
                    if (!arbiter.e) {
                        arbiter.d.b(null);
                        arbiter.e = true;
                    }
                } else if (arbiter.e) {
                    arbiter.d = new g_2<>();
                    arbiter.e = false;
                }
            }
        }
        c.c.c.c_2.e(context);

        // analytics session timeout of five minutes
        h_2 analytics = FirebaseAnalytics.getInstance(context).a;
        Objects.requireNonNull(analytics);
        q sessionTimeoutTask = new q(analytics, 300000L);
        analytics.c_4.execute(sessionTimeoutTask);

        registerActivityLifecycleCallbacks(new ActivityCallbacks());

        // Runs only once per process; a second run throws instead of installing again.
        if (c.b.a.c_2.k != null) {
            throw new IllegalStateException("install already called");
        }
        Context applicationContext = getApplicationContext();
        PackageManager packageManager = applicationContext.getPackageManager();
        boolean debuggable;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(applicationContext.getPackageName(), 0);
            // True only when the debuggable bit is set in the flags.
            debuggable = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, the build counts as not debuggable and nothing
            // is installed.
            debuggable = false;
        }
        // crash handler is only installed for debuggable builds
        if (debuggable) {
            // The current default handler is read before being replaced so it can be handed to the
            // new one.
            Thread.setDefaultUncaughtExceptionHandler(new c.b.a.g_2(Thread.getDefaultUncaughtExceptionHandler()));
            c.b.a.c_2.k = new c.b.a.c_2(getApplicationContext(), null, null);
        }

        final AppBinder appBinder = new AppBinder(this);
        f_2 availability = a_2.a;
        c.c.a.b.c.a_2.m(this, "Context must not be null");
        c.c.a.b.c.a_2.m(appBinder, "Listener must not be null");
        // Application.onCreate runs on the main thread, so this requirement holds here.
        c.c.a.b.c.a_2.h("Must be called on the UI thread");
        new c.c.a.b.i.b_2(this, appBinder).execute(new Void[0]);

        Intent startServiceIntent = new Intent(this, MainService.class);
        // BIND_AUTO_CREATE creates MainService if it is not running. The binding lasts until
        // unbindService.
        bindService(startServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onTerminate() {
        unbindService(serviceConnection);
        super.onTerminate();
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            MainService.LocalBinder localBinder = (MainService.LocalBinder) iBinder;
            String message = "application service connected: " + componentName;
            // Only this callback sets the flag true. Until then, each created activity binds
            // again.
            serviceBound = true;
            MainService service = localBinder.service;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            String message = "application service DISconnected: " + componentName;
            // Cleared when the connection drops, so the next created activity issues a fresh bind.
            serviceBound = false;
        }
    };

    public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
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
            // Locking the shared tracker keeps increments from different callers from being lost.
            synchronized (tracker) {
                tracker.startedCount += 1L;
            }

            // Recomputed on every start, so it reflects the activity started most recently.
            onLoginScreen = activity.getClass().equals(LoginWithEmailActivity.class) || activity.getClass().equals(LoginWithSocialActivity.class);

            /* relaunch the pending intent unless on splash, login or legal screens */
            if (launchIntent != null && !activity.getClass().equals(SplashActivity.class)
                    && !activity.getClass().equals(LoginWithEmailActivity.class)
                    && !activity.getClass().equals(LoginWithSocialActivity.class)
                    && !activity.getClass().equals(LegalDocumentsActivity.class)) {
                // Skipped on the splash, login and legal screens. The intent runs on the first
                // other activity that starts.
                startActivity(launchIntent);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            /* count stopped activities */
            QuotaTracker tracker = QuotaTracker.getInstance();
            synchronized (tracker) {
                tracker.stoppedCount += 1L;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }
    }
}
