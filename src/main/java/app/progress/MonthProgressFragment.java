/*
 * Shows one month of step history as a bar chart with previous and next arrows. displayYear and a
 * one-based displayMonth name the month on screen. refreshMonth updates the label and arrows from
 * them and starts a MonthlyStepsQueryTask on a new thread with the month made zero-based;
 * ChartUpdateTask applies a result only while it still matches. setManager makes this fragment the
 * manager's chart host. A receiver registered from onCreate to onDestroy advances the month at
 * midnight.
 */
package app.progress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.config.WatchConfig;
import app.sync.MonthlyStepsQueryTask;
import app.sync.StepDataManager;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.views.BarChartView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

public class MonthProgressFragment extends Fragment implements ProgressListener, StepDataManager.ChartHost {
    public TextView monthText;
    public ImageButton previousButton;
    public ImageButton nextButton;

    public TextView currentMonthSteps;

    public TextView averageHintText;
    public NumberFormat numberFormat = new DecimalFormat(",###");
    /**
     * Both start at today's year and month; displayMonth runs 1 to 12, as the month name lookup
     * uses index month - 1, and MidnightTask advances it.
     */
    public int displayYear = StepDataManager.getCurrentYear();
    public int displayMonth = StepDataManager.getCurrentMonth();
    public long monthSteps = 0;

    public BarChartView barChart;

    public StepDataManager stepManager;

