/*
 * Lists the legal terms that need acceptance again and enables the accept button only while the
 * terms adapter reports completion. `onCreateView` binds MainService, reads an optional
 * destination class from the host intent and wires the decline and accept listeners. When the
 * service connects, MainServiceConnection turns the legal docs manager's terms into TermsData
 * rows, builds a TermsAdapter over them and registers this fragment as its callback, so
 * `onTermsResult` drives the button. `onDestroy` unbinds the service and unregisters from the
 * adapter. AcceptClickListener later starts `parentClass`.
 */
package app.legal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.settings.AppUtils;
import app.location.LocaleHelper;
import app.service.legal.TermsCallback;
import app.service.legal.TermsData;
import app.service.legal.TermsDataStorage;
import app.home.TermsAdapter;

import com.hp.controller.MainService;
import com.hp.models.cloudservicemodel.TermsAndConditionsJSON;
import com.hp.wearable.tommy.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The screen display fragment.
 */
public class LegalAcceptanceFragment extends Fragment implements TermsCallback {

    /**
     * A reference to the accept button, enabled only when all terms are agreed.
     */
    public Button acceptButton;
    /**
     * A reference to the class which the intent should be redirected to, after completing fragment, if needed.
     */
    public Class parentClass;
    /**
     * A reference to the service interface provider.
     */
    public MainService service;
    /**
     * A reference to the service connection.
     */
    public ServiceConnection serviceConnection;
    /**
     * A reference to the terms data container.
     */
    public TermsDataStorage termsData;

