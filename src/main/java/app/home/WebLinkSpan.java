/*
 * Opens a legal document when its linked text is tapped. It packs the document's fields into the
 * arguments of a new LegalViewerFragment. That fragment then replaces the content of frame_root
 * through the fragment manager of the TermsAdapter that created the span.
 */
package app.home;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.service.legal.TermsData;
import app.legal.LegalViewerFragment;

import com.hp.wearable.tommy.R;

public class WebLinkSpan extends ClickableSpan {
    public final TermsData.LegalDocument document;
    public final TermsAdapter adapter;

    public WebLinkSpan(final @NonNull TermsAdapter adapter, final @NonNull TermsData.LegalDocument document) {
        this.adapter = adapter;
        this.document = document;
    }

    @Override
    public void onClick(final View widget) {
        Bundle height = new Bundle();
        // The viewer receives document.id under WEB_URL and document.url under WEB_TITLE.
        height.putString("WEB_URL", this.document.id);
        height.putString("WEB_TITLE", this.document.url);

        Fragment fragment = new LegalViewerFragment();
        fragment.setArguments(height);

        // Each tap begins its own transaction on the adapter's fragment manager, since a
        // FragmentTransaction can be committed only once.
        FragmentTransaction fragmentTransaction = adapter.fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_root, fragment);
        // Adding the transaction to the back stack lets Back return to the terms list.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
