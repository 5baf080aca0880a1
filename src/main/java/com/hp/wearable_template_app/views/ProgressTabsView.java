package com.hp.wearable_template_app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.view.ProgressTabClickListener;

import com.hp.wearable.tommy.R;

/**
 * Inflates view_progress_tabs into itself; that layout must hold TextViews day_tab, week_tab and
 * month_tab.
 */
public class ProgressTabsView extends LinearLayout {

    //ENUM FOR SELECTED TAB
    public enum ProgressTab {
        Day,
        Week,
        Month
    }

    public TextView dayTab;
    public TextView weekTab;
    public TextView monthTab;
    public ProgressTab selectedTab;

    //INTERFACE FOR TRACKING WHICH TAB HAS BEEN SELECTED

    public interface OnProgressTabCheckedListener {
        void showProgressTab(View view, ProgressTab tab);
    }


    ////HOLD TRACK OF THE LISTENER PROVIDED
    public OnProgressTabCheckedListener tabListener = null;

    public ProgressTab getSelectedTab() {
        return selectedTab;
    }

    //METHOD FOR ALLOWING THE LISTENER FOR HANDLING CALLBACKS ON SELECTION CHANGE
    public void setOnProgressTabCheckeChangeListener(OnProgressTabCheckedListener listener) {
        // The listener is only stored; the tab click listener calls it.
        if (tabListener != listener) {
            tabListener = listener;
        }
    }


    //THE TAB CLICK LISTENER SHARED BY ALL TABS
    public final OnClickListener tabClickListener = new ProgressTabClickListener(this);

    public ProgressTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must be set before setup, because updateTabs reads it.
        selectedTab = ProgressTab.Day; //DEFAULT SELECTION
        setup(context);
    }

    /**
     * tabClickListener is a field initialiser, so it already exists here even though it was built
     * before the tabs.
     */
    private void setup(Context context) {
        //WHEN THE VIEW IS CREATED, THE LAYOUT INFLATED
        ViewGroup.inflate(context, R.layout.view_progress_tabs, this);
        dayTab = (TextView) findViewById(R.id.day_tab);
        weekTab = (TextView) findViewById(R.id.week_tab);
        monthTab = (TextView) findViewById(R.id.month_tab);


        ///SET THE CLICK LISTENERS
        dayTab.setOnClickListener(tabClickListener);
        weekTab.setOnClickListener(tabClickListener);
        monthTab.setOnClickListener(tabClickListener);

        ///INSTANTIATE THE TABS WITH THE DEFAULT SELECTION
        updateTabs();
    }

    //UTILITY METHOD FOR UPDATING THE TABS AFTER USER SELECTION
    public final void updateTabs() {
        // Call after changing selectedTab. Only the text colour differs between tabs; every
        // background gets the same colour.
        int selectedColor, unselectedColor;
        selectedColor = getContext().getResources().getColor(R.color.font_activity_tab_selected);
        unselectedColor = getContext().getResources().getColor(R.color.font_activity_tab_unselected);

        ///CONFIGURE THE DAY TAB. COLOR ACCORDING TO SELECTED TAB
        dayTab.setTextColor(selectedTab == ProgressTab.Day ? selectedColor : unselectedColor);
        dayTab.setBackgroundColor(getContext().getResources().getColor(R.color.ui_graph_inactive));


        //CONFIGURE THE WEEK TAB; COLOR ACCORDING TO NEW SELECTION

        weekTab.setTextColor(selectedTab == ProgressTab.Week ? selectedColor : unselectedColor);
        weekTab.setBackgroundColor(getContext().getResources().getColor(R.color.ui_graph_inactive));


        //CONFIGURE THE MONTH TAB; USE SELECTION TO SEE WHICH COLOR TO USE
        monthTab.setTextColor(selectedTab == ProgressTab.Month ? selectedColor : unselectedColor);
        monthTab.setBackgroundColor(getContext().getResources().getColor(R.color.ui_graph_inactive));

        //FINALLY SET THE LETTER SPACING ALL ACROSS
        dayTab.setLetterSpacing(0.2f);
        weekTab.setLetterSpacing(0.2f);
        monthTab.setLetterSpacing(0.2f);

    }
}
