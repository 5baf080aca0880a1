package app.ble.control;

/**
 * Marks the watch controller that MainService holds as bleController. Users cast it to
 * NormalModeController.
 */
public interface ActivityTracker {
}
