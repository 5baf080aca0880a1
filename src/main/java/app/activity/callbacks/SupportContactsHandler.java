package app.activity.callbacks;

import com.hp.models.dtos.SupportContacts;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.HomeActivity;
import app.dialog.ContentDialog;
import app.settings.AppUtils;
import app.view.SupportDialogView;

/**
 * Builds and shows the customer support dialog from loaded contacts.
 */
public final class SupportContactsHandler {
    public final HomeActivity activity;

    public SupportContactsHandler(HomeActivity activity) {
        this.activity = activity;
    }

    public final Object showSupportContacts(Object result) {
        // The result must be a SupportContacts; any other type throws ClassCastException.
        SupportContacts contacts = (SupportContacts) result;
        ContentDialog dialog;
        HomeActivity activity;
        String title;
        SupportDialogView dialogView;
        activity = this.activity;

        // Closes any open dialog before the support dialog is shown.
        activity.dismissDialog();

        title = activity.getString(R.string.customer_support_help_label);
        String sessionId = activity.mainService.getSessionId();
        // The watch serial is passed only for supported regions; elsewhere the view gets null.
        String watchSerial = AppUtils.isSupportedRegion(
                activity.mainService.getRegionCode()
        ) ?
                activity.mainService.getWatchSerial() : null;
        String accountId = activity.mainService.getAccountId();
        dialogView = new SupportDialogView(activity, contacts, sessionId, watchSerial,
                accountId);
        dialog = new ContentDialog(
            activity,
            title,
            dialogView);
        dialog.dialog.show();
        return f.c_2.a;
    }
}
