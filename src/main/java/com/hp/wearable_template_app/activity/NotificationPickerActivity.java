/*
 * Configures notifications for one app category, chosen by the KEY_NOTIFICATION_TYPE extra.
 * onCreate uses it to pick the toolbar title and the description. For email, social and messaging
 * it also collects the candidate packages. The service connection builds the list adapter. For the
 * Others category it also gathers candidate packages, removes two calendar packages, sorts the
 * rest by label and appends them. The vibration label shows High or Low from the stored priority
 * of the first package in the list. Back navigation returns to NotificationActivity with the
 * home-navigation flag.
 */
package com.hp.wearable_template_app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ListView;
import android.widget.TextView;

import app.settings.AppUtils;
import app.notification.NotificationSourceManager;
import app.sync.AppListManager;
import app.sync.NotificationCategory;
import app.model.filter.EventCategory;
import app.activity.callbacks.PickerNavListener;
import app.activity.callbacks.VibrationStyleClickListener;
import app.decommission.LocationPermissionActivity;
import app.home.NotificationDetailAdapter;
import app.location.NameComparator;
import app.location.StringPair;

import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NotificationPickerActivity extends LocationPermissionActivity {
    public ListView listView;
    public NotificationCategory notificationCategory;
    public String notificationType;
    public ArrayList<String> appList;

    public NotificationDetailAdapter adapter;
    public MainService mainService;
    public boolean navigateHome;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mainService = ((MainService.LocalBinder) iBinder).getService();
            adapter = new NotificationDetailAdapter(NotificationPickerActivity.this, mainService, appList);
            listView.setAdapter(adapter);
            // For Others appList is still empty from onCreate, so the list is filled here from
            // installed packages.
            if (notificationType.equals(EventCategory.OTHERS.name())) {
                ArrayList<StringPair> arrayList = new ArrayList<>();
                Set<String> smsList = NotificationSourceManager.getInstance().collectCandidates(NotificationPickerActivity.this,
                        NotificationSourceManager.getInstance().getInstalledPackages(NotificationPickerActivity.this));
                ArrayList<String> smsKeyList = new ArrayList<>(smsList);
                smsKeyList.remove("com.google.android.calendar");
                smsKeyList.remove("com.android.calendar");
                // The label is set from the unsorted list, so its first element follows the set's
                // iteration order.
                setVibrationLabel(smsKeyList);
                Iterator<String> appIterator = smsKeyList.iterator();
                while (appIterator.hasNext()) {
                    String app = appIterator.next();
                    String appLabel = NotificationSourceManager.getInstance().getSourceLabel(NotificationPickerActivity.this, app);
                    arrayList.add(new StringPair(appLabel, app));
                }
                // Sorting by label is done only when there are two or more entries.
                if (arrayList.size() >= 2) {
                    ArrayList<StringPair> sortedArray = new ArrayList<>();
                    sortedArray.addAll(arrayList);
                    Collections.sort(sortedArray, NameComparator.instance);
                    arrayList = sortedArray;
                }
                for (StringPair stringPair : arrayList) {
                    String packageName = stringPair.second;
                    // Null or empty package names are skipped, so they get no row.
                    if (packageName != null && !packageName.isEmpty()) {
                        adapter.items.add(packageName);
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                // The other categories already filled appList in onCreate, so only the vibration
                // label is set here.
                setVibrationLabel(appList);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mainService = null;
        }
    };

    private boolean isVibrationHigh(ArrayList<String> list) {
        // Defaults to 3 when the lookup throws, for example on an empty list, so the label then
        // reads High.
        int q = 3;
        try {
            q = AppListManager.getInstance(this).getPriority(list.get(0));
        } catch (Exception ignore) {
        }
        // The test holds only when the priority is above 2: priority 3 gives 1.0 (High), 2 gives
        // 0.5 (Low), 1 gives 0 (Low).
        if (((double) (q - 1)) / 2.0d > 0.5d) {
            return true;
        }
        return false;
    }

    public final void setVibrationLabel(ArrayList<String> list) {
        TextView textView = (TextView) findViewById(R.id.textview_vibration_high);
        if (isVibrationHigh(list)) {
            textView.setText(getString(R.string.notifications_vibrationstyle_high_itemtext));
        } else {
            textView.setText(getString(R.string.notifications_vibrationstyle_low_itemtext));
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, NotificationActivity.class);
        intent.putExtra("NAVIGATION_STRATEGY_HOME", navigateHome);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Subtitle text; it stays empty when the type matches none of the four categories.
        String str = "";
        super.onCreate(bundle);
        setContentView(R.layout.activity_notifications_setup_base);
        navigateHome = getIntent().getBooleanExtra("NAVIGATION_STRATEGY_HOME", false);
        // Starts empty, so Others and any unmatched type reach the connection with an empty list.
        appList = new ArrayList<>();
        // The extra must be present, because equals is called on it right after.
        notificationType = getIntent().getStringExtra("KEY_NOTIFICATION_TYPE");
        String backTitle = "";
        if (notificationType.equals(EventCategory.EMAIL.name())) {
            notificationCategory = NotificationCategory.Email;
            backTitle = getString(R.string.notifications_email_titletext);
            str = getString(R.string.notifications_email_desctext);
            appList = new ArrayList<>(NotificationSourceManager.getInstance().filterEmailPackages(NotificationSourceManager.getInstance().getInstalledPackages(this)));
        } else if (notificationType.equals(EventCategory.SOCIAL.name())) {
            notificationCategory = NotificationCategory.Social;
            backTitle = getString(R.string.notifications_social_titletext);
            str = getString(R.string.notifications_social_desctext);
            appList = new ArrayList<>(NotificationSourceManager.getInstance().filterSocialPackages(NotificationSourceManager.getInstance().getInstalledPackages(this)));
        } else if (notificationType.equals(EventCategory.MESSAGING.name())) {
            notificationCategory = NotificationCategory.Messaging;
            backTitle = getString(R.string.notifications_messaging_titletext);
            str = getString(R.string.notifications_messaging_desctext);
            Set<String> set = NotificationSourceManager.getInstance().getSmsKeys();
            // SMS keys and messenger packages are merged in a set, so a package found by both
            // lookups appears once.
            set.addAll(NotificationSourceManager.getInstance().filterMessengerPackages(NotificationSourceManager.getInstance().getInstalledPackages(this)));
            appList = new ArrayList<>(set);
        } else if (notificationType.equals(EventCategory.OTHERS.name())) {
            notificationCategory = NotificationCategory.Others;
            backTitle = getString(R.string.notifications_other_titletext);
            str = getString(R.string.notifications_other_desctext);
        }
        AppUtils.setupToolbar(this, backTitle, new PickerNavListener(this), true);
        ((TextView) findViewById(R.id.textview_vibration_high)).setOnClickListener(new VibrationStyleClickListener(this));
        listView = (ListView) findViewById(R.id.listview_applications);
        ((TextView) findViewById(R.id.textview_subtitle)).setText(str);
        // The adapter and list contents exist only after the connection.
        getApplicationContext().bindService(new Intent(this, MainService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Unbinds without checking whether the bind succeeded.
        getApplicationContext().unbindService(serviceConnection);
        super.onDestroy();
    }
}
