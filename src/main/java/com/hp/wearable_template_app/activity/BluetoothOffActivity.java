/*
 * Screen shown while Bluetooth is off. It explains the state and links the settings title to the
 * system Bluetooth settings. It closes itself once the default adapter reports Bluetooth enabled,
 * checked on resume, on back press and on retry.
 */
package com.hp.wearable_template_app.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import app.decommission.DecommissionActivity;
import app.activity.callbacks.BluetoothOffClickListener;
import app.settings.AppUtils;

import com.hp.wearable.tommy.R;

public class BluetoothOffActivity extends DecommissionActivity {
    /**
     * Opens the system Bluetooth settings and finishes this screen at once, so returning from
     * settings does not come back here.
     */
    private final ClickableSpan clickableSpanOpenSystemBluetoothSettings = new ClickableSpan() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
            finish();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The super call applies the default link style; the color set afterwards replaces its
            // link color.
            ds.setColor(getResources().getColor(R.color.font_secondary_type));
        }
    };

    @Override
    public void onBackPressed() {
        // Back closes the screen only when Bluetooth is on; otherwise the press is ignored.
        finishIfBluetoothEnabled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_off);

        AppUtils.setupToolbar(this, getString(R.string.pairing_navtitle),
                new BluetoothOffClickListener(this), true);

        TextView textviewBluetoothOffDescr = findViewById(R.id.textview_bluetooth_off_descr);

        SpannableString bluetoothOffInfoEnable = new SpannableString(getString(R.string.bluetooth_off_content));
        SpannableString settingsTitle = new SpannableString(getString(R.string.home_navbar_settings_titletext));

        // The settings title links to the system Bluetooth settings.
        settingsTitle.setSpan(clickableSpanOpenSystemBluetoothSettings, 0, settingsTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // TextUtils.concat keeps the spans of its parts, so only the settings title is clickable.
        textviewBluetoothOffDescr.setText(TextUtils.concat(bluetoothOffInfoEnable, " ", settingsTitle));
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        textviewBluetoothOffDescr.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();
        finishIfBluetoothEnabled();
    }

    public void onRetryClicked(View view) {
        finishIfBluetoothEnabled();
    }

    public final void finishIfBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter gets null here, so the screen never finishes by
        // itself.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            finish();
        }
    }
}
