/*
 * Names the home menu entries and holds two default orders of them, both built once when the enum
 * class loads.
 */
package app.menu;

import java.util.ArrayList;

public enum HomeMenuItem {
    BRAND_URL,
    ACTIVITY,
    NOTIFICATIONS,
    WORLD_CLOCK,
    SETTINGS,
    /**
     * BLANK is in neither default list.
     */
    BLANK;

    /**
     * Same order as defaultItems without WORLD_CLOCK; the two are separate mutable lists, so
     * changing one leaves the other as it was.
     */
    public static ArrayList<HomeMenuItem> defaultItemsNoClock = new ArrayList<HomeMenuItem>() {
        {
            add(HomeMenuItem.BRAND_URL);
            add(HomeMenuItem.ACTIVITY);
            add(HomeMenuItem.NOTIFICATIONS);
            add(HomeMenuItem.SETTINGS);
        }
    };
    public static ArrayList<HomeMenuItem> defaultItems = new ArrayList<HomeMenuItem>() {
        {
            add(HomeMenuItem.BRAND_URL);
            add(HomeMenuItem.ACTIVITY);
            add(HomeMenuItem.NOTIFICATIONS);
            add(HomeMenuItem.WORLD_CLOCK);
            add(HomeMenuItem.SETTINGS);
        }
    };
}
