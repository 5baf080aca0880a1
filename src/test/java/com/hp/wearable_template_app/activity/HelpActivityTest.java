package com.hp.wearable_template_app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import analytics.AnalyticsEvent;
import app.data.DataService;
import app.sync.SettingsSyncTest;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.login.LoginWithSocialActivity;
import com.hp.wearable_template_app.activity.login.LoginWithSocialActivityTest;
import host.Phone;
import host.Watch;

/** From Settings: Help, with its pages in the viewer and the support contacts; then signing out. */
@RunWith(Phone.Runner.class)
public class HelpActivityTest {
    Application app = Phone.app();

    @Test
    public void helpShowsItsPagesAndSupportContactsAndSigningOutShowsSignIn() throws Exception {
        Phone.installSignature();
        Phone.bluetoothOn();
        Watch watch = new Watch(app);
        watch.advertise();
        DataService data = SettingsSyncTest.paired(app, watch);
        Phone.launch();
        Phone.run(5000);
        Ui.tap(app.getString(R.string.home_navbar_settings_titletext));
        Ui.tap(app.getString(R.string.help_navbar_titletext));

        // Each page opens in the viewer: the FAQ and the user guide in the phone's language, the
        // terms of use (32) and the privacy policy (33) at the URLs of the terms JSON. Each is
        // an asset the app ships.
        String[][] pages = {
                {app.getString(R.string.customer_support_help_online_faqs), "file:///android_asset/help/faq_en.html"},
                {app.getString(R.string.help_userguide_titletext), "file:///android_asset/help/user_guide_en.html"},
                {app.getString(R.string.help_termsofuse_titletext), "file:///android_asset/legal/terms_en.html"},
                {app.getString(R.string.help_privacypolicy_titletext), "file:///android_asset/legal/privacy_en.html"}};
        for (String[] page : pages) {
            Ui.tap(page[0]);
            HelpViewerActivity viewer = (HelpViewerActivity) Phone.shown();
            assertEquals(page[0], page[1], shadowOf(viewer.webView).getLastLoadedUrl());
            app.getAssets().open(page[1].substring("file:///android_asset/".length())).close();
            viewer.onBackPressed();
            Phone.run(500);
        }

        // Customer support: the contacts of the support JSON; a tap dials or writes to them with
        // the phone's dialer and mail app.
        Ui.tap(app.getString(R.string.customer_support_help_label));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+1-555-0100")), installed("dialer"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), installed("mail"));
        link("+1-555-0100");
        assertEquals(Intent.ACTION_DIAL, Phone.outside.getAction());
        assertEquals("tel:+1-555-0100", Phone.outside.getDataString());
        Phone.outside = null;
        link("support@example.com");
        assertEquals(Intent.ACTION_SENDTO, Phone.outside.getAction());
        assertArrayEquals(new String[] {"support@example.com"}, Phone.outside.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Phone.back();
        ShadowDialog.getLatestDialog().dismiss();
        Phone.shown().onBackPressed();
        Phone.run(500);

        // Signing out, without removing the watch, leads to sign-in.
        Ui.tap(app.getString(R.string.preferences_sign_out));
        Ui.tap(app.getString(R.string.btn_OK));
        Ui.tap(app.getString(R.string.btn_skip));
        Ui.tap(app.getString(R.string.btn_OK));
        assertEquals(LoginWithSocialActivity.class, Phone.shown().getClass());
        assertFalse(app.getSharedPreferences("legal_docs_preferences", Context.MODE_PRIVATE).getBoolean("legal_docs_accepted", true));
        assertTrue(LoginWithSocialActivityTest.logged("Login Bundle[{description=" + AnalyticsEvent.LOGIN_SIGN_OUT.getEventName() + "}]"));
        assertEquals(Watch.ADDRESS, data.databaseHolder.sharedPreferencesHelper.sharedPreferences.getString("btAddress", null));
    }

    /** An app of the phone, outside this one. */
    static ResolveInfo installed(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = info.activityInfo.packageName = "phone." + name;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
        return info;
    }

    /** Taps the link on the text showing the given words. */
    static void link(String words) throws InterruptedException {
        for (TextView label : Ui.visible(TextView.class)) {
            if (label.getText().toString().contains(words)) {
                Spanned text = (Spanned) label.getText();
                text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(label);
                Phone.run(500);
                return;
            }
        }
        throw new AssertionError(words);
    }
}
