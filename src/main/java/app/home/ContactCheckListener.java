/*
 * A checkbox listener that stores the checked state on the TermsData item at the checkbox's tag
 * index. It then tells every callback of the adapter whether all items are now agreed.
 */
package app.home;

import android.widget.CompoundButton;

import app.service.legal.TermsCallback;
import app.service.legal.TermsData;

public final class ContactCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final TermsAdapter selection;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The tag must be an Integer index into selection.items, because a null tag cannot be
        // unboxed to int.
        int index = (Integer) compoundButton.getTag();
        this.selection.items.get(index).agreed = isChecked;
        boolean allChecked = true;
        for (TermsData termsData : this.selection.items) {
            // This ANDs over every item: an empty list leaves the result true, and a single
            // unagreed item makes it false.
            allChecked &= termsData.agreed;
        }
        for (TermsCallback callback : this.selection.callbacks) {
            callback.onTermsResult(allChecked);
        }
    }

    public ContactCheckListener(TermsAdapter termsAdapter) {
        this.selection = termsAdapter;
    }
}
