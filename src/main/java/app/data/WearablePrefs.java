package app.data;

import android.content.Context;
import android.content.SharedPreferences;

public class WearablePrefs {
    public SharedPreferences preferences;

    public WearablePrefs(Context context) {
        preferences = context.getSharedPreferences("wearables", Context.MODE_PRIVATE);
    }

}
