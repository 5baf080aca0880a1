/*
 * Lists the device's calendars grouped by account so the user can pick which ones give
 * notifications. Nothing is queried until MainService binds. The connection callback then asks the
 * calendar provider for one row per account, and for each account it queries all of that account's
 * calendars. Each account row is followed by its calendars in one list, which backs the ListView.
 * Without calendar permission the screen finishes without binding. The bind result is remembered
 * so onDestroy unbinds only after a bind that succeeded.
 */
package com.hp.wearable_template_app.activity;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.util.Log;
import android.widget.ListView;

import app.calendar.CalendarReader;
import app.calendar.access2.CalendarAccess;
import app.calendar.access.ResolverCalendarAccess;
import app.settings.AppUtils;
import app.event.CalendarInfo;
import c.d.i.permission.AppPermission;
import app.activity.callbacks.CalendarsToNotificationListener;
import app.decommission.LocationPermissionActivity;
import app.home.NotificationCalendarAdapter;

import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;

import java.util.LinkedList;
import java.util.List;

public class NotificationCalendarsActivity extends LocationPermissionActivity {

    /**
     * Built in the constructor, so it exists before onCreate hands it to bindService.
     */
    public ServiceConnection mainServiceConnection;
    public MainService mainService;
    /**
     * Read from the launching intent in onCreate and sent back unchanged when back navigation
     * returns to NotificationActivity.
     */
    public boolean navigateHome;
    private boolean serviceBound;

    public NotificationCalendarsActivity() {
        mainServiceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                String[] projection = ResolverCalendarAccess.CALENDAR_PROJECTION;
                mainService = ((MainService.LocalBinder) iBinder).getService();
                // Holds the adapter's rows in display order: each grouped account entry, then that
                // account's calendars, then the next account.
                LinkedList mLinkedList = new LinkedList();
                CalendarReader calendarReader = mainService.calendarHelper;
                CalendarAccess calendarAccess = calendarReader.mCalendarAccess;
                List<CalendarInfo> groupedCalendars;
                // With no calendar access the method returns below, so the ListView never receives
                // an adapter and stays empty.
                if (calendarAccess == null) {
                    Log.e("DeviceService", "getGroupedCalendars.mCalendarAccess.null");
                    groupedCalendars = null;
                } else {
                    // The cast assumes the reader's access is a ResolverCalendarAccess; any other
                    // implementation would throw ClassCastException here.
                    ContentResolver contentResolver = ((ResolverCalendarAccess) calendarAccess).resolver;
                    Cursor cursor;
                    if (contentResolver == null) {
                        cursor = null;
                    } else {
                        // The selection closes the WHERE clause early so that one row per account is returned
                        cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, projection,
                                "0=0) group by (account_name", null, "_id ASC");
                        if (cursor != null) {
                            cursor.moveToFirst();
                        }
                    }
                    // A null resolver passes a null cursor to readCalendars; the grouped read
                    // passes TRUE, the per-account read below passes FALSE.
                    groupedCalendars = calendarReader.readCalendars(cursor, Boolean.TRUE);
                }
                if (groupedCalendars == null) {
                    return;
                }
                for (CalendarInfo calendarInfo : groupedCalendars) {
                    mLinkedList.add(calendarInfo);
                    String accountName = calendarInfo.accountName;
                    CalendarReader accountReader = mainService.calendarHelper;
                    CalendarAccess accountAccess = accountReader.mCalendarAccess;
                    List<CalendarInfo> calendarInfoList;
                    if (accountAccess == null) {
                        Log.e("DeviceService", "getCalendarsByAccount.mCalendarAccess.null");
                        calendarInfoList = null;
                    } else {
                        ContentResolver contentResolver = ((ResolverCalendarAccess) accountAccess).resolver;
                        Cursor cursor;
                        if (contentResolver == null) {
                            cursor = null;
                        } else {
                            // String.valueOf maps a null account name to the text "null", so that
                            // query matches only an account literally named "null".
                            cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, projection,
                                    "account_name = ?", new String[]{String.valueOf(accountName)}, "_id ASC");
                            if (cursor != null) {
                                cursor.moveToFirst();
                            }
                        }
                        calendarInfoList = accountReader.readCalendars(cursor, Boolean.FALSE);
                    }
                    mLinkedList.addAll(calendarInfoList);
                }
                // The adapter is built only after every account query has finished, and these
                // queries run in the connection callback.
                NotificationCalendarAdapter notificationCalendarAdapter = new NotificationCalendarAdapter(NotificationCalendarsActivity.this, mLinkedList, mainService);
                ((ListView) findViewById(R.id.list_view_calendars)).setAdapter(notificationCalendarAdapter);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Only the service reference is cleared; the list keeps the adapter and the
                // service instance it was given.
                mainService = null;
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Goes back explicitly to NotificationActivity instead of popping the stack, carrying the
        // home-navigation flag it arrived with.
        Intent intent = new Intent(this, NotificationActivity.class);
        intent.putExtra("NAVIGATION_STRATEGY_HOME", navigateHome);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_notification_calendars);
        navigateHome = getIntent().getBooleanExtra("NAVIGATION_STRATEGY_HOME", false);
        // Without calendar permission the toolbar is not set up, serviceBound stays false, and
        // onDestroy skips unbinding.
        if (AppPermission.areAllGranted(this, AppPermission.CALENDAR)) {
            AppUtils.setupToolbar(this, getString(R.string.notifications_calendar_titletext), new CalendarsToNotificationListener(this), true);
            // Binding through the application context means unbinding must use it too.
            serviceBound = getApplicationContext().bindService(new Intent(this, MainService.class), mainServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Unbinding follows a successful bind, whether or not the service has connected yet.
        if (serviceBound) {
            getApplicationContext().unbindService(mainServiceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
