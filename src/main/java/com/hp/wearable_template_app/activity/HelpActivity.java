/*
 * Shows the help screen: help pages, support contacts, and the paired watch and app version.
 * onCreate binds MainService; once connected, a HelpTextUpdateRunnable receives two strings built
 * from the service's system attributes and the app's package info. Each help button opens
 * HelpViewerActivity, either with a ready URL or with a document id and
 * KEY_HELP_RETRIEVE_URL_FROM_JSON set. The support button reads a bundled JSON asset into a
 * dialog, and a tap counter opens DebugActivity on debuggable builds.
 */
package com.hp.wearable_template_app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.activity.callbacks.HelpTextUpdateRunnable;
import app.decommission.LocationPermissionActivity;
import app.dialog.ContentDialog;
import app.location.LocaleHelper;
import app.model.config.WatchConfig;
import app.settings.AppUtils;
import app.util.Logger;
import app.view.SupportDialogView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.hp.controller.MainService;
import com.hp.models.dtos.SupportContacts;
import com.hp.wearable.tommy.R;

import java.util.Locale;

/**
 * HelpActivity shows the help pages, the support contacts and the watch and app version details.
 *
 */
public class HelpActivity extends LocationPermissionActivity {

    /**
     * Main service object
     */
    public MainService mainService;

    // Pressing 5 times within 2 seconds jumps to the debug page.
    public int debugTapCount;
    /**
     * Time of the first tap in the current window; the 2000 ms limit is measured from this tap,
     * not from the latest one.
     */
    public long firstTapTime;

    public TextView serialNumberView;
    public TextView firmwareVersionView;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            MainService.LocalBinder b = (MainService.LocalBinder) binder;
            HelpActivity.this.mainService = b.getService();

