/*
 * Holds a city database helper created from the given context and a synchronized Vector of
 * WorldClockModel entries.
 */
package app.worldclock;

import android.content.Context;

import app.data.CityDatabaseHelper;
import app.data.model.WorldClockModel;

import java.util.Vector;

public class WorldClockHolder {
    public CityDatabaseHelper dataHelper;
    public Vector<WorldClockModel> listeners = new Vector();

    public WorldClockHolder(Context context) {
        dataHelper = new CityDatabaseHelper(context);
    }
}
