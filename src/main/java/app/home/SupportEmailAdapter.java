/*
 * Lists support email contacts, one row per contact, each showing a country label and a tappable
 * address. The constructor gathers phone and watch details once into public fields.
 * EmailSupportSpan reads those fields when a row is tapped to fill the email body, leaving out any
 * field that stayed null.
 */
package app.home;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import app.event.adapter.ItemListAdapter;

import com.hp.models.dtos.SupportContacts;
import com.hp.wearable.tommy.R;

import java.util.Collection;
import java.util.Locale;

public class SupportEmailAdapter extends ItemListAdapter<SupportContacts.SupportContact> {
    public Context context;
    /**
     * Device details read by EmailSupportSpan; when a field stays null, its body line is omitted.
     */
    public String appVersion;
    public String manufacturer;
    public String model;
    public String osVersion;
    public String watchSerial;
    public String fwVersion;
    public String phoneType;

    public SupportEmailAdapter(@NonNull Context context, String serialNumber, String fwSoftwareVersion, String fwHardwareVersion, @NonNull Collection<SupportContacts.SupportContact> contacts, @LayoutRes int resource) {
        super(context, contacts, resource);
        this.context = context;
        phoneType = context.getString(R.string.phone_type_android);
        osVersion = Build.VERSION.RELEASE;
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        // A failed package lookup leaves appVersion null.
        try {
            String versionName = context.getPackageManager().getPackageInfo(
                context.getPackageName(),
                0
            ).versionName;
            int versionCode = context.getPackageManager().getPackageInfo(
                context.getPackageName(),
                0
            ).versionCode;
            appVersion = String.format(Locale.US, "%s.%d", versionName, versionCode);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        watchSerial = serialNumber;
        // With both parts the result is "software-hardware", so "1.4" and "B2" give "1.4-B2". A
        // hardware version alone is used as is, and without a hardware version fwVersion stays
        // null.
        if (fwSoftwareVersion != null && fwHardwareVersion != null) {
            fwVersion = String.format(Locale.US, "%s-%s", fwSoftwareVersion, fwHardwareVersion);
        } else if (fwHardwareVersion != null) {
            fwVersion = String.format(Locale.US, "%s", fwHardwareVersion);
        }
    }

    @Override
    public void bindView(int position, View view) {
        // The holder kept in the view's tag caches the label lookup, so a recycled row skips
        // findViewById.
        EmailViewHolder holder = (EmailViewHolder)view.getTag();
        if (holder == null) {
            holder = new EmailViewHolder();
            holder.label = view.findViewById(R.id.content_dialog_email_lbl);
            view.setTag(holder);
        }
        final SupportContacts.SupportContact contact = this.items.get(position);
        String email_text = String.format(
            this.context.getString(R.string.support_dialog_email_base),
            getCountry(
                context,
                contact.getLocation()
            ),
            contact.getEmail()
        );
        Spannable spannable = new SpannableStringBuilder(email_text);
        // The span runs from the first occurrence of the address to the end of the text, so
        // anything the template puts after the address is clickable too.
        int startIndexEmail = spannable.toString().indexOf(contact.getEmail());
        spannable.setSpan(
            new EmailSupportSpan(this, contact),
            startIndexEmail,
            spannable.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        holder.label.setText(spannable, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the address
        // would not respond.
        holder.label.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static class EmailViewHolder {
        public TextView label;
    }

    private String getCountry(Context context, String countryCode) {
        String value = "";
        // Matching ignores case, and Locale.US keeps "india" mapping to "INDIA" even under a
        // Turkish default locale, which would uppercase to a dotted capital I. Unknown codes give
        // an empty label, and a null code throws.
        switch (countryCode.toUpperCase(Locale.US)) {
            case "UK":
                value = context.getString(R.string.customer_support_alert_email_support_uk);
                break;
            case "US":
                value = context.getString(R.string.customer_support_alert_email_support_us);
                break;
            case "INDIA":
                value = context.getString(R.string.customer_support_alert_email_support_india);
                break;
        }
        return value;
    }
}