            // If the binder returns no service, nothing is shown.
            if (mainService != null) {
                String leftSide = mainService.getSystemAttributeOne();
                String rightSide = "";
                String model = "";
                // With a paired watch model set, model is getSystemAttributeThree and
                // getSystemAttributeFour joined by a hyphen, so "A" and "B" give "A-B". Otherwise
                // model is the fourth attribute alone.
                if (AppUtils.isWatchModelSet(mainService.getPairedWatchModelId())) {
                    model = String.format("%s-%s", mainService.getSystemAttributeThree(), mainService.getSystemAttributeFour());
                } else {
                    model = String.format("%s", mainService.getSystemAttributeFour());
                }

                String version = "";
                int versionCode;
                // If the package lookup fails, version keeps its initial value and versionCode
                // falls back to 0.
                try {
                    version = HelpActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    versionCode = HelpActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException unused) {
                    Log.e("HLP010", "mMainService.getPackageInfo.GetFailed.UseDefault");
                    versionCode = 0;
                }

                // Locale.US keeps the code in ASCII digits whatever the device locale; versionName
                // "2.1" with versionCode 15 gives "2.1.15".
                version = String.format(java.util.Locale.US, "%s.%d", version, versionCode);
                // Debuggable builds get " (D)" appended, for example "2.1.15 (D)".
                if ((HelpActivity.this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    version = Logger.builder(version).append(" (D)").toString();
                }

                rightSide = version;

                // The second string reads "model / version", for example "A-B / 2.1.15"; the first
                // attribute is passed separately as leftSide.
                String formattedStringForConnectedWatchDetails = String.format("%s / %s", model, rightSide);
                HelpActivity.this.runOnUiThread(new HelpTextUpdateRunnable(HelpActivity.this,
                        leftSide,
                        formattedStringForConnectedWatchDetails));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mainService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        AppUtils.setupToolbar(this, getString(R.string.help_navbar_titletext), null, true);

        // initialize readouts
        serialNumberView = (TextView) this.findViewById(R.id.textview_serial_number);
        firmwareVersionView = (TextView) this.findViewById(R.id.textview_firmware_version);

        // Bind to the main service
        Intent intent = new Intent(this, MainService.class);
        // Bound through the application context, which is the same context onDestroy uses to
        // unbind.
        this.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Always unbinds, since onCreate always binds. Bind and unbind both use the application
        // context.
        this.getApplicationContext().unbindService(serviceConnection);
        // Cleared here because onServiceDisconnected is not called for an explicit unbind.
        mainService = null;

        super.onDestroy();
    }

    /**
     * Used by the online faq button. Uses the offline faq url if one is configured,
     * otherwise the online faq url for the current locale.
     *
     * @param view Handle of the view
     */
    public void onOnlineFaqClick(View view) {
        // The offline URL wins whenever it is non-null, and only that URL goes through
        // resolveLocalizedPath. The online URL instead has the locale tag inserted by
        // String.format, so onlineFaqsUrl needs a format specifier for it.
        String urlToLoad = app.model.config.WatchConfig.defaults.offlineFaqsUrl;
        if (urlToLoad == null){
            urlToLoad = String.format(app.model.config.WatchConfig.defaults.onlineFaqsUrl, LocaleHelper.getInstance().getLocaleTag());
        } else {
            //perform resolution only on offline faqs
            urlToLoad = LocaleHelper.getInstance().resolveLocalizedPath(urlToLoad);
        }

        Intent intent = new Intent(this, HelpViewerActivity.class);
        intent.putExtra("KEY_HELP_TITLE", getString(R.string.customer_support_help_online_faqs));
        intent.putExtra("KEY_HELP_URL", urlToLoad);
        // This handler and the user guide pass false together with a ready KEY_HELP_URL. The terms
        // and privacy handlers pass true with a KEY_HELP_DOC_ID and no URL.
        intent.putExtra("KEY_HELP_RETRIEVE_URL_FROM_JSON", false);
        this.startActivity(intent);
    }

    public void onUserGuideButtonClick(View view) {
        // The user guide always uses the offline URL resolved for the locale, with no online
        // fallback.
        String urlToLoad = LocaleHelper.getInstance().resolveLocalizedPath(app.model.config.WatchConfig.defaults.offlineUserGuideUrl);

        Intent intent = new Intent(this, HelpViewerActivity.class);
        intent.putExtra("KEY_HELP_TITLE", getString(R.string.help_userguide_titletext));
        intent.putExtra("KEY_HELP_URL", urlToLoad);
        intent.putExtra("KEY_HELP_RETRIEVE_URL_FROM_JSON", false);

        //KPI Footprint
        Bundle bundle = new Bundle();
        bundle.putString("description", "User_Guide");
        // Logged as a "Screen_Access" event with description "User_Guide" before the viewer
        // starts.
        FirebaseAnalytics.getInstance(this).logEvent("Screen_Access", bundle);

        this.startActivity(intent);
    }

    public void onTermOfUseButtonClick(View view) {
        Intent intent = new Intent(this, HelpViewerActivity.class);
        intent.putExtra("KEY_HELP_TITLE", getString(R.string.help_termsofuse_titletext));
        intent.putExtra("KEY_HELP_RETRIEVE_URL_FROM_JSON", true);
        intent.putExtra("KEY_HELP_DOC_ID", "32"); //retrieve terms of use url from json file

        this.startActivity(intent);
    }

    public void onPrivacyPolicyButtonClick(View view) {
        Intent intent = new Intent(this, HelpViewerActivity.class);
        intent.putExtra("KEY_HELP_TITLE", getString(R.string.help_privacypolicy_titletext));
        intent.putExtra("KEY_HELP_RETRIEVE_URL_FROM_JSON", true);
        intent.putExtra("KEY_HELP_DOC_ID", "33"); //retrieve privacy policy url from json file

        this.startActivity(intent);
    }

    public void onCustomerSupportButtonClick(View view) {
        // The overlay is hidden on both branches before either dialog is shown.
        showLoadingOverlay();

        // Use the offline version of the support contact
        WatchConfig config = WatchConfig.defaults;
        AssetManager assets = getAssets();
        // When the asset is missing, the dialog is still shown, but SupportDialogView receives
        // null instead of contacts.
        if (AppUtils.assetExists(assets, config.supportInfoOfflineUrl)) {
            String json = AppUtils.readAssetText(assets, config.supportInfoOfflineUrl);
            // The asset is read and parsed by Gson into SupportContacts on the thread that handles
            // the click.
            SupportContacts contacts = new Gson().fromJson(json, SupportContacts.class);
            hideLoadingOverlay();
            new ContentDialog(this,
                    getString(R.string.customer_support_help_label),
                    new SupportDialogView(this, contacts)).dialog.show();
        } else {
            Log.e("SupportContactService", "Local support contact file doesn't exists");
            hideLoadingOverlay();
            new ContentDialog(this,
                    getString(R.string.customer_support_help_label),
                    new SupportDialogView(this, null)).dialog.show();
        }

    }

    /**
     * Opens the debug page after 5 taps within 2 seconds.
     *
     * @param view Handle of the view
     */
    public void onDebugClick(View view) {
        // Only do if the app is debuggable
        if ((getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // The first tap of a window records its time; firstTapTime is only rewritten when the
            // count returns to 1.
            if (++debugTapCount == 1) {
                firstTapTime = System.currentTimeMillis();
            }

            // Taps at 0, 300, 700, 1100 and 1500 ms reach a count of 5 within 2000 ms, so the
            // debug page opens and the count resets. A tap more than 2000 ms after the first
            // resets the count to 0 without counting itself. A fifth tap at 2100 ms therefore
            // opens nothing, and the next tap starts a new window.
            if (debugTapCount >= 5 && System.currentTimeMillis() - firstTapTime <= 2000) {
                this.startActivity(new Intent(this, DebugActivity.class));
                debugTapCount = 0;
            } else if (System.currentTimeMillis() - firstTapTime > 2000) {
                debugTapCount = 0;
            }
        }
    }
}
