/*
 * Shows the current week as seven bars, starting at the locale's first day of the week, plus two
 * reference lines. refreshAverage fills weekSteps from the StepDataManager and writes the average
 * per enabled day to dailyStepsText. updateChart builds bars from weekSteps and lines from
 * weekAverage, so it must run after refreshAverage. Both run when the view is created and on every
 * setSteps call.
 */
package app.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.config.WatchConfig;
import app.sync.StepDataManager;
import app.view.ChartLabelView.ChartItem;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.views.BarChartView;
import com.hp.wearable_template_app.views.BarChartView.BarEntry;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class WeekProgressFragment extends Fragment implements ProgressListener {
    public long dailySteps = 0L;
    /**
     * Holds the value from manager.loadStoredValue with the daily goal default, not the computed
     * average; it sets the height of both chart lines and the scale.
     */
    public int weekAverage = 0;
    public NumberFormat numberFormat = new DecimalFormat(",###");
    public StepDataManager stepManager;
    /**
     * One entry per day, index 0 at the first day of the week; it stays all zeros until a manager
     * is attached.
     */
    public long[] weekSteps = {0, 0, 0, 0, 0, 0, 0};

    public TextView dailyStepsText;

    public TextView averageHintText;
    public BarChartView barChart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null; without DAILY_STEPS, dailySteps stays 0.
        dailySteps = getArguments().getLong("DAILY_STEPS", dailySteps);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_progressweek, container, false);

        barChart = (BarChartView) rootView.findViewById(R.id.bar_chart_view);

        dailyStepsText = (TextView) rootView.findViewById(R.id.daily_step_number);

        averageHintText = (TextView) rootView.findViewById(R.id.averageStepHintTextView);

        if (dailyStepsText != null) {
            dailyStepsText.setVisibility(WatchConfig.defaults.DEBUG_MODE?View.VISIBLE:View.INVISIBLE);
        }
        if (averageHintText != null) {
            averageHintText.setVisibility(WatchConfig.defaults.DEBUG_MODE?View.VISIBLE:View.INVISIBLE);
        }

        refreshAverage();
        updateChart();

        return rootView;
    }

    @Override
    public void setSteps(long steps) {
        dailySteps = steps;
        refreshAverage();
        updateChart();
    }

    @Override
    public void setManager(StepDataManager manager) {
        stepManager = manager;
    }

    public final void refreshAverage() {
        long[] weekSteps;
        StepDataManager manager = stepManager;
        if (manager == null){
            // Without a manager nothing changes, and updateChart redraws the previous weekSteps
            // and weekAverage.
            return;
        }

        weekSteps = new long[]{0, 0, 0, 0, 0, 0, 0};
        // Collect the steps of each day of the current week, starting at the first day of the week
        Calendar day = Calendar.getInstance();
        // Moves to the first day of the current week without changing the time of day; the loop
        // then steps one day per pass.
        day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
        for (int i = 0; i < 7; i++) {
            int year = day.get(Calendar.YEAR);
            int month = day.get(Calendar.MONTH);
            int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_WEEK, -1);
            int yesterdayOfMonth = yesterday.get(Calendar.DAY_OF_MONTH);
            // With no service every day stays 0, which also keeps the total at 0 below.
            if (manager.service != null) {
                // Seven consecutive days never repeat a day-of-month, so matching on it alone
                // identifies today. Today uses the live manager.currentSteps.
                if (dayOfMonth == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                    weekSteps[i] = manager.currentSteps;
                } else if (dayOfMonth == yesterdayOfMonth) {
                    long steps = manager.service.getLastDaySteps();
                    // A negative value from the service is replaced by the stored per-day sum for
                    // that date.
                    if (steps < 0) {
                        steps = manager.getSumOfStepsByDay(year, month, dayOfMonth);
                    }
                    weekSteps[i] = steps;
                } else {
                    // year, month and dayOfMonth come straight from Calendar, so month is
                    // zero-based here.
                    weekSteps[i] = manager.getSumOfStepsByDay(year, month, dayOfMonth);
                }
            }
            day.add(Calendar.DAY_OF_WEEK, 1);
        }

        long total = 0;
        for (int i = 0; i < weekSteps.length; i++) {
            // Negative entries are skipped so they cannot lower the total.
            if (weekSteps[i] > 0) {
                total += weekSteps[i];
            }
        }
        int dayCnt = 0;
        long avg = 0L;
        if (total > 0) {
            // service is non-null here, since a positive total needs at least one entry filled
            // inside the service check above.
            long enableTime = stepManager.service.getWatchEnableTime();
            if (enableTime > 0) {
                Calendar enableDate = Calendar.getInstance();
                enableDate.setTimeInMillis(enableTime);

                Calendar todayDate = Calendar.getInstance();
                int firstDay = todayDate.getFirstDayOfWeek();
                // todayIndex is today's position in weekSteps: with Sunday first and today
                // Wednesday, (4 - 1 + 7) % 7 = 3.
                int todayIndex = (todayDate.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
                Calendar weekStart = Calendar.getInstance();
                weekStart.set(Calendar.DAY_OF_WEEK, firstDay);
                weekStart.set(Calendar.HOUR_OF_DAY, 0);
                weekStart.set(Calendar.MINUTE, 0);
                weekStart.set(Calendar.SECOND, 0);
                weekStart.set(Calendar.MILLISECOND, 0);
                // Count the days of this week since the watch was enabled
                if (enableDate.before(weekStart)) {
                    // Enabled before this week, every day up to today counts: todayIndex 3 gives 4
                    // days, and a total of 8000 averages 2000.
                    for (int i = 0; i <= todayIndex; i++) {
                        dayCnt++;
                    }
                } else if (!enableDate.after(todayDate)) {
                    // Enabled during the week, count runs from the enable day's index through
                    // today: enabled Monday with today Wednesday gives 3 days. An enable time
                    // later than now counts no days.
                    for (int i = (enableDate.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7; i <= todayIndex; i++) {
                        dayCnt++;
                    }
                }
                if (dayCnt > 0) {
                    // Integer division drops the remainder: 10000 over 3 days gives 3333.
                    avg = total / dayCnt;
                } else {
                    avg = 0;
                }
            } else {
                avg = 0;
            }
        } else {
            avg = 0;
        }
        this.weekSteps = weekSteps;
        weekAverage = manager.loadStoredValue(WatchConfig.defaults.dailyGoalValue);

        if (dailyStepsText != null) {
            // Only this computed average reaches the screen, and it is visible only in debug mode.
            dailyStepsText.setText(numberFormat.format(avg));
        }
    }

    public final void updateChart() {
        BarChartView barChartView = barChart;
        if (barChartView == null) {
            return;
        }
        int itemColor = getResources().getColor(R.color.ui_graph_inactive);
        if (getActivity() != null) {
            itemColor = getActivity().getResources().getColor(R.color.ui_graph_inactive);
        }
        ArrayList<ChartItem> items = new ArrayList<>();

        // weekSteps starts at the locale's first day of the week, so the labels start there too.
        int[] labels = {R.string.activity_week_sun, R.string.activity_week_mon, R.string.activity_week_tue, R.string.activity_week_wed, R.string.activity_week_thu, R.string.activity_week_fri, R.string.activity_week_sat};
        int firstDay = Calendar.getInstance().getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            // Calendar numbers Sunday as 1, so with Monday first (2), bar 0 gets labels[1],
            // Monday, and bar 6 gets labels[7 % 7], Sunday.
            items.add(new ChartItem(itemColor, weekSteps[i], getString(labels[(firstDay - 1 + i) % 7])));
        }
        barChartView.setChartItems(items);
        BarChartView barChartView2 = barChart;
        // The hint line sits at 1.2 times weekAverage, the same value used as the chart maximum
        // below, so it marks the top of the scale: a weekAverage of 10000 gives 12000.
        float commonWidth = ((float) weekAverage) * 1.2f;

        ArrayList<BarEntry> lines = new ArrayList<>();
        int hintColor = getResources().getColor(R.color.ui_graph_inactive);
        int valueColor = getResources().getColor(R.color.ui_accent);
        if (getActivity() != null) {
            hintColor = getActivity().getResources().getColor(R.color.ui_graph_inactive);
            valueColor = getActivity().getResources().getColor(R.color.ui_accent);
        }
        lines.add(new BarEntry(hintColor, true, "", 5, commonWidth));
        // The accent line is drawn at weekAverage and labelled with its formatted count.
        lines.add(new BarEntry(valueColor, false, app.settings.AppUtils.formatCount(weekAverage), 5, (float) weekAverage));
        barChartView2.setLines(lines);
        barChart.setMaxValue(((float) weekAverage) * 1.2f);
        barChart.invalidate();
    }
}
