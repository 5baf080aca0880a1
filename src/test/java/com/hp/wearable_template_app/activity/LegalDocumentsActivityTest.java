/*
 * Launches an already paired setup whose stored legal-docs version is "0", and checks that the
 * legal documents screen comes up with one checkbox row per document. Accept stays disabled until
 * every box is ticked. Accepting stores the config's version and date and moves on to
 * notifications. A restart then goes straight back there.
 */
package com.hp.wearable_template_app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.data.DataService;
import app.model.config.WatchConfig;
import com.hp.wearable.tommy.R;
import host.Phone;
import host.Watch;

/** Legal documents of an older version at the start: shown from the terms JSON, then accepted. */
@RunWith(Phone.Runner.class)
public class LegalDocumentsActivityTest {
    Application app = Phone.app();

    @Test
    public void outdatedDocumentsAreAskedForOnceAndAcceptedWhenEveryBoxIsTicked() throws Exception {
        Phone.installSignature();
        Phone.bluetoothOn();
        new Watch(app).advertise();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A watch set up before, the setup left at the notifications, terms of an older version.
        DataService data = new DataService(app);
        data.setBtAddress(Watch.ADDRESS);
        data.setWatchEnabled(true);
        // Both preference files are written before launch, so startup reads this earlier setup and
        // its accepted but older legal version.
        app.getSharedPreferences("first_install_preferences", Context.MODE_PRIVATE).edit().putInt("first_install", 406).apply();
        SharedPreferences legal = app.getSharedPreferences("legal_docs_preferences", Context.MODE_PRIVATE);
        legal.edit().putBoolean("legal_docs_accepted", true).putString("legal_docs_version", "0").apply();
        Phone.launch();
        Phone.run(3000);

        assertEquals(LegalDocumentsActivity.class, Phone.shown().getClass());
        // The screen is also expected to have posted a status-bar notification under id 389.
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(389));
        List<String> rows = new ArrayList<>();
        for (CheckBox box : Ui.visible(CheckBox.class)) {
            // Each row's label is read from the checkbox's parent, so the list follows the order
            // of the boxes on screen.
            rows.add(((android.view.View) box.getParent()).<android.widget.TextView>findViewById(R.id.terms_lbl).getText().toString());
        }
        assertEquals(List.of("I accept the Terms of use.", "I accept the Privacy policy."), rows);
        Button accept = Phone.shown().findViewById(R.id.accept_btn);
        // The disabled check runs before each tick: with two boxes it is checked before the first
        // and before the second, and only after the second is the button expected to be enabled.
        for (CheckBox box : Ui.visible(CheckBox.class)) {
            assertFalse(accept.isEnabled());
            box.performClick();
        }
        assertTrue(accept.isEnabled());
        Ui.tap(app.getString(R.string.btn_accept));
        Phone.run(3000);

        // Acceptance must store the config's version and date, replacing the "0" written before
        // launch.
        assertEquals(WatchConfig.defaults.legalDocsVersion, legal.getString("legal_docs_version", null));
        assertEquals(WatchConfig.defaults.legalDocsDate, legal.getString("legal_docs_date", null));
        assertEquals(NotificationActivity.class, Phone.shown().getClass());
        // The next start goes on with the setup.
        assertEquals(NotificationActivity.class, Ui.restart());
    }
}
