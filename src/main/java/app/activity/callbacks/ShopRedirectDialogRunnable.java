/*
 * Shows a message dialog on the home screen with the shop URL title and message strings, and
 * passes null as the last argument.
 */
package app.activity.callbacks;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.HomeActivity;

import app.settings.AppUtils;

public final class ShopRedirectDialogRunnable implements Runnable {
    public final HomeActivity activity;

    public ShopRedirectDialogRunnable(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity activity = this.activity;
        AppUtils.showMessageDialog(activity, activity.getString(R.string.juicy_shop_url_dialog_message),
                activity.getString(R.string.juicy_shop_url_dialog_title), null);
    }
}
