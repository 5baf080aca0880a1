/*
 * Shows when the step data was last updated: the last-updated string resource, a space, then the
 * given text, for example "<label> 10:30". The text is used as given, so a null prints as "null".
 */
package app.activity.callbacks;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.StepsProgressActivity;

public final class StepsLastUpdatedRunnable implements Runnable {
    public final StepsProgressActivity activity;
    public final String lastUpdated;

    public StepsLastUpdatedRunnable(StepsProgressActivity stepsProgressActivity, String str) {
        this.activity = stepsProgressActivity;
        this.lastUpdated = str;
    }

    @Override
    public final void run() {
        StepsProgressActivity stepsProgressActivity = this.activity;
        String str = this.lastUpdated;
        stepsProgressActivity.lastUpdatedText.setText(String.format("%s %s", stepsProgressActivity.getString(R.string.activity_label_last_updated_text), str));
    }
}