    /**
     * A reference to the terms adapter.
     */
    public TermsAdapter adapter;
    /**
     * Filled only from `onServiceConnected`. That callback arrives on the main thread after
     * `onCreateView` returns, so this field is set by then even though the bind happens before it
     * is assigned.
     */
    public ListView termsList;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_legal_acceptance, container, false);

        AppUtils.setupToolbar((AppCompatActivity) getActivity(), getActivity().getString(R.string.signin_legal_titletext), null, false);
        serviceConnection = new MainServiceConnection();
        final Intent intentMainService = new Intent();
        intentMainService.setClass(getActivity(), MainService.class);
        // `BIND_AUTO_CREATE` creates the service if needed. The connection is kept in a field so
        // `onDestroy` can unbind the same object.
        getActivity().bindService(intentMainService, serviceConnection, Context.BIND_AUTO_CREATE);

        final TextView explText = (TextView) rootView.findViewById(R.id.text_explanation);
        explText.setText(R.string.terms_and_conditions_notifications_tickets_subtitle_change);

        final Intent activityIntent = getActivity().getIntent();
        if (activityIntent != null) {
            // A non-null `parent` extra must be a `Class`; any other type fails the cast.
            final Serializable parent = activityIntent.getSerializableExtra("parent");
            if (parent != null) {
                parentClass = (Class) parent;
            }
        }
        // The first-time flag replaces the subtitle set above. When the flag is absent it defaults
        // to false, so the change subtitle stays.
        if (getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("isFirstTimeLegalAgreement", false)) {
            explText.setText(R.string.terms_and_conditions_notifications_tickets_subtitle);
        }

        final Button declineBtn = (Button) rootView.findViewById(R.id.decline_btn);
        acceptButton = (Button) rootView.findViewById(R.id.accept_btn);
        termsList = (ListView) rootView.findViewById(R.id.termsAndConditions_ctn);

        declineBtn.setOnClickListener(new DeclineClickListener(LegalAcceptanceFragment.this));
        acceptButton.setOnClickListener(new AcceptClickListener(this));
        return rootView;
    }

    /**
     * Unbinds the service and detaches this fragment from the adapter.
     */
    @Override
    public void onDestroy() {
        // Unbinding depends on the connection, which is set each time the view is created.
        if (serviceConnection != null) {
            getActivity().unbindService(serviceConnection);
        }
        // `adapter` stays null until the service has connected and the terms manager returned
        // data.
        if (null != adapter && adapter.callbacks.contains(this)) {
            adapter.callbacks.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public void onTermsResult(final boolean completed) {
        // Called by the adapter through its callbacks list, so the button follows whether every
        // term is agreed.
        acceptButton.setEnabled(completed);
        acceptButton.setClickable(completed);
    }

    /**
     * A private connection to create a MainService reference to access application's main service features.
     */
    public class MainServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            // The cast requires a MainService.LocalBinder, that is, a service running in this
            // process.
            final MainService.LocalBinder binder = (MainService.LocalBinder) service;
            LegalAcceptanceFragment.this.service = binder.getService();

            if (null != LegalAcceptanceFragment.this.service) {
                termsData = LegalAcceptanceFragment.this.service.getLegalDocsManager();
                // With no terms manager, no adapter is set and the list stays empty.
                if (null != termsData) {
                    final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                    final Context context = getContext();
                    final TermsAndConditionsJSON termsAndConditions = termsData.termsAndConditions;
                    final ArrayList<TermsData> terms = new ArrayList<>();

                    if (termsAndConditions != null) {
                        final String currentLanguage = LocaleHelper.getInstance().getLanguage();
                        final List<TermsAndConditionsJSON.Term> value = termsAndConditions.getValue();
                        if (value != null) {
                            for (TermsAndConditionsJSON.Term term : value) {
                                // Only terms flagged for update become rows; the others are
                                // skipped.
                                if (term.getUpdate()) {
                                    final TermsAndConditionsJSON.Latest latest = term.getLatest();
                                    if (latest != null) {
                                        TermsAndConditionsJSON.Checkbox selectedCheckbox = null;
                                        List<TermsAndConditionsJSON.Checkbox> checkboxes = latest.getCheckbox();
                                        // A checkbox in the US locale's language is taken only
                                        // while nothing is selected yet, and any checkbox in the
                                        // current language overrides it. For example, with current
                                        // language `fr`, both `[en, fr]` and `[fr, en]` end with
                                        // the `fr` checkbox selected.
                                        for (TermsAndConditionsJSON.Checkbox checkbox : checkboxes) {
                                            if (selectedCheckbox == null &&
                                                    checkbox.getLanguage().equals(Locale.US.getLanguage())) {
                                                selectedCheckbox = checkbox;
                                            } else if (checkbox.getLanguage().equals(currentLanguage)) {
                                                selectedCheckbox = checkbox;
                                            }
                                        }

                                        TermsData td = new TermsData();
                                        // The row starts agreed or not according to the checkbox's
                                        // checked state. The checkbox text goes into `version`.
                                        td.agreed = selectedCheckbox.getChecked();
                                        td.version = selectedCheckbox.getText();

                                        String url;
                                        List<TermsAndConditionsJSON.Title> titles = latest.getTitle();
                                        // One LegalDocument is built per link of the selected
                                        // checkbox.
                                        for (TermsAndConditionsJSON.Link l : selectedCheckbox.getLink()) {
                                            TermsData.LegalDocument legalDocument = new TermsData.LegalDocument();

                                            legalDocument.id = l.getUrl();
                                            legalDocument.language = l.getText();
                                            legalDocument.title = l.getTag();
                                            url = "";
                                            // Every document of one term gets the same `url`: the
                                            // text of the first title in the current language, or
                                            // `""` when no title matches.
                                            for (TermsAndConditionsJSON.Title tit : titles) {
                                                if (tit.getLanguage().equals(currentLanguage)) {
                                                    url = tit.getText();
                                                    break;
                                                }
                                            }
                                            legalDocument.url = url;
                                            // Duplicates are judged by LegalDocument's `equals`,
                                            // and only the first copy is kept.
                                            if (!td.documents.contains(legalDocument)) {
                                                td.documents.add(legalDocument);
                                            }
                                        }
                                        // A row is added even when its checkbox has no links.
                                        terms.add(td);
                                    }
                                }
                            }
                        }
                    }

                    // A new adapter is built on each connection. It receives the host activity's
                    // fragment manager.
                    adapter = new TermsAdapter(context, terms, R.layout.list_item_terms_and_conditions, fragmentManager);

                    // Registering this fragment lets the adapter enable or disable the accept
                    // button through `onTermsResult`.
                    if (!adapter.callbacks.contains(LegalAcceptanceFragment.this)) {
                        adapter.callbacks.add(LegalAcceptanceFragment.this);
                    }

                    // Each connection installs a fresh adapter, so any rows from an earlier
                    // connection are replaced.
                    termsList.setAdapter(adapter);
                }
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            // Only the service reference is cleared; the adapter and its rows stay on screen.
            LegalAcceptanceFragment.this.service = null;
        }
    }
}
