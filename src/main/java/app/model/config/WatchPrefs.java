/*
 * Keeps the user's watch settings in memory and stores them in the private SharedPreferences file
 * PrefCfgStoreSharedPreference. loadPreferences fills each field from its stored key, falling back
 * to WatchConfig.defaults for the settings a watch model defines and to fixed values for the rest,
 * and savePreferences writes the same keys back. equals compares only the user-facing settings,
 * leaving out the sync-state fields, while toString prints all fourteen stored values.
 */
package app.model.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

public class WatchPrefs {
    public Context context;
    public boolean needSyncToWatch;
    public boolean hasUploaded;
    public long lastChangeTime;
    public boolean notificationEnabled;
    public boolean dndEnabled;
    public int dndStartHour;
    public int dndStartMinute;
    public int dndEndHour;
    public int dndEndMinute;
    public int brightness;
    public boolean dateFormatMetric;
    public boolean clockFormat24H;
    public boolean activityTrackingEnabled;
    public long dailyGoalStep;

    static {
        WatchConfig config = WatchConfig.defaults;
        int brightnessMax = config.brightnessMax;
        int brightnessMin = config.brightnessMin;
    }

    /**
     * The context is used to reach SharedPreferences and the system time format, so it must not be
     * null before loading or saving.
     */
    public WatchPrefs(Context context) {
        this.context = context;
    }

    /**
     * Maps a config clock-format code to the 24-hour flag: 0 follows the device's 24-hour setting,
     * 1 gives false, 2 gives true, and any other value, including Integer.MIN_VALUE after a reset,
     * gives false.
     */
    public final boolean resolveClockFormat(int clockFormat) {
        switch (clockFormat) {
            case 0:
                return DateFormat.is24HourFormat(context);
            case 1:
                return false;
            case 2:
                return true;
            default:
                return false;
        }
    }

    /**
     * Fallbacks are read from WatchConfig.defaults at call time, so they reflect whatever that
     * instance holds then; notifications default to enabled and the sync-state fields to false and
     * 0.
     */
    public WatchPrefs loadPreferences() {

        SharedPreferences preference = context.getApplicationContext().getSharedPreferences("PrefCfgStoreSharedPreference", Context.MODE_PRIVATE);

        this.needSyncToWatch = preference.getBoolean("PrefCfgStoreNeedSyncToWatch", false);
        this.hasUploaded = preference.getBoolean("PrefCfgStoreHasUploaded", false);
        this.lastChangeTime = preference.getLong("PrefCfgStoreLastChangeTime", 0L);
        this.notificationEnabled = preference.getBoolean("PrefCfgStoreIsNotificationEnabled", true);
        this.dndEnabled = preference.getBoolean("PrefCfgStoreIsDndEnabled", WatchConfig.defaults.dndEnabled);
        this.dndStartHour = preference.getInt("PrefCfgStoreDndStartHour", WatchConfig.defaults.dndStartHour);
        this.dndStartMinute = preference.getInt("PrefCfgStoreDndStartMinute", WatchConfig.defaults.dndStartMinute);
        this.dndEndHour = preference.getInt("PrefCfgStoreDndEndHour", WatchConfig.defaults.dndEndHour);
        this.dndEndMinute = preference.getInt("PrefCfgStoreDndEndMinute", WatchConfig.defaults.dndEndMinute);
        this.brightness = preference.getInt("PrefCfgStoreBrightnessValue", WatchConfig.defaults.brightnessValue);
        this.dateFormatMetric = preference.getBoolean("PrefCfgStoreIsDateFormatMetric", false);
        this.clockFormat24H = preference.getBoolean("PrefCfgStoreIsClockFormat24H", resolveClockFormat(WatchConfig.defaults.clockFormat));
        this.activityTrackingEnabled = preference.getBoolean("PrefCfgStoreIsActivityTrackingEnabled", WatchConfig.defaults.activityTrackingEnabled);
        // The int goal widens to long, so a reset value of Integer.MIN_VALUE is stored as
        // -2147483648L.
        this.dailyGoalStep = preference.getLong("PrefCfgStoreDailyGoalStep", (long) WatchConfig.defaults.dailyGoalValue);

        return this;
    }

