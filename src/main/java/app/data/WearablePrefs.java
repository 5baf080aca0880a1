/*
 * Opens the app-private "wearables" preferences file once and exposes it for direct reads and
 * writes.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

public class WearablePrefs {
    public SharedPreferences sharedPreferences;

    public WearablePrefs(Context context) {
        sharedPreferences = context.getSharedPreferences("wearables", Context.MODE_PRIVATE);
    }

}
