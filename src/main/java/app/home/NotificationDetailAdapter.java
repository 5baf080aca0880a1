/*
 * Shows one checkbox row per notification source package and lets the user turn each source on or
 * off. Each row's label comes from NotificationSourceManager. Its checked state is derived from
 * the package filter mode and filter set held in AppListManager's listener store. A toggle hands
 * the package and its new state to a PackageToggleRunnable on the manager's executor, marks the
 * watch preferences as changed and starts a profile sync.
 */
package app.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.notification.NotificationSourceManager;
import app.filter.mode.FilterListMode;
import app.filter.rule.FilterType;
import app.model.config.WatchPrefs;
import app.sync.AppListManager;
import app.sync.PackageToggleRunnable;

import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationDetailAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
    public Context context;

    /**
     * View inflater for inflating views
     */
    public LayoutInflater inflater;

    /**
     * List of items in the adapter
     */
    public List<String> items;

    public MainService service;

    /**
     * The package names are copied into a new list, so a null list yields an empty adapter and
     * later changes to the caller's list are not seen here.
     */
    public NotificationDetailAdapter(Context context, MainService service, List<String> itemList) {
        this.context = context;
        this.service = service;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<String>();
        if (itemList != null) {
            this.items.addAll(itemList);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every property set below is reset on each call, not only after a
        // fresh inflation.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_notification_detail, parent, false);
        }

        view.setEnabled(true);
        String packageName = items.get(position);
        String displayName = NotificationSourceManager.getInstance().getSourceLabel(context, packageName);

        // Only the first row hides its divider; a recycled row that was first before must switch
        // it back on.
        if (position == 0) {
            View divider = view.findViewById(R.id.view_divider);
            divider.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
        }
        TextView labelTextView = view.findViewById(R.id.textview_name);
        CheckBox checkBox = view.findViewById(R.id.checkbox_enable);
        labelTextView.setText(displayName);
        // The listener is removed before setChecked; otherwise restoring the state of a recycled
        // row would fire onCheckedChanged and toggle the package.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setEnabled(true);
        checkBox.setTag(packageName);

        FilterListMode mode = AppListManager.getInstance(context).listenerStore.filterModes.get(FilterType.PACKAGE);
        Boolean contains = AppListManager.getInstance(context).listenerStore.filterSets.get(FilterType.PACKAGE).contains(packageName);
        // BLACKLIST checks a package when it is absent from the filter set, and WHITELIST checks
        // it when present. DISABLED shows the row unchecked, with both row and checkbox disabled.
        // The mode must be non-null, since a switch on null throws.
        switch (mode) {
            case BLACKLIST:
                checkBox.setChecked(!contains);
                break;
            case DISABLED:
                checkBox.setChecked(false);
                view.setEnabled(false);
                checkBox.setEnabled(false);
                break;
            case WHITELIST:
                checkBox.setChecked(contains);
                break;
        }
        checkBox.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        String packageName = (String) compoundButton.getTag();
        // A null or empty tag is ignored, so nothing is toggled, saved or synced.
        if(packageName != null && !packageName.isEmpty()) {
            AppListManager manager = AppListManager.getInstance(context);
            // The new checked state b is passed on as is, and the runnable is queued on the
            // manager's executor.
            manager.executor.execute(new PackageToggleRunnable(manager, packageName, b));
            WatchPrefs prefs = new WatchPrefs(context);
            prefs.loadPreferences();
            prefs.hasUploaded = false;
            prefs.lastChangeTime = System.currentTimeMillis();
            prefs.savePreferences();

            service.startProfileSync();
        }
    }
}