    /**
     * Key names must match those in loadPreferences exactly, or a saved value will not be read
     * back; apply updates the in-memory preferences at once and writes to disk in the background.
     */
    public void savePreferences()
    {
        SharedPreferences preference = context.getApplicationContext().getSharedPreferences("PrefCfgStoreSharedPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("PrefCfgStoreNeedSyncToWatch", this.needSyncToWatch);
        editor.putBoolean("PrefCfgStoreHasUploaded", this.hasUploaded);
        editor.putLong("PrefCfgStoreLastChangeTime", this.lastChangeTime);
        editor.putBoolean("PrefCfgStoreIsNotificationEnabled", this.notificationEnabled);
        editor.putBoolean("PrefCfgStoreIsDndEnabled", this.dndEnabled);
        editor.putInt("PrefCfgStoreDndStartHour", this.dndStartHour);
        editor.putInt("PrefCfgStoreDndStartMinute", this.dndStartMinute);
        editor.putInt("PrefCfgStoreDndEndHour",this.dndEndHour);
        editor.putInt("PrefCfgStoreDndEndMinute", this.dndEndMinute);
        editor.putInt("PrefCfgStoreBrightnessValue", this.brightness);
        editor.putBoolean("PrefCfgStoreIsDateFormatMetric", this.dateFormatMetric);
        editor.putBoolean("PrefCfgStoreIsClockFormat24H", this.clockFormat24H);
        editor.putBoolean("PrefCfgStoreIsActivityTrackingEnabled", this.activityTrackingEnabled);
        editor.putLong("PrefCfgStoreDailyGoalStep", this.dailyGoalStep);
        editor.apply();
    }

    @Override
    public boolean equals(Object obj) {
        boolean z = false;
        // Leaves out needSyncToWatch, hasUploaded, lastChangeTime and context, so two instances
        // that differ only in sync state compare equal.
        if (!(obj == null || WatchPrefs.class != obj.getClass() || this.notificationEnabled != ((WatchPrefs) obj).notificationEnabled || this.dndEnabled != ((WatchPrefs) obj).dndEnabled || this.dndStartHour != ((WatchPrefs) obj).dndStartHour || this.dndStartMinute != ((WatchPrefs) obj).dndStartMinute || this.dndEndHour != ((WatchPrefs) obj).dndEndHour || this.dndEndMinute != ((WatchPrefs) obj).dndEndMinute || this.brightness != ((WatchPrefs) obj).brightness || this.dateFormatMetric != ((WatchPrefs) obj).dateFormatMetric || this.clockFormat24H != ((WatchPrefs) obj).clockFormat24H || this.activityTrackingEnabled != ((WatchPrefs) obj).activityTrackingEnabled || this.dailyGoalStep != ((WatchPrefs) obj).dailyGoalStep)) {
            z = true;
        }
        return z;
    }

    @Override
    public String toString() {
        // The array order must match the placeholders in the format string: DND first, then
        // brightness, date, clock and activity, then notification and the three state fields.
        Object[] objArr = new Object[14];
        objArr[0] = Boolean.valueOf(this.dndEnabled);
        objArr[1] = Integer.valueOf(this.dndStartHour);
        objArr[2] = Integer.valueOf(this.dndStartMinute);
        objArr[3] = Integer.valueOf(this.dndEndHour);
        objArr[4] = Integer.valueOf(this.dndEndMinute);
        objArr[5] = Integer.valueOf(this.brightness);
        objArr[6] = Boolean.valueOf(this.dateFormatMetric);
        objArr[7] = Boolean.valueOf(this.clockFormat24H);
        objArr[8] = Boolean.valueOf(this.activityTrackingEnabled);
        objArr[9] = Long.valueOf(this.dailyGoalStep);
        objArr[10] = Boolean.valueOf(this.notificationEnabled);
        objArr[11] = Boolean.valueOf(this.hasUploaded);
        objArr[12] = Long.valueOf(this.lastChangeTime);
        objArr[13] = Boolean.valueOf(this.needSyncToWatch);
        return String.format("PrefCfg(DND=(%s,%d:%d,%d:%d), Bright=%d, DateMetric=%s, Clock24H=%s, ActGoal=(%s, %d), Notify=%s, State=(%s, %d, %s))", objArr);
    }
}
