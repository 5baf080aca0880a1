/*
 * Lists device calendars grouped under account headers and lets the user choose which calendars
 * send notifications. Rows whose CalendarInfo has selected set render as a header showing the
 * account name, and other rows render as a checkbox item. An unchecked calendar is stored as a
 * filter with category 1 on MainService. Each toggle also marks the watch preferences as not
 * uploaded and starts a profile sync.
 */
package app.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.event.CalendarInfo;
import app.model.config.WatchPrefs;

import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;

import java.util.List;

public class NotificationCalendarAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    /**
     * View inflater for inflating the view in getView.
     */
    public LayoutInflater inflater;

    /**
     * Flat list mixing header entries (selected true) and calendar entries, in display order.
     */
    public List<CalendarInfo> calendars;

    public Context context;

    public MainService service;

    public NotificationCalendarAdapter(Context context, List<CalendarInfo> calendarInfoList, MainService service) {
        this.service = service;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.calendars = calendarInfoList;
    }

    @Override
    public int getCount() {
        return calendars.size();
    }

    @Override
    public Object getItem(int position) {
        return calendars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; each call inflates the layout that matches the kind of row at
        // this position.
        View view;
        CalendarInfo info = calendars.get(position);

        if(info.selected) {
            view = inflater.inflate(R.layout.list_item_notification_calendar_header, parent, false);
            TextView accountName = view.findViewById(R.id.text_view_head);
            accountName.setText(info.accountName);
            // Only headers after the first position make their divider visible.
            if (position > 0) {
                view.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
            }
            return view;
        }

        view = inflater.inflate(R.layout.list_item_notification_detail, parent, false);
        TextView text = view.findViewById(R.id.textview_name);
        text.setText(info.displayName);
        CheckBox checkBox = view.findViewById(R.id.checkbox_enable);
        checkBox.setTag(info.calendarId);
        // The favorite names for category 1 hold ids of excluded calendars as strings. A calendar
        // is checked when that list is null, empty or lacks its id, so with nothing stored every
        // calendar starts checked.
        List<String> calendarList = service.getFavoriteNames(1);
        if(calendarList == null || calendarList.size() == 0 || !calendarList.contains(String.valueOf(info.calendarId))) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        // The listener is attached after setChecked, so setting the initial state here does not
        // trigger onCheckedChanged.
        checkBox.setOnCheckedChangeListener(this);
        CalendarInfo previousInfo = null;

        if(position > 0) {
            previousInfo = calendars.get(position-1);
        }
        // A calendar row directly below a header hides its own divider.
        if((previousInfo != null) && previousInfo.selected) {
            view.findViewById(R.id.view_divider).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The tag set in getView holds the calendar id and is unboxed back to a long here.
        long calendarId = (long)compoundButton.getTag();
        // Checking removes the calendar's filter and unchecking adds it; either way
        // applyFilterChanges follows for the same category before the listener refresh is
        // scheduled.
        if(b) {
            service.removeFilter(1, calendarId);
            service.applyFilterChanges(1);
        } else {
            service.addFilter(1, calendarId);
            service.applyFilterChanges(1);
        }

        service.scheduleListenerRefresh();
        WatchPrefs preferences = new WatchPrefs(context);
        preferences.loadPreferences();

        // Clearing hasUploaded and stamping lastChangeTime before saving marks the preferences as
        // changed; the profile sync is requested only after they are saved.
        preferences.hasUploaded = false;
        preferences.lastChangeTime = System.currentTimeMillis();
        preferences.savePreferences();

        service.startProfileSync();
    }
}
