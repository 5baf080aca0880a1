/*
 * Click handler for the day, week and month tab views. It stores the matching tab on the
 * ProgressTabsView, refreshes the tabs, and then reports the selection to the view's listener if
 * one is set.
 */
package app.view;

import android.view.View;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.views.ProgressTabsView;

public final class ProgressTabClickListener implements View.OnClickListener {
    public final ProgressTabsView tabs;

    public ProgressTabClickListener(ProgressTabsView tabs) {
        super();
        this.tabs = tabs;
    }

    @Override
    public final void onClick(View view) {
        ProgressTabsView progressTabsView = this.tabs;
        // An id that matches none of the three keeps the previous selection, but the tabs are
        // still refreshed and the listener is still called.
        if(view.getId() == R.id.day_tab) {
            progressTabsView.selectedTab = ProgressTabsView.ProgressTab.Day;
        }
        else if(view.getId() == R.id.week_tab) {
            progressTabsView.selectedTab = ProgressTabsView.ProgressTab.Week;
        }
        else if(view.getId() == R.id.month_tab) {
            progressTabsView.selectedTab = ProgressTabsView.ProgressTab.Month;
        }

        // Runs after the selection is stored, so the refresh and the callback both see the new
        // tab.
        progressTabsView.updateTabs();
        ProgressTabsView.OnProgressTabCheckedListener listener = progressTabsView.tabListener;
        if(listener != null) {
            listener.showProgressTab(progressTabsView, progressTabsView.selectedTab);
        }
    }
}
