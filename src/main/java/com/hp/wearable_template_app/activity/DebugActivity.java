/*
 * Shows two identifiers. After binding to MainService, it fills one text view with a device node
 * id built from the application context and WatchConfig.defaults. It fills the other with a watch
 * node id built from two system attributes read from the service. Each copy handler puts the text
 * its view currently holds on the clipboard and shows a toast.
 */
package com.hp.wearable_template_app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import app.settings.AppUtils;
import app.model.config.WatchConfig;
import app.request.result.NodeIds;
import app.decommission.DecommissionActivity;

import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;

public class DebugActivity extends DecommissionActivity {

	public MainService service;
	public TextView deviceNodeIdView, watchNodeIdView;
	/**
	 * Records that bindService was called, so onDestroy unbinds once.
	 */
	private boolean bound;

	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder iBinder) {
			MainService.LocalBinder binder = (MainService.LocalBinder) iBinder;
			// The views are filled only here, so they keep their layout text until the service
			// connects.
			service = binder.getService();

			// Read Device ID
			deviceNodeIdView.setText(NodeIds.buildDeviceNodeId(service.getApplicationContext(), WatchConfig.defaults));

			// Read Watch ID
			watchNodeIdView.setText(NodeIds.makeWatchNodeId(service.getSystemAttributeTwo(), service.getSystemAttributeFive(), WatchConfig.defaults));
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug);
		AppUtils.setupToolbar(this, "DEBUG", null, true);

		deviceNodeIdView = (TextView) findViewById(R.id.device_nodeid);
		watchNodeIdView = (TextView) findViewById(R.id.watch_nodeid);

		Intent serviceIntent = new Intent(this, MainService.class);
		getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		bound = true;
	}

	@Override
	public void onDestroy() {
		// Unbinds only if the bind was requested.
		if (bound) {
			getApplicationContext().unbindService(serviceConnection);
			bound = false;
		}
		super.onDestroy();
	}

	public void onCopyDeviceNodeIdClick(View view) {
		// Copy Device ID to clipboard
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Copies whatever the view shows. Before the service connects, that is still the layout's
		// initial text.
		ClipData clip = ClipData.newPlainText("Copied Text", deviceNodeIdView.getText().toString());
		clipboard.setPrimaryClip(clip);

		// Display toast
		AppUtils.showCenteredToast(getApplicationContext(), "Copied to clipboard");
	}

	public void onCopyWatchNodeIdClick(View view) {
		// Copy Watch ID to clipboard
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Copied Text", watchNodeIdView.getText().toString());
		clipboard.setPrimaryClip(clip);

		// Display toast
		AppUtils.showCenteredToast(getApplicationContext(), "Copied to clipboard");
	}
}
