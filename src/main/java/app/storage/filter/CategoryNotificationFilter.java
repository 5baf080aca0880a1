/*
 * Keeps a set of filtered notification categories, stored as EventCategory constant names in
 * shared preferences. removeById adds a category and push removes it, both in memory only until
 * flush writes the set back. At construction the stored set is loaded, written back, and any
 * legacy display names are replaced by the matching constant names.
 */
package app.storage.filter;

import android.content.Context;
import android.content.SharedPreferences;

import app.data.filter.SyncQueue;

import app.model.filter.EventCategory;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CategoryNotificationFilter implements SyncQueue {

    private static final String KEY = "notification_filter_set";

    public SharedPreferences preferences;
    public Set<String> filterSet;

    public CategoryNotificationFilter(Context context) {
        preferences = context.getSharedPreferences("notification_category_filter", Context.MODE_MULTI_PROCESS);
        filterSet = new HashSet<>(preferences.getStringSet(KEY, new HashSet<String>()));

        // Writes the loaded set straight back before migration.
        flush();

        // Migrate legacy display names to the category enum names
        boolean filterset_need_to_clear = false;
        // Each legacy name is swapped for its constant name; for example a stored set of "Call"
        // and "Email" becomes "CALL" and "EMAIL".
        if (filterSet.contains("Call")) {
            filterSet.remove("Call");
            filterSet.add(EventCategory.CALL.name());
            filterset_need_to_clear = true;
        }
        if (filterSet.contains("Calendar")) {
            filterSet.remove("Calendar");
            filterSet.add(EventCategory.CALENDAR.name());
            filterset_need_to_clear = true;
        }
        if (filterSet.contains("Messaging")) {
            filterSet.remove("Messaging");
            filterSet.add(EventCategory.MESSAGING.name());
            filterset_need_to_clear = true;
        }
        if (filterSet.contains("Email")) {
            filterSet.remove("Email");
            filterSet.add(EventCategory.EMAIL.name());
            filterset_need_to_clear = true;
        }
        if (filterSet.contains("Social")) {
            filterSet.remove("Social");
            filterSet.add(EventCategory.SOCIAL.name());
            filterset_need_to_clear = true;
        }
        if (filterSet.contains("Others")) {
            filterSet.remove("Others");
            filterSet.add(EventCategory.OTHERS.name());
            filterset_need_to_clear = true;
        }
        if (filterSet.contains("Favorites")) {
            filterSet.remove("Favorites");
            filterSet.add(EventCategory.FAVORITES.name());
            filterset_need_to_clear = true;
        }
        // Saves again only when at least one legacy name was replaced.
        if (filterset_need_to_clear) {
            flush();
        }
    }

    @Override
    public void removeById(long id) {
        // The long id is cast to int before lookup, so only its low 32 bits select the category.
        EventCategory category = EventCategory.fromCode((int) id);
        filterSet.add(category.name());
    }

    @Override
    public void clear() {
        // Wipes the stored preferences at once, unlike the other edits, which wait for flush.
        preferences.edit().clear().apply();
        filterSet.clear();
    }

    @Override
    public void push(long id) {
        EventCategory category = EventCategory.fromCode((int) id);
        filterSet.remove(category.name());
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
