/*
 * Shows a full-screen splash screen while it starts and binds the main service, then picks the
 * next screen. The service connection and the two-second timeout each set their own flag and call
 * navigateNext only if the other flag is already set, so navigation waits for whichever finishes
 * last. navigateNext reads the watch's Bluetooth address, legal-document acceptance and a
 * first-install preference. From these it opens login, home, location, connect or reconnect
 * screens, or hands control to terms loading or the notification access controller.
 */
package com.hp.wearable_template_app.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import app.decommission.DecommissionActivity;
import app.activity.callbacks.LegalDocumentsNavigator;
import app.activity.callbacks.StartServiceTask;
import app.legal2.LegalDocsChecker;
import app.model.config.WatchConfig;
import app.notification.access.NotificationAccessController;
import app.permission.NotificationChannels;
import app.settings.AppUtils;
import app.sync.TermsChangeListener;

import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.NotificationListenerMonitorService;
import com.hp.wearable_template_app.activity.login.LoginWithSocialActivity;

public class SplashActivity extends DecommissionActivity {
	public LegalDocsChecker installChecker;
	public NotificationAccessController splashController;
	public MainService mainService;
	public Handler delayHandler;
	public boolean serviceBound;
	public boolean delayElapsed;
	/**
	 * Stores the bound service and shares it with the access controller, which needs it for
	 * tryConnect and connectAndThen.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MainService.LocalBinder binder = (MainService.LocalBinder)service;
			mainService = binder.getService();
			splashController.service = mainService;
			WatchConfig config = WatchConfig.defaults;
			
			// The flag is set before the check so that a timeout firing later still navigates; if
			// the timeout already fired, this callback navigates instead.
			serviceBound = true;
			if (delayElapsed) navigateNext();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mainService = null;
			splashController.service = null;
		}
	};
	public Runnable splashTimeout = new Runnable() {
		public void run() {
			delayElapsed = true;
			if(serviceBound)
				navigateNext();
		}
	};
	/**
	 * Builds a notification on "CHANNEL_WATCH" whose tap reopens this activity; onCreate uses it
	 * for the service's connected and not-connected notifications.
	 */
	public final Notification buildNotification(String content, String detail) {
		Intent notificationIntent = new Intent(this,
				SplashActivity.class);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this, "CHANNEL_WATCH");

		builder.setSmallIcon(R.drawable.ic_stat);
		builder.setContentTitle(content);
		builder.setContentText(detail);

		builder.setContentIntent(PendingIntent.getActivity(this, 0,
				notificationIntent, 0));

		return builder.build();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, which is why this runs
		// ahead of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		
		Intent monitorIntent = new Intent(this, NotificationListenerMonitorService.class);
		startService(monitorIntent);


