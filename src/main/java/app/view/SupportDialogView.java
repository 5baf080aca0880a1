/*
 * Support dialog content that inflates its layout and fills a phone list and an email list from
 * the same support contacts. It turns the end of the FAQ sentence into a HelpLinkSpan link. Both
 * constructors go through bindContent; the shorter one passes null for the email subject, body and
 * extra text that are handed to the email adapter.
 */
package app.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.home.SupportEmailAdapter;
import app.home.SupportPhoneAdapter;

import com.hp.models.dtos.SupportContacts;
import com.hp.wearable.tommy.R;

import java.util.Collections;
import java.util.List;

public class SupportDialogView extends RelativeLayout {
    public SupportDialogView(Context context, SupportContacts contacts) {
        super(context);
        this.bindContent(context, null, null, null, contacts);
    }

    public void bindContent(Context context, String emailSubject, String emailBody, String emailExtra, SupportContacts contacts) {
        // Inflation attaches the layout to this view, so the list and text views can only be
        // looked up afterward. Each further call of bindContent inflates another copy.
        RelativeLayout.inflate(context, R.layout.content_dialog_support_info, this);
        // Null contacts (no support contacts asset) leave both lists empty.
        List<SupportContacts.SupportContact> contactList = contacts != null ? contacts.getSupportContacts() : Collections.<SupportContacts.SupportContact>emptyList();
        SupportPhoneAdapter supportPhoneAdapter = new SupportPhoneAdapter(this.getContext(), contactList, R.layout.list_item_support_phone);
        // The lists are found through getRootView, which returns this view itself while it has no
        // parent, as during construction.
        ListView phoneListView = (ListView)this.getRootView().findViewById(R.id.content_dialog_support_phone_ctn);
        phoneListView.setAdapter(supportPhoneAdapter);
        SupportEmailAdapter supportEmailAdapter = new SupportEmailAdapter(this.getContext(), emailSubject, emailBody, emailExtra, contactList, R.layout.list_item_support_email);
        ListView emailListView = (ListView)this.getRootView().findViewById(R.id.content_dialog_support_email_ctn);
        emailListView.setAdapter(supportEmailAdapter);
        // The base string takes two format arguments: the "visit our" text and the FAQ button
        // text.
        SpannableStringBuilder faqText = new SpannableStringBuilder(String.format(context.getString(R.string.support_dialog_faq_base), new Object[]{context.getString(R.string.customer_support_alert_visit_our), context.getString(R.string.customer_support_alert_online_faq_button)}));
        // The link spans from the FAQ button text to the end
        int linkStart = faqText.toString().indexOf(context.getString(R.string.customer_support_alert_online_faq_button));
        // If the button text does not occur in the formatted string, indexOf returns -1 and
        // setSpan throws. The TextView also gets LinkMovementMethod, without which the span would
        // not receive taps.
        faqText.setSpan(new HelpLinkSpan(this, context), linkStart, faqText.length(), 33);
        ((TextView)this.findViewById(R.id.content_dialog_faq_text)).setText(faqText, TextView.BufferType.SPANNABLE);
        ((TextView)this.findViewById(R.id.content_dialog_faq_text)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    public SupportDialogView(Context context, SupportContacts contacts, String emailSubject, String emailBody, String emailExtra) {
        super(context);
        this.bindContent(context, emailSubject, emailBody, emailExtra, contacts);
    }
}
