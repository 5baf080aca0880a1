/*
 * Lists support phone contacts. Each row shows a country label with a tappable number and a line
 * of service hours. The number is wrapped in a PhoneSupportSpan that opens the dialer, and the
 * country code is turned into a localized name. The hours text is chosen from three string
 * templates by the contact's days and full-time flag, with times parsed from "hh:mm a" strings and
 * reformatted in the device's short time style.
 */
package app.home;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import app.event.adapter.ItemListAdapter;

import com.hp.models.dtos.SupportContacts;
import com.hp.wearable.tommy.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public class SupportPhoneAdapter extends ItemListAdapter<SupportContacts.SupportContact> {

    /**
     * Log tag used when a time string cannot be parsed.
     */
    public static final String TAG = SupportPhoneAdapter.class.getSimpleName();
    public Context context;

    public SupportPhoneAdapter(@NonNull Context context, @NonNull Collection<SupportContacts.SupportContact> contacts, @LayoutRes int resource) {
        super(context, contacts, resource);
        this.context = context;
    }

    @Override
    public void bindView(int position, View view) {
        // The holder kept in the view's tag caches both label lookups for recycled rows.
        PhoneViewHolder holder = (PhoneViewHolder)view.getTag();
        if (holder == null) {
            holder = new PhoneViewHolder();
            holder.numberLabel = view.findViewById(R.id.content_dialog_call_number_lbl);
            holder.hoursLabel = view.findViewById(R.id.content_dialog_call_hours_lbl);
            view.setTag(holder);
        }
        final SupportContacts.SupportContact contact = this.items.get(position);
        String phone_text = String.format(
            this.context.getString(R.string.support_dialog_phone_base),
            translateSupposedCountry(contact.getLocation()),
            contact.getPhone()
        );
        Spannable spannable = new SpannableStringBuilder(phone_text);
        // The span covers the text from the first occurrence of the number to the end.
        int startIndexPhone = spannable.toString().indexOf(contact.getPhone());
        spannable.setSpan(
            new PhoneSupportSpan(this, contact),
            startIndexPhone,
            spannable.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        holder.numberLabel.setText(spannable, TextView.BufferType.SPANNABLE);
        holder.numberLabel.setMovementMethod(LinkMovementMethod.getInstance());
        // This test is false only for a contact that is not full-time and runs from Sunday to
        // Saturday; that case uses titan_default_support_period with hours and zone only.
        // Full-time contacts get default_support_period, and every other day range also shows both
        // day names.
        if (contact.getFullTimeService() || contact.getStartDay() != Calendar.SUNDAY || contact.getEndDay() != Calendar.SATURDAY) {
            if (contact.getFullTimeService()) {
                String text = context.getString(R.string.default_support_period);
                holder.hoursLabel.setText(text);
            } else {
                String text = String.format(
                    context.getString(R.string.support_dialog_hours_base),
                    DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays()[contact.getStartDay()],
                    DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays()[contact.getEndDay()],
                    formatTime(contact.getStartHour()),
                    formatTime(contact.getEndHour()),
                    contact.getZone()
                );
                holder.hoursLabel.setText(text);
            }
        } else {
            String text = context.getString(R.string.titan_default_support_period,
                                            formatTime(contact.getStartHour()),
                                            formatTime(contact.getEndHour()),
                                            contact.getZone()
            );
            holder.hoursLabel.setText(text);
        }
    }

    public static class PhoneViewHolder {
        public TextView numberLabel;
        public TextView hoursLabel;
    }

    private String translateSupposedCountry(String country) {
        String value = country;
        // UK and INDIA map to their localized names, and US maps to the us and canada strings
        // joined by " / ". Any other value is returned unchanged, while the email adapter returns
        // an empty label.
        switch (country.toUpperCase(Locale.ROOT)) {
            case "UK":
                value = context.getString(R.string.uk);
                break;
            case "US":
                value = String.format(
                    "%s / %s",
                    context.getString(R.string.us),
                    context.getString(R.string.canada)
                );
                break;
            case "INDIA":
                value = context.getString(R.string.india);
                break;
        }
        return value;
    }

    public final String formatTime(String time) {
        String formatted = null;
        // Parsing uses the device default locale, so the AM/PM marker in the input must match that
        // locale's symbols; "09:30 PM" parses in an English locale.
        SimpleDateFormat timeDeviceFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        Date date = null;
        try {
            date = timeDeviceFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            // The parsed Date carries only the time of day, and the SHORT style renders it per
            // locale, for example as "9:30 PM" or "21:30".
            formatted = DateFormat
                .getTimeInstance(DateFormat.SHORT)
                .format(date);
        } else {
            // After a parse failure the stack trace is printed, an error is logged, and dashes are
            // shown instead of a time.
            Log.e(TAG, "Error when translating support time");
            formatted = "-----";
        }
        return formatted;
    }
}
