package app.menu;

import java.util.ArrayList;

public enum MenuItem2 {
    BRAND_URL,
    ACTIVITY,
    NOTIFICATIONS,
    WORLD_CLOCK,
    SETTINGS,
    BLANK;

    /**
     * Two public, mutable default menus with the same order; this one leaves out WORLD_CLOCK.
     * BLANK is in neither list.
     */
    public static ArrayList<MenuItem2> defaultItemsNoClock = new ArrayList<MenuItem2>() {
        {
            add(MenuItem2.BRAND_URL);
            add(MenuItem2.ACTIVITY);
            add(MenuItem2.NOTIFICATIONS);
            add(MenuItem2.SETTINGS);
        }
    };
    public static ArrayList<MenuItem2> defaultItems = new ArrayList<MenuItem2>() {
        {
            add(MenuItem2.BRAND_URL);
            add(MenuItem2.ACTIVITY);
            add(MenuItem2.NOTIFICATIONS);
            add(MenuItem2.WORLD_CLOCK);
            add(MenuItem2.SETTINGS);
        }
    };
}
