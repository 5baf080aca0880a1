package app.notification;

import android.content.Context;
import android.content.SharedPreferences;

import app.filter.mode.FilterListMode;
import app.filter.mode.FilterStrictness;
import app.filter.rule.FilterType;
import app.filter.rule.OverrideType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notification filter store shared with the notification listener: for each FilterType a set
 * of entries and a list mode, and for each OverrideType a map of overrides, a strictness and a
 * default value. Every type always has a non-null entry. It is kept in the "notification_settings"
 * prefs under each type's label: a set is stored as a string set, an override map as a JSON
 * object, and the other values under the label with "_mode", "_strictness" or "_default" added.
 */
public class DataManager {
    public SharedPreferences preferences;
    public Map<FilterType, Set<String>> filterSets = new HashMap<>();
    public Map<FilterType, FilterListMode> filterModes = new HashMap<>();
    public Map<OverrideType, Map<String, String>> overrides = new HashMap<>();
    public Map<OverrideType, FilterStrictness> strictness = new HashMap<>();
    public Map<OverrideType, String> defaultValues = new HashMap<>();

    public DataManager(Context context) {
        preferences = context.getSharedPreferences("notification_settings", Context.MODE_MULTI_PROCESS);
        for (FilterType type : FilterType.values()) {
            filterSets.put(type, new HashSet<>(preferences.getStringSet(type.label, new HashSet<String>())));
            filterModes.put(type, FilterListMode.valueOf(
                    preferences.getString(type.label + "_mode", FilterListMode.DISABLED.name())));
        }
        for (OverrideType type : OverrideType.values()) {
            Map<String, String> values = new HashMap<>();
            // A stored map that doesn't parse counts as empty.
            try {
                JSONObject object = new JSONObject(preferences.getString(type.label, "{}"));
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key, object.getString(key));
                }
            } catch (JSONException e) {
                values.clear();
            }
            overrides.put(type, values);
            strictness.put(type, FilterStrictness.valueOf(
                    preferences.getString(type.label + "_strictness", FilterStrictness.DEFAULT.name())));
            defaultValues.put(type, preferences.getString(type.label + "_default", null));
        }
    }

    /**
     * Empties every set and map, turns every list off and every strictness to DEFAULT. Nothing
     * is saved until save() is called.
     */
    public void reset() {
        for (FilterType type : FilterType.values()) {
            filterSets.put(type, new HashSet<String>());
            filterModes.put(type, FilterListMode.DISABLED);
        }
        for (OverrideType type : OverrideType.values()) {
            overrides.put(type, new HashMap<String, String>());
            strictness.put(type, FilterStrictness.DEFAULT);
            defaultValues.put(type, null);
        }
    }

    public void save() {
        SharedPreferences.Editor editor = preferences.edit();
        for (FilterType type : FilterType.values()) {
            editor.putStringSet(type.label, new HashSet<>(filterSets.get(type)));
            editor.putString(type.label + "_mode", filterModes.get(type).name());
        }
        for (OverrideType type : OverrideType.values()) {
            editor.putString(type.label, new JSONObject(overrides.get(type)).toString());
            editor.putString(type.label + "_strictness", strictness.get(type).name());
            editor.putString(type.label + "_default", defaultValues.get(type));
        }
        editor.apply();
    }

    /**
     * Returns the value to use for key: current when the type's strictness is DISABLED, else the
     * override stored for key. Without one, STRICT gives the type's default value (or fallback
     * when it has none) and DEFAULT gives current.
     */
    public String get(OverrideType type, String key, String current, String fallback) {
        FilterStrictness level = strictness.get(type);
        if (level == FilterStrictness.DISABLED) {
            return current;
        }
        Map<String, String> values = overrides.get(type);
        if (values != null && values.containsKey(key)) {
            return values.get(key);
        }
        if (level == FilterStrictness.STRICT) {
            String value = defaultValues.get(type);
            return value != null ? value : fallback;
        }
        return current;
    }
}
