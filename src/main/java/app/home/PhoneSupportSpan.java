/*
 * Makes a support phone number tappable and opens the dialer with that number, using the context
 * of the SupportPhoneAdapter that created the span; when no dialer resolves, a centered toast is
 * shown.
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

public class PhoneSupportSpan extends ClickableSpan {

    public final SupportContacts.SupportContact contact;
    public final SupportPhoneAdapter adapter;

    public PhoneSupportSpan(SupportPhoneAdapter adapter, SupportContacts.SupportContact contact) {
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
        final Context context = adapter.context;
        final String PHONE = contact.getPhone();
        // ACTION_DIAL fills in the number in the dialer without placing the call, so no call
        // permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + PHONE));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            AppUtils.showCenteredToast(context,context.getString(R.string.phone_not_configured_message));
        }
    }
}
