package crashtool;

import android.util.Log;

/**
 * Stand-in for the uncaught-exception handler of the debug crash tool (see {@link CrashTool}).
 * It logs the throwable with its thread, then hands it to the handler that was installed before.
 */
public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public CrashLogHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("CrashTool", "Uncaught exception in thread " + thread.getName(), throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
