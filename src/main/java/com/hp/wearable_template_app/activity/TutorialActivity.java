/*
 * Builds the pager and its indicator row in onCreate. Three pages are added to the adapter before
 * it is attached, and then one indicator is created for each adapter page, so the two counts
 * always match. A TutorialPageListener holds both this screen and the adapter. indicatorContainer
 * must be assigned before updateIndicators runs, because that method walks its children.
 */
package com.hp.wearable_template_app.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.activity.callbacks.TutorialDoneClickListener;
import app.activity.callbacks.TutorialPageListener;
import app.decommission.LocationPermissionActivity;
import app.settings.AppUtils;
import app.tutorial.TutorialPageFragment;

import com.hp.wearable.tommy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the tutorial videos, one fragment per page, with one indicator per page. Done
 * leaves the setup.
 */
public class TutorialActivity extends LocationPermissionActivity {
    public ViewPager viewPager;
    public LinearLayout indicatorContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        AppUtils.setupToolbar(this, getString(R.string.tutorial_titletext), null, false);

        // All pages are added before setAdapter, so the pager sees the full count when it first
        // asks.
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        adapter.addPage(getString(R.string.tutorial_page1_title), getString(R.string.tutorial_page1_description), R.raw.tutorial_1);
        adapter.addPage(getString(R.string.tutorial_page2_title), getString(R.string.tutorial_page2_description), R.raw.tutorial_2);
        adapter.addPage(getString(R.string.tutorial_page3_title), getString(R.string.tutorial_page3_description), R.raw.tutorial_3);

        viewPager = findViewById(R.id.view_pager_tutorial);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TutorialPageListener(this, adapter));

        indicatorContainer = findViewById(R.id.container_indicators);
        // The loop is driven by getCount(), so adding a page above also adds its indicator.
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView indicator = new ImageView(this);
            indicator.setImageResource(R.drawable.tutorial_indicator);
            indicatorContainer.addView(indicator);
        }
        // The pager starts on page 0, so the first indicator is selected at the start.
        updateIndicators(0);

        findViewById(R.id.btn_tutorial_done).setOnClickListener(new TutorialDoneClickListener(this));
    }

    /**
     * Marks the indicator of the shown page as selected and all others as not.
     */
    public void updateIndicators(int position) {
        // Example: position 1 with three indicators selects child 1 and clears children 0 and 2; a
        // position outside 0..count-1 leaves them all cleared.
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            indicatorContainer.getChildAt(i).setSelected(i == position);
        }
    }

    public static class TutorialPagerAdapter extends FragmentPagerAdapter {
        public List<TutorialPageFragment> fragments = new ArrayList<>();

        public TutorialPagerAdapter(FragmentManager fm) {
            // With this behaviour only the current page's fragment reaches RESUMED; the off-screen
            // pages stay at most STARTED.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        /**
         * The arguments are set before the fragment is attached, and the keys must match the ones
         * the fragment reads. frameFileId is a raw resource id such as R.raw.tutorial_1.
         */
        public void addPage(String title, String description, int frameFileId) {
            Bundle arguments = new Bundle();
            arguments.putString("ARG_TITLE", title);
            arguments.putString("ARG_DESCRIPTION", description);
            arguments.putInt("ARG_FRAME_FILE_ID", frameFileId);
            TutorialPageFragment fragment = new TutorialPageFragment();
            fragment.setArguments(arguments);
            fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance made in addPage; the adapter calls getItem only when no
            // fragment for that position is already in the manager.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
