package app.progress;

import app.sync.StepDataManager;

/**
 * Lets a host push step totals and a StepDataManager into views.
 */
public interface ProgressListener {
    void setSteps(long steps);

    void setManager(StepDataManager manager);
}