		// Notification channels exist only from API 26, and notifications built on "CHANNEL_WATCH"
		// rely on it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannels.INSTANCE.createChannel(this, "CHANNEL_UPDATES", NotificationManager.IMPORTANCE_DEFAULT);
			NotificationChannels.INSTANCE.createChannel(this, "CHANNEL_WATCH", NotificationManager.IMPORTANCE_LOW);
			NotificationChannels.INSTANCE.createChannel(this, "CHANNEL_ACTIVITY", NotificationManager.IMPORTANCE_DEFAULT);
			// DFU Channel
			NotificationChannels.INSTANCE.createChannel(this, "dfu", NotificationManager.IMPORTANCE_DEFAULT);
		}

		setContentView(R.layout.activity_splash);

		serviceBound = false;
		delayElapsed = false;
		
		splashController = new NotificationAccessController(this);
		installChecker = new LegalDocsChecker();
		
		Intent intent = new Intent(this,
				MainService.class);

		// The same intent carries the foreground action and three prebuilt notifications as
		// extras; it is used both for the delayed start and for the bind below.
		intent.setAction("com.hp.action.startforeground");
		intent.putExtra("foreground_service_notification_connected", buildNotification(getApplicationContext().getString(R.string.foreground_service_notification_title), getApplicationContext().getString(R.string.foreground_service_notification_connected)));
		intent.putExtra("foreground_service_notification_not_connected", buildNotification(getApplicationContext().getString(R.string.foreground_service_notification_title), getApplicationContext().getString(R.string.foreground_service_notification_not_connected)));

		String title = getApplicationContext().getString(R.string.foreground_service_notification_title);
		String text = getApplicationContext().getString(R.string.foreground_service_notification_bluetooth_off);
		// Unlike the other two, the Bluetooth-off notification opens the system Bluetooth settings
		// instead of this activity.
		Intent intent2 = new Intent("android.settings.BLUETOOTH_SETTINGS");
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "CHANNEL_WATCH");
		builder.setSmallIcon(R.drawable.ic_stat);
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setContentIntent(PendingIntent.getActivity(this, 0, intent2, 0));
		Notification bluetoothOffNotification = builder.build();
		intent.putExtra("foreground_service_notification_bluetooth_off", bluetoothOffNotification);

		Handler h = new Handler();
		// The start request is handed to StartServiceTask after 500 ms, while the bind below runs
		// at once and creates the service through BIND_AUTO_CREATE.
		h.postDelayed(new StartServiceTask(this, intent), 500);



		// Bound on the application context, so the unbind in onDestroy must use the same context.
		getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onDestroy() {
		splashController.disconnect();
		// Cancels a pending timeout so navigateNext cannot run after the activity is gone.
		if (delayHandler != null) delayHandler.removeCallbacks(splashTimeout);
		getApplicationContext().unbindService(serviceConnection);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		splashController.tryConnect();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each onStart posts a fresh two-second timeout on a new handler.
		delayHandler = new Handler();
		delayHandler.postDelayed(splashTimeout, 2000);
	}

	@Override
	public void onBackPressed() {
		// Cancels the timeout before default back handling, so leaving the splash does not trigger
		// a later navigation.
		if (delayHandler != null) delayHandler.removeCallbacks(splashTimeout);
		getOnBackPressedDispatcher().onBackPressed();
	}

	/**
	 * Requires mainService to be set; it is called only after the service connection has stored
	 * it.
	 */
	public final void navigateNext() {
		boolean btInitialised = false;
		String address = mainService.getBtAddress();
		if (address != null && !address.isEmpty()) btInitialised = true;
		Boolean termsAccepted = installChecker.isLegalDocsAccepted(this);
		int firstInstall = getSharedPreferences("first_install_preferences", MODE_PRIVATE).getInt("first_install", -1);
		boolean accepted = installChecker.isLegalDocsAccepted(this);
		// navigate is 0 only on a first install (no stored value, -1) with legal docs not
		// accepted; only the 0 case changes the branch below. Writing 406 means later launches
		// read 406 and get 1.
		int navigate = 1;
		if (firstInstall == -1 && !accepted) {
			navigate = 0;
		} else if (firstInstall != 406) {
			navigate = 2;
		}
		getSharedPreferences("first_install_preferences", MODE_PRIVATE).edit().putInt("first_install", 406).apply();
		
		Intent intent = null;
		if (navigate == 0) {
			intent = new Intent();
			intent.setClass(this, LoginWithSocialActivity.class);
		} else if (btInitialised && mainService.isWatchEnabled() && mainService.isWatchPaired()) {
			intent = new Intent();
			intent.setClass(this, HomeActivity.class);
		} else if (btInitialised && getIntent().getBooleanExtra("checkTerms", true) && mainService.isLegalDocsOutdated()) {
			mainService.getLegalDocsManager().loadTerms(new TermsChangeListener(mainService));
		} else if (!btInitialised && !mainService.isWatchPaired() && !termsAccepted) {
			intent = new Intent();
			intent.setClass(this, LoginWithSocialActivity.class);
		} else if (!AppUtils.isLocationEnabled(getContentResolver())) {
			intent = new Intent();
			intent.setClass(this, LocationPermissionRequestActivity.class);
		}
		else if (!btInitialised) {
			// Without accepted terms, the terms are loaded and LegalDocumentsNavigator takes over,
			// so this returns without starting an activity.
			if (!termsAccepted) {
				mainService.getLegalDocsManager().loadTerms(new LegalDocumentsNavigator(this));
				return;
			}

			intent = new Intent();
			intent.setClass(this, ConnectYourWatchActivity.class);
		} else if (mainService.isForgetWatchNeeded()) {
			intent = new Intent();
			intent.setClass(this, ReconnectWatchActivity.class);
		} else {
			// A known address with the watch not enabled or not paired goes through the access
			// controller, which finishes this activity once connected.
			if (!mainService.isWatchEnabled() || !mainService.isWatchPaired()) {
				splashController.connectAndThen(this::finish);
				return;
			}
			intent = new Intent();
			intent.setClass(this, HomeActivity.class);
		}
		
		// The intent is null only in the outdated-terms branch; the splash then stays until the
		// listener acts.
		if (intent != null) {
			startActivity(intent);
			finish();
		}
	}
}
