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

        // Hides the loading overlay that the click listener showed before the dialog opens.
        activity.hideLoadingOverlay();

        title = activity.getString(R.string.customer_support_help_label);
        // The view takes the watch serial number, then the MCU and BLE firmware versions (system
        // attributes 1, 3 and 4).
        String serialNumber = activity.mainService.getSystemAttributeOne();
        // The MCU version is passed only for supported regions; elsewhere the view gets null.
        String mcuVersion = AppUtils.isSupportedRegion(
                activity.mainService.getPairedWatchModelId()
        ) ?
                activity.mainService.getSystemAttributeThree() : null;
        String bleVersion = activity.mainService.getSystemAttributeFour();
        dialogView = new SupportDialogView(activity, contacts, serialNumber, mcuVersion,
                bleVersion);
        dialog = new ContentDialog(
            activity,
            title,
            dialogView);
        dialog.dialog.show();
        return kotlin.Unit.INSTANCE;
    }
}
