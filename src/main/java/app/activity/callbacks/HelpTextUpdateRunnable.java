/*
 * Writes two strings into the help screen: the stored title goes to the serial number view and the
 * subtitle to the firmware version view. It touches views directly, so it has to run on the UI
 * thread.
 */
package app.activity.callbacks;

import com.hp.wearable_template_app.activity.HelpActivity;

public final class HelpTextUpdateRunnable implements Runnable {
    public final HelpActivity activity;
    public final String title;
    public final String subtitle;

    public HelpTextUpdateRunnable(HelpActivity helpActivity, String str, String str2) {
        this.activity = helpActivity;
        this.title = str;
        this.subtitle = str2;
    }

    @Override
    public final void run() {
        HelpActivity helpActivity = this.activity;
        String str = this.title;
        String str2 = this.subtitle;
        helpActivity.serialNumberView.setText(str);
        helpActivity.firmwareVersionView.setText(str2);
    }
}
