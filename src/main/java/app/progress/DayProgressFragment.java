/*
 * Shows today's step count against the daily goal as a ring chart and a formatted number. Steps
 * arrive through setSteps, first from the DAILY_STEPS argument and later from ProgressListener
 * callers. Each call reloads the goal from the attached StepDataManager when one is set, then
 * redraws. onCreateView reads the goal from WatchPrefs for the goal button, then calls setSteps so
 * the views it just found get filled.
 */
package app.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.config.WatchConfig;
import app.model.config.WatchPrefs;
import app.sync.StepDataManager;

import com.hp.ringpiechart.RingPieChart;
import com.hp.wearable.tommy.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class DayProgressFragment extends Fragment implements ProgressListener {
    public RingPieChart ringChart;
    public Button goalButton;
    public TextView stepsText;

    /**
     * Groups thousands with the default locale's separator, so 12345 steps show as 12,345 where
     * that separator is a comma.
     */
    public NumberFormat numberFormat = new DecimalFormat(",###");
    public int dailySteps = 0;
    public int dailyGoal = WatchConfig.defaults.dailyGoalValue;
    public StepDataManager stepManager;

    @Override
    public void setSteps(long steps) {
        dailySteps = (int) steps;
        if (stepManager != null) {
            dailyGoal = stepManager.loadStoredValue(WatchConfig.defaults.dailyGoalValue);
        }
        updateViews();
    }

    @Override
    public void setManager(StepDataManager manager) {
        this.stepManager = manager;
        if(manager != null) {
            dailyGoal = stepManager.loadStoredValue(WatchConfig.defaults.dailyGoalValue);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle)
            dailySteps = (int) bundle.getLong("DAILY_STEPS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_progressday, container, false);

        WatchPrefs prefs = new WatchPrefs(getActivity().getApplicationContext());
        prefs.loadPreferences();
        dailyGoal = (int) prefs.dailyGoalStep;

        ringChart = (RingPieChart) rootView.findViewById(R.id.ring_pie_chart);

        goalButton = (Button) rootView.findViewById(R.id.btnActivityGoal);

        stepsText = (TextView) rootView.findViewById(R.id.daily_step_number);

        // The goal label always uses US grouping, unlike the step count, which follows
        // numberFormat. It is set before setSteps, so with a manager attached the ring may use a
        // different goal than the button shows.
        goalButton.setText(NumberFormat.getNumberInstance(Locale.US).format(dailyGoal));

        setSteps(dailySteps);

        // Without a manager the button keeps its layout's enabled state; otherwise it is enabled
        // only while the watch is connected over BLE and activity tracking is on.
        if (stepManager != null) {
            boolean isEnable = stepManager.service.isBleConnected() && prefs.activityTrackingEnabled;

            if (goalButton != null) {
                goalButton.setEnabled(isEnable);
            }
        }
        return rootView;
    }

    private void updateViews() {
        // Before onCreateView and while detached, ring drawing is skipped; the values kept in the
        // fields are drawn on the next call.
        if (ringChart != null && isAdded()) {
            ringChart.setGoal(dailyGoal);
            ringChart.setCurrentValue(dailySteps);
            ringChart.invalidate();
        }
        if (stepsText != null) {
            stepsText.setText(numberFormat.format(dailySteps));
        }
    }
}