    public MidnightReceiver midnightReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.midnightReceiver = new MidnightReceiver(this);
        // getArguments must return a bundle here, as getLong is called on it directly; without
        // DAILY_STEPS monthSteps stays 0.
        this.monthSteps = getArguments().getLong("DAILY_STEPS", this.monthSteps);
        // The receiver is registered on the application context, so the unregister in
        // onDestroy has to use that same context.
        getActivity().getApplicationContext().registerReceiver(this.midnightReceiver, new IntentFilter(getActivity().getApplicationContext().getPackageName() + ".MidNightAlarm"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_progressmonth, container, false);

        barChart = (BarChartView) rootView.findViewById(R.id.bar_chart_view);
        previousButton = (ImageButton) rootView.findViewById(R.id.left_arrow_botton);
        nextButton = (ImageButton) rootView.findViewById(R.id.right_arrow_botton);

        monthText = (TextView) rootView.findViewById(R.id.month_view);
        currentMonthSteps = (TextView) rootView.findViewById(R.id.currentMonthStepsTextView);
        averageHintText = (TextView) rootView.findViewById(R.id.averageStepHintTextView);

        // The step total and average hint are shown only in debug mode; otherwise they keep their
        // space but stay invisible.
        if (currentMonthSteps != null) {
            currentMonthSteps.setVisibility(WatchConfig.defaults.DEBUG_MODE?View.VISIBLE:View.INVISIBLE);
        }
        if (averageHintText != null) {
            averageHintText.setVisibility(WatchConfig.defaults.DEBUG_MODE?View.VISIBLE:View.INVISIBLE);
        }
        barChart.setVisibility(View.INVISIBLE);
        updateMonthView(displayMonth, displayYear);
        int year = StepDataManager.getCurrentYear();
        int month = StepDataManager.getCurrentMonth();
        // This first query asks for the current month rather than displayMonth, again zero-based;
        // onResume then queries the displayed month.
        if (stepManager != null) {
            new Thread(new MonthlyStepsQueryTask(stepManager, year, month - 1)).start();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        getActivity().getApplicationContext().unregisterReceiver(this.midnightReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMonth();
    }

    @Override
    public void setSteps(long steps) {
        this.monthSteps = steps;
        refreshMonth();
    }

    @Override
    public void setManager(StepDataManager manager) {
        // Making this fragment the manager's chart host lets the manager reach it; passing null
        // only clears stepManager.
        this.stepManager = manager;
        if (manager != null) {
            manager.chartHost = this;
        }
    }

    public final void setNavigationButtons(int leftButtonIconRes, int rightButtonIconRes, boolean isLeftEnabled, boolean isRightEnabled) {
        // Does nothing until onCreateView has found both arrows.
        if (this.previousButton != null && this.nextButton != null) {
            this.previousButton.setImageResource(leftButtonIconRes);
            this.nextButton.setImageResource(rightButtonIconRes);
            this.previousButton.setEnabled(isLeftEnabled);
            this.nextButton.setEnabled(isRightEnabled);
        }
    }

    public final void updateMonthView(int month, int year) {
        String monthString;
        // The label uses the month and year arguments, while the arrow rules below read
        // displayYear and displayMonth, so callers pass those same fields.
        if (!(this.getActivity() == null || this.monthText == null)) {
            monthString = this.getActivity().getResources().getStringArray(R.array.month)[month - 1];
            this.monthText.setText(this.getActivity().getResources().getString(R.string.activity_label_month_formatted, new Object[]{monthString, year}));
        }

        boolean rightEnabled;
        int leftButtonIcon;
        int rightButtonIcon;
        boolean leftEnabled = false;
        // More than a year before the current year, only next is allowed; in a future year, only
        // previous; otherwise the watch enable time decides.
        if (this.displayYear < StepDataManager.getCurrentYear() - 1) {
            setNavigationButtons(R.drawable.ic_previous_disabled, R.drawable.ic_next, false, true);
        } else if (this.displayYear > StepDataManager.getCurrentYear()) {
            setNavigationButtons(R.drawable.ic_previous, R.drawable.ic_next_disabled, true, false);
        } else {
            if (stepManager == null) {
                setNavigationButtons(R.drawable.ic_previous_disabled, R.drawable.ic_next_disabled, false, false);
                return;
            }
            // A null manager, a missing service, or a zero or negative enable time all disable
            // both arrows.
            long beginDateInMillis = stepManager.service != null ? stepManager.service.getWatchEnableTime() : 0;
            if (beginDateInMillis <= 0) {
                setNavigationButtons(R.drawable.ic_previous_disabled, R.drawable.ic_next_disabled, false, false);
            } else {
                rightEnabled = false;
                // An enable time later than now leaves both flags false, so both arrows show
                // disabled.
                if (beginDateInMillis < Calendar.getInstance().getTimeInMillis()) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(beginDateInMillis);
                    int beginYear = c.get(Calendar.YEAR);
                    int beginMonth = c.get(Calendar.MONTH) + 1;
                    // Going back is allowed while the shown month is after the first recorded month
                    leftEnabled = beginYear < this.displayYear || (beginYear == this.displayYear && beginMonth < this.displayMonth);
                    // Going forward is allowed while the shown month is before the current month
                    rightEnabled = displayYear < StepDataManager.getCurrentYear() || (displayYear == StepDataManager.getCurrentYear() && displayMonth < StepDataManager.getCurrentMonth());
                }
                // For example, with the watch enabled in month 3 of the shown year, displayMonth 3
                // gives beginMonth 3, not below 3, so previous is off; displayMonth 4 turns it on.
                leftButtonIcon = leftEnabled ? R.drawable.ic_previous : R.drawable.ic_previous_disabled;
                if (rightEnabled) {
                    rightButtonIcon = R.drawable.ic_next;
                } else {
                    rightButtonIcon = R.drawable.ic_next_disabled;
                }
                setNavigationButtons(leftButtonIcon, rightButtonIcon, leftEnabled, rightEnabled);
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy on the application context, so it fires
     * only between those calls.
     */
    static class MidnightReceiver extends BroadcastReceiver {
        final MonthProgressFragment fragment;

        MidnightReceiver(MonthProgressFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Posts MidnightTask to the activity's UI thread; getActivity must be non-null when
            // the broadcast arrives.
            fragment.getActivity().runOnUiThread(new MidnightTask(this));
        }
    }

    public final void refreshMonth() {
        // Updates label and arrows on the calling thread, then fetches data on a new thread;
        // displayMonth - 1 is the zero-based value ChartUpdateTask compares against.
        updateMonthView(this.displayMonth, this.displayYear);
        if (this.stepManager != null) {
            new Thread(new MonthlyStepsQueryTask(stepManager, this.displayYear, this.displayMonth - 1)).start();
        }
    }
}
