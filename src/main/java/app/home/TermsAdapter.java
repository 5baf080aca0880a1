/*
 * Shows each terms entry as a row with an agreement checkbox and a label in which document names
 * link to their legal pages. The label text comes from the entry's version string. In it, each
 * document's "#" token is replaced, and the replacement is wrapped in a WebLinkSpan. That span
 * opens the document in a LegalViewerFragment through this adapter's fragment manager. Checkbox
 * changes go to a ContactCheckListener built around this adapter.
 */
package app.home;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import app.event.adapter.ItemListAdapter;
import app.service.legal.TermsCallback;
import app.service.legal.TermsData;
import app.util.Logger;

import com.hp.wearable.tommy.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TermsAdapter extends ItemListAdapter<TermsData> {

    public List<TermsCallback> callbacks = new ArrayList<>();
    /**
     * Fragment manager that WebLinkSpan uses to show the legal viewer.
     */
    public FragmentManager fragmentManager;

    public TermsAdapter(@NonNull Context context, @NonNull Collection<TermsData> termsData, @LayoutRes int layout, FragmentManager fragmentManager) {
        super(context, termsData, layout);
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void bindView(int position, View view) {
        TermsViewHolder holder = (TermsViewHolder)view.getTag();
        if (holder == null) {
            holder = new TermsViewHolder();
            holder.checkBox = view.findViewById(R.id.agreeTerms_cbx);
            holder.label = view.findViewById(R.id.terms_lbl);
            view.setTag(holder);
        }

        final TermsData termsData = this.items.get(position);

        // A null entry leaves the row's views unchanged.
        if(termsData != null)
        {
            if (holder.checkBox != null) {
                // Clearing the listener before setChecked keeps the restored agreed state from
                // firing a listener left from a previously bound row.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(termsData.agreed);
                // The row position is stored in the checkbox tag before the new listener is
                // attached.
                holder.checkBox.setTag(position);
                holder.checkBox.setOnCheckedChangeListener(new ContactCheckListener(this));
            }
            if(holder.label != null) {
                String text = termsData.version;
                // Replace each "#<placeholder>" with the document's link text
                for (final TermsData.LegalDocument legalDocument : termsData.documents) {
                    text = text.replace(Logger.builder("#").append(legalDocument.title).toString(), legalDocument.language);
                }
                SpannableString spannable = new SpannableString(text);
                for (final TermsData.LegalDocument legalDocument : termsData.documents) {
                    final WebLinkSpan span = new WebLinkSpan(TermsAdapter.this, legalDocument);
                    // indexOf finds only the first occurrence of each document's text; two
                    // documents with the same text get spans over the same range.
                    int startIndex = text.indexOf(legalDocument.language);
                    spannable.setSpan(span, startIndex, startIndex + legalDocument.language.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // LinkMovementMethod is needed for taps to reach WebLinkSpan.onClick.
                holder.label.setMovementMethod(LinkMovementMethod.getInstance());
                holder.label.setText(spannable);
            }
        }
    }

    public static class TermsViewHolder {
        public TextView label;
        public CheckBox checkBox;
    }
}
