/*
 * Toggles a notification category's vibration style when its text view is clicked. The current
 * label decides the new style: high switches to low, and anything else switches to high. The
 * listener schedules the matching value with AppListManager, updates the label and then starts a
 * profile sync.
 */
package app.activity.callbacks;

import android.view.View;
import android.widget.TextView;

import app.sync.AppListManager;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.NotificationPickerActivity;

public final class VibrationStyleClickListener implements View.OnClickListener {
    public final NotificationPickerActivity activity;

    public VibrationStyleClickListener(final NotificationPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        boolean isHigh = true;
        final NotificationPickerActivity notificationPickerActivity = this.activity;
        TextView textView = (TextView) v;
        CharSequence text = textView.getText();
        // A null text, or any text other than the high label, counts as not high, so an unknown
        // label turns into high.
        if (text == null || !text.equals(notificationPickerActivity.getString(R.string.notifications_vibrationstyle_high_itemtext))) {
            isHigh = false;
        }
        if (!isHigh) {
            // The value 3 goes with the high label and 1 with the low label.
            AppListManager.getInstance(notificationPickerActivity).scheduleCallTask(notificationPickerActivity.notificationCategory, 3);
            textView.setText(notificationPickerActivity.getString(R.string.notifications_vibrationstyle_high_itemtext));
        } else {
            AppListManager.getInstance(notificationPickerActivity).scheduleCallTask(notificationPickerActivity.notificationCategory, 1);
            textView.setText(notificationPickerActivity.getString(R.string.notifications_vibrationstyle_low_itemtext));
        }
        // The sync is started after either branch, once the new value is scheduled.
        notificationPickerActivity.mainService.startProfileSync();
    }
}
