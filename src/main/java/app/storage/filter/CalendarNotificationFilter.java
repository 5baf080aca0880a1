/*
 * Keeps a set of calendar event ids, stored as decimal strings and loaded from shared preferences
 * at construction. removeById and push edit only the in-memory set; flush writes it back.
 */
package app.storage.filter;

import android.content.Context;
import android.content.SharedPreferences;

import app.data.filter.SyncQueue;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CalendarNotificationFilter implements SyncQueue {

    private static final String KEY = "notification_filter_set";

    public SharedPreferences preferences;
    public Set<String> filterSet;

    public CalendarNotificationFilter(Context context) {
        preferences = context.getSharedPreferences("notification_calendar_filter", Context.MODE_MULTI_PROCESS);
        // Copies into a new HashSet so that later edits never change the set instance that
        // preferences returned.
        filterSet = new HashSet<>(preferences.getStringSet(KEY, new HashSet<String>()));
    }

    @Override
    public void removeById(long id) {
        filterSet.add(String.valueOf(id));
    }

    @Override
    public void clear() {
        // Wipes the stored preferences at once, unlike the other edits, which wait for flush.
        preferences.edit().clear().apply();
        filterSet.clear();
    }

    @Override
    public void push(long id) {
        filterSet.remove(String.valueOf(id));
    }

    @Override
    public List<String> snapshot() {
        List<String> list = new LinkedList<>();
        list.addAll(filterSet);
        return list;
    }

    @Override
    public void flush() {
        preferences.edit().putStringSet(KEY, filterSet).apply();
    }
}
