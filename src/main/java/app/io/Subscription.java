/*
 * Holds a public enabled flag, an item list and a position, which defaults to -1 when not given.
 */
package app.io;

import java.util.ArrayList;
import java.util.List;

public class Subscription {
    public boolean enabled;
    public List<String> items;
    public int position;

    public Subscription() {
        enabled = false;
        items = new ArrayList<>();
        position = -1;
    }

    public Subscription(boolean isEnabled) {
        enabled = isEnabled;
        items = new ArrayList<>();
        position = -1;
    }

    /**
     * The given list is kept by reference only when enabled. A disabled subscription always gets a
     * new empty list.
     */
    public Subscription(boolean isEnabled, int itemPosition, List<String> items) {
        enabled = isEnabled;
        this.items = new ArrayList<>();
        position = itemPosition;
        if (isEnabled) {
            this.items = items;
        }
    }
}
