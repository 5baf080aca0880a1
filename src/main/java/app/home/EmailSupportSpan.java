/*
 * Makes a support contact's email address in a text view tappable and opens an email app addressed
 * to that contact. SupportEmailAdapter creates one span per row and lends it its context and the
 * device details it gathered. onClick reads those fields, builds a subject and a multi-line body,
 * and sends them in an ACTION_SENDTO intent. When no app can handle the intent, a centered toast
 * is shown instead.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import app.settings.AppUtils;

import com.hp.models.dtos.SupportContacts;
import com.hp.wearable.tommy.R;

public class EmailSupportSpan extends ClickableSpan {

    /**
     * The contact whose address becomes the single recipient of the email.
     */
    public final SupportContacts.SupportContact contact;
    /**
     * Source of the context and of the device-detail fields; any field left null there drops its
     * line from the body.
     */
    public final SupportEmailAdapter adapter;

    public EmailSupportSpan(SupportEmailAdapter adapter, SupportContacts.SupportContact contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        // The link colour set by super is kept; only the underline is removed.
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        Context context = adapter.context;
        String RECEIVER_EMAIL = contact.getEmail();
        String SUBJECT = adapter.context.getString(R.string.customer_support_email_subject);
        // The body starts from the email_format_base template filled with three fixed lines.
        // Device details are then appended one per line in a fixed order: phone type,
        // manufacturer, model, OS version, watch serial, firmware version, app version.
        StringBuilder EMAIL_BODY = new StringBuilder(
            String.format(
                adapter.context.getString(R.string.email_format_base),
                adapter.context.getString(R.string.customer_support_email_body_first_line),
                adapter.context.getString(R.string.customer_support_email_body_second_line),
                adapter.context.getString(R.string.customer_support_email_body_third_line)
            )
        );
        if (adapter.phoneType != null) {
            EMAIL_BODY.append('\n');
            EMAIL_BODY.append(adapter.context.getString(R.string.customer_support_email_body_phone_type));
            EMAIL_BODY.append(" ").append(adapter.phoneType);
        }
        if (adapter.manufacturer != null) {
            EMAIL_BODY.append('\n');
            EMAIL_BODY.append(adapter.context.getString(R.string.customer_support_email_body_phone_manufacturer));
            // Only the first character is capitalised, so "samsung" becomes "Samsung"; this
            // expects a non-empty manufacturer, since substring(0, 1) on an empty string throws.
            EMAIL_BODY.append(" ").append(adapter.manufacturer.substring(0, 1).toUpperCase())
                .append(adapter.manufacturer.substring(1));
        }
        if (adapter.model != null) {
            EMAIL_BODY.append('\n');
            EMAIL_BODY.append(adapter.context.getString(R.string.customer_support_email_body_phone_model));
            EMAIL_BODY.append(" ").append(adapter.model);
        }
        if (adapter.osVersion != null) {
            EMAIL_BODY.append('\n');
            EMAIL_BODY.append(adapter.context.getString(R.string.customer_support_email_body_os_version));
            EMAIL_BODY.append(" ").append(adapter.osVersion);
        }
        if (adapter.watchSerial != null) {
            EMAIL_BODY.append('\n');
            EMAIL_BODY.append(adapter.context.getString(R.string.customer_support_email_body_watch_serial_number));
            EMAIL_BODY.append(" ").append(adapter.watchSerial);
        }
        if (adapter.fwVersion != null) {
            EMAIL_BODY.append('\n');
            EMAIL_BODY.append(adapter.context.getString(R.string.customer_support_email_body_fw_version));
            EMAIL_BODY.append(" ").append(adapter.fwVersion);
        }
        if (adapter.appVersion != null) {
            EMAIL_BODY.append('\n');
            EMAIL_BODY.append(adapter.context.getString(R.string.customer_support_email_body_app_version));
            EMAIL_BODY.append(" ").append(adapter.appVersion);
        }
        String mailto = "mailto:";
        // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps; the recipient
        // travels in EXTRA_EMAIL as a one-element array rather than in the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailto));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{RECEIVER_EMAIL});
        intent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
        intent.putExtra(Intent.EXTRA_TEXT, EMAIL_BODY.toString());
        Intent openEmailActivity = intent;
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // throws when no matching app is installed.
        if (openEmailActivity.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(openEmailActivity);
        } else {
            AppUtils.showCenteredToast(context,context.getString(R.string.email_not_configured_message));
        }
    }
}
