/*
 * Runs a two-step job on a private HandlerThread: setupConfig creates the thread and handler,
 * stores the service, parses the config string and hands the map to applyConfig, and launchStart
 * records a key and posts launchRunnable. launchRunnable asks the subclass's prepareLaunch and
 * then either posts taskRunnable or cancels and fails. Unless the terms check stops it,
 * taskRunnable spends the retry budget through tryConsumeRetry, calling succeed while budget
 * remains (and reposting itself after retryDelay when maxRetries is positive) and cancelling and
 * failing once it is spent. cancelStop removes the pending runnables, zeroes the retry count and
 * calls reset, and release also quits the thread and drops listeners and config. addListener,
 * removeListener and postStatus only post action objects, while operateListeners works on the list
 * itself.
 */
package app.activitydownload;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import app.settings.AppUtils;

import app.util.Logger;

import com.hp.controller.MainService;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base for a task whose launch and work steps run as posted runnables on one HandlerThread. Every
 * post goes through reschedule, so nothing runs until setupConfig or initThreadHandler has
 * created the handler.
 */
public abstract class RetryTask
{
    /** Launch and Main Work */
    public String launchKey;
    /**
     * handler and handlerThread are created by initThreadHandler and set back to null by
     * quitThreadHandler; while handler is null, every reschedule fails and returns false.
     */
    public Handler handler;
    public HandlerThread handlerThread;
    /**
     * Built once in the constructor; because the same instances are reposted, reschedule's
     * removeCallbacks drops an earlier pending post, so each is queued at most once through
     * reschedule.
     */
    public Runnable launchRunnable;
    public Runnable taskRunnable;
    /**
     * retryCount counts taskRunnable attempts through tryConsumeRetry and is zeroed by cancelStop;
     * maxRetries and retryDelay come from setRetryPolicy, 5 and 60,000 ms by default.
     */
    public int retryCount;
    public int maxRetries;
    public long retryDelay;

    /** Service of this APP */
    public MainService service;

    /** Worker thread, interrupted on cancel */
    public Thread thread;

    /** Internal status */
    public String status;

    /** Current progress */
    public int progress;

    /** Listeners */
    public List<TaskListener> listeners;

    /** Config Items of class */
    public Map<String, String> config;

    /** Locking object */
    public final Object lock = new Object();

    /** Enum of main task list operation */
    public enum ListenerOperation
    {
        AddNew,
        Remove,
        SendProgress,
        SendComplete,
    }

    /** Enum of legal status */
    public enum TaskStatus
    {
        /**
         * Stored as the string from statusName rather than as the enum; parseStatus maps the
         * string back.
         */
        NullEmpty,
        ResetIdle,
        ToLaunch,
        CantSend,
        SentWait,
        Success,
        Failure,
        Completed,
    }

    /**
     * The default label shares the NullEmpty case, so it also gives the empty string.
     */
    public static String statusName(TaskStatus status)
    {
        switch (status)
        {
            default:
            case NullEmpty:
                return "";
            case ResetIdle:
                return "ResetIdle";
            case ToLaunch:
                return "ToLaunch";
            case SentWait:
                return "SentWait";
            case CantSend:
                return "CantSend";
            case Success:
                return "Success";
            case Failure:
                return "Failure";
            case Completed:
                return "Completed";
        }
    }

    /**
     * Inverse of statusName; any unrecognised string maps to NullEmpty, and a null argument throws
     * NullPointerException from the string switch.
     */
    public static TaskStatus parseStatus(String status)
    {
        switch (status)
        {
            case "":
                return TaskStatus.NullEmpty;
            case "ResetIdle":
                return TaskStatus.ResetIdle;
            case "ToLaunch":
                return TaskStatus.ToLaunch;
            case "SentWait":
                return TaskStatus.SentWait;
            case "CantSend":
                return TaskStatus.CantSend;
            case "Success":
                return TaskStatus.Success;
            case "Failure":
                return TaskStatus.Failure;
            case "Completed":
                return TaskStatus.Completed;
        }
        return TaskStatus.NullEmpty;
    }

    public RetryTask()
    {
        // These zeros are overwritten at once by the setRetryPolicy call below, which sets 5
        // retries and a delay of 60,000 ms.
        this.retryCount = 0;
        this.maxRetries = 0;
        this.retryDelay = 0;
        synchronized (lock)
        {
            this.launchKey = "";
        }
        // Starts in the empty status, the name statusName gives NullEmpty.
        setStatus("");
        this.listeners = new LinkedList<TaskListener>();

        /**
         *  Param1: Retry Count
         *  Param2: Retry Delay Time in Millisecond
         */
        setRetryPolicy(5, 1 * 60 * 1000);

        /** Runs the launch step on the handler thread */
        this.launchRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // ok stays false when prepareLaunch throws, and then neither the task step nor
                // fail runs for this launch.
                boolean ok = false;
                try
                {
                    // launchKey is read when the runnable runs, so the key from the latest
                    // launchStart call is used.
                    if (prepareLaunch(launchKey))
                    {
                        ok = reschedule(taskRunnable, 0);
                    }
                    else
                    {
                        // The non-short-circuit & makes fail() run even when cancelStop returns
                        // false.
                        ok = cancelStop() & fail();
                    }
                }
                catch (Exception ex)
                {
                    Logger.logError(ex, Logger.builder("mLaunchRunnable.Exception = "), getTag());
                }

                String t = getTag();
                String m = String.format("mLaunchRunnable@%s=%s", launchKey, ok);
                return;
            }
        };
        /** Runs the task step with retries on the handler thread */
        this.taskRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // With a service set and isTermsNotAccepted returning false, the run stops and
                    // reports failure; with no service, or when it returns true, the retry logic
                    // below runs.
                    if (service != null && !service.isTermsNotAccepted())
                    {
                        String t = getTag();
                        cancelStop();

                        fail();
                    }
                    else
                    {
                        String t = getTag();
                        String m = String.format("mTaskRunnable.Retry(%d/%d, %d)", retryCount, maxRetries, retryDelay);

                        // shouldRetry returns false unless a subclass overrides it; when true, the
                        // run is reposted after retryDelay without touching the retry count or
                        // reporting anything.
                        if (shouldRetry())
                        {
                            String t2 = getTag();
                            reschedule(taskRunnable, retryDelay);
                        }
                        else
                        {
                            boolean hasRetries;
                            synchronized (lock)
                            {
                                hasRetries = maxRetries > 0;
                            }

                            // Worked case with maxRetries 5: the runs that see retryCount 0
                            // through 5 each repost after retryDelay and call succeed, the seventh
                            // run sees 6 and cancels and fails, and cancelStop zeroes the count
                            // again.
                            if (hasRetries)
                            {
                                if (tryConsumeRetry(RetryTask.this))
                                {
                                    String t2 = getTag();

                                    /** Try to delay re-run */
                                    reschedule(taskRunnable, retryDelay);

                                    /** Send Complete */
                                    succeed();
                                }
                                else
                                {
                                    cancelStop();

                                    fail();
                                }
                            }
                            else
                            {
                                // With maxRetries 0 the first run sees 0 <= 0 and calls succeed
                                // once without reposting; a negative maxRetries fails on the first
                                // run.
                                if (tryConsumeRetry(RetryTask.this))
                                {
                                    String t2 = getTag();

                                    succeed();
                                }
                                else
                                {
                                    cancelStop();

                                    fail();
                                }
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    // Exceptions from subclass callbacks end this run here; a repost made before
                    // the throw stays queued.
                    Logger.logError(ex, Logger.builder("mTaskRunnable.Exception = "), getTag());
                }

                return;
            }
        };
    }

    public abstract String getTag();

    public abstract boolean reset();

    public abstract boolean markEmpty();

    public abstract boolean prepareLaunch(String launchKey);

    public abstract boolean succeed();

    public abstract boolean fail();

    public abstract boolean applyConfig(Map<String, String> config);

    /** Subclasses may override to keep rescheduling the task */
    public boolean shouldRetry() { return false; }

    /**
     * Creates only what is missing, so repeated calls reuse the same thread and handler; getLooper
     * waits until the started thread's looper exists. Returns true only when the thread is alive
     * and the handler is set.
     */
    public final boolean initThreadHandler()
    {
        boolean result = false;
        try
        {
            if (handlerThread == null)
            {
                handlerThread = new HandlerThread(getTag());
                handlerThread.start();
            }
            else
            {
                String t = getTag();  /** OK, was created */
            }

            if (handler == null)
            {
                handler = new Handler(handlerThread.getLooper());
            }
            else
            {
                String t = getTag();  /** OK, was created */
            }

            if (handlerThread != null && handlerThread.isAlive() && handler != null)
            {
                result = true;
            }
        }
        catch (Exception ex)
        {
            Logger.logError(ex, Logger.builder("initThreadHandler.Exception = "), getTag());
        }
        return result;
    }

    /**
     * Returns false when no thread exists, otherwise the quitSafely result. Delayed posts not yet
     * due, such as a waiting taskRunnable, are dropped. Nulling both fields makes later reschedule
     * calls fail and lets initThreadHandler build a new pair.
     */
    private boolean quitThreadHandler()
    {
        boolean result = false;
        try
        {
            if (handlerThread == null)
            {
                String t = getTag();
            }
            else
            {
                /** Quit after pending messages are handled */
                result = handlerThread.quitSafely();

                handlerThread = null;
                handler = null;
            }
        }
        catch (Exception ex)
        {
            Log.e(getTag(), "quitThreadHandler.Exception = " + ex.getMessage());
        }
        return result;
    }

    /**
     * Must run before launchStart or any listener call, since those all post to the handler
     * created here. The non-short-circuit &= still applies the config when thread setup fails, but
     * the result is then false.
     */
    public final boolean setupConfig(MainService service, String config)
    {
        boolean result = false;
        try
        {
            boolean ok = true;
            ok &= initThreadHandler();

            synchronized (lock)
            {
                this.service = service;
            }

            Map<String, String> map = null;
            synchronized (lock)
            {
                // The raw string is split by AppUtils.stringToMap with ';' as the separator, and
                // the same map is kept in config and passed to applyConfig.
                this.config = AppUtils.stringToMap(config, ";");
                map = this.config;
            }

            /** Apply configs by TASK */
            ok &= applyConfig(map);

            result = ok;
        }
        catch (Exception ex)
        {
            Logger.logError(ex, Logger.builder("setupConfig.Exception = "), getTag());
        }

        String t = getTag();
        String m = String.format("setupConfig(%s, %s)=%s", service, config, result);
        return result;
    }

    /**
     * The key is stored before posting, so a second call before the first launch runs replaces the
     * key and, through reschedule, also replaces the pending launchRunnable with one using the new
     * delay. A negative delay posts nothing and returns false, yet the key is still changed.
     */
    public final boolean launchStart(String arg1, long delay)
    {
        boolean result = false;
        synchronized (lock)
        {
            launchKey = arg1;
        }

        result = reschedule(launchRunnable, delay);

        String t = getTag();
        String m = String.format("launchStart(%s, %d)=%s", arg1, delay, result);
        return result;
    }

    /**
     * Removes only launchRunnable and taskRunnable; action objects already posted, such as
     * completion or progress sends, still run. The result is reset's result, and an exception
     * before reset is reached skips reset and returns false.
     */
    public final boolean cancelStop()
    {
        boolean result = false;
        try
        {
            /** We close it manually and shut down quickly */
            if (thread != null)
            {
                if (thread.isAlive())
                {
                    thread.interrupt();
                }
                thread = null;
            }

            /** Remove pending launch and task runnables */
            handler.removeCallbacks(launchRunnable);
            handler.removeCallbacks(taskRunnable);

            synchronized (lock)
            {
                // Zeroing here gives the next launch the full retry budget.
                retryCount = 0;
            }
            reschedule(new ResetCounterAction(this), 0);

            result = reset();
        }
        catch (Exception ex)
        {
            Logger.logError(ex, Logger.builder("cancelStop.Exception = "), getTag());
        }

        String t = getTag();
        String m = String.format("cancelStop()=%s", result);
        return result;
    }

    /**
     * Order matters. cancelStop calls reset(), then markEmpty overrides that status, and the
     * handler is quit only after pending callbacks are removed. Afterward listeners and config are
     * null, so operateListeners fails with a caught exception and returns false.
     */
    public final boolean release()
    {
        boolean result = false;
        // Captured before teardown, so the log line shows the state the task had when release
        // began.
        String identifier = toString();
        try
        {
            boolean ok = true;
            // &= does not short-circuit, so each teardown step runs even after an earlier one
            // returns false.
            ok &= cancelStop();
            ok &= markEmpty();

            // Comes after cancelStop, which needs the handler to remove callbacks; a second
            // release therefore returns false.
            ok &= quitThreadHandler();

            if (listeners == null)
            {
                String t = getTag();
            }
            else
            {
                listeners.clear();
                listeners = null;
            }

            if (config == null)
            {
                String t2 = getTag();
            }
            else
            {
                config.clear();
                config = null;
            }

            result = ok;
        }
        catch (Exception ex)
        {
            Logger.logError(ex, Logger.builder("releaseDispose.Exception = "), getTag());
        }

        String t = getTag();
        String m = String.format("releaseDispose@%s=%s", identifier, result);
        return result;
    }

    /**
     * Works on the list directly on the calling thread. A callback that throws is caught below, so
     * the remaining listeners are skipped and false is returned.
     */
    public final boolean operateListeners(ListenerOperation action, TaskListener listener, String value)
    {
        boolean result = false;
        try
        {
            switch (action)
            {
                case AddNew:
                {
                    if (listener == null)
                    {
                        String t = getTag();
                    }
                    else if (listeners.contains(listener))
                    {
                        String t = getTag();
                    }
                    else
                    {
                        listeners.add(listener);
                    }

                    // The result is membership after the step, so adding an already registered
                    // listener also returns true; null is never added.
                    result = listeners.contains(listener);
                    break;
                }
                case Remove:
                {
                    if (listener == null)
                    {
                        String t = getTag();
                    }
                    else if (listeners.contains(listener))
                    {
                        listeners.remove(listener);
                    }
                    else
                    {
                        String t = getTag();
                    }

                    // Also true when the listener was absent to begin with.
                    result = !listeners.contains(listener);
                    break;
                }
                case SendProgress:
                {
                    boolean ok = true;
                    // An empty list or a null value sends nothing, yet the result is still true;
                    // listeners are called in the order they were added.
                    if (listeners.size() == 0)
                    {
                        String t = getTag();
                    }
                    else
                    {
                        for (TaskListener l : listeners)
                        {
                            if (l == null)
                            {
                                String t = getTag();
                            }
                            else
                            {
                                if (value != null)
                                {
                                    l.onProgress(value);
                                }
                            }
                        }
                    }
                    result = ok;
                    break;
                }
                case SendComplete:
                {
                    boolean ok = true;
                    // Same rules as SendProgress, but onComplete is called.
                    if (listeners.size() == 0)
                    {
                        String t = getTag();
                    }
                    else
                    {
                        for (TaskListener l : listeners)
                        {
                            if (l == null)
                            {
                                String t = getTag();
                            }
                            else
                            {
                                if (value != null)
                                {
                                    l.onComplete(value);
                                }
                            }
                        }
                    }
                    result = ok;
                    break;
                }
                default:
                {
                    Log.e(getTag(), "operateListenerList.InvalidOperation = " + action);

                    result = false;
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            Logger.logError(ex, Logger.builder("operateListenerList.Exception = "), getTag());
        }

        String t = getTag();
        String m = String.format("operateListenerList(%s, %s) @ %s = %s", action, listener, status, result);
        return result;
    }

    public final boolean postStatus(String status)
    {
        boolean result = false;
        // The status text goes out as a progress value and the status field is not changed; each
        // call makes a new action object, so reschedule's removeCallbacks finds nothing and every
        // call is queued in order.
        result = reschedule(new SendProgressAction(this, status), 0);
        return result;
    }

    public final boolean addListener(TaskListener listener)
    {
        boolean result = false;
        // The list change is posted to the handler thread rather than made here; the result only
        // says whether the post was queued.
        Runnable action = new AddNewAction(this, listener);
        result = reschedule(action, 0);
        return result;
    }

    public final boolean removeListener(TaskListener listener)
    {
        boolean result = false;
        Runnable action = new RemoveAction(this, listener);
        result = reschedule(action, 0);
        return result;
    }

    /**
     * retryCount is not touched, so lowering maxRetries can leave an already used budget spent at
     * the next tryConsumeRetry.
     */
    public final void setRetryPolicy(int maxRetries, long retryDelay)
    {
        synchronized (lock)
        {
            this.maxRetries = maxRetries;
            this.retryDelay = retryDelay;
        }
    }

    /**
     * Any pending post of the same Runnable instance is removed first, so a reused runnable is
     * pending at most once and the new delay replaces the old one. Zero posts for immediate
     * handling, a positive delay posts for later, and a negative delay posts nothing and returns
     * false. With no handler, the exception is logged and false is returned.
     */
    public final boolean reschedule(Runnable action, long delay)
    {
        boolean result = false;
        try
        {
            handler.removeCallbacks(action);
            if (delay > 0)
            {
                result = handler.postDelayed(action, delay);
            }
            else if (delay == 0)
            {
                result = handler.post(action);
            }
            else
            {
                String t = getTag();
            }
        }
        catch (Exception ex)
        {
            Logger.logError(ex, Logger.builder("rescheduleRunnable.Exception = "), getTag());
        }
        return result;
    }

    public final void updateProgress(int value)
    {
        synchronized (lock)
        {
            // Clamps into 0..100: 150 stores 100 and -5 stores 0, each with an error log under a
            // fixed tag rather than getTag.
            if (value > 100)
            {
                Log.e("FN123(ActivityDownload)", "updateProgress.ValueOutOfBound, Set progress to max value");
                this.progress = 100;
            }
            else if (value < 0)
            {
                Log.e("FN123(ActivityDownload)", "updateProgress.ValueOutOfBound, Set progress to min value");
                this.progress = 0;
            }
            else
            {
                this.progress = value;
            }
        }
    }

    /** Finished, idle and empty states are not in progress; any other status is */
    public boolean isInProgress()
    {
        // CantSend, SentWait, ToLaunch and any unknown string count as in progress; status must
        // not be null here, and setStatus never stores null.
        switch (status)
        {
            case "":
            case "ResetIdle":
            case "Success":
            case "Failure":
            case "Completed":
                return false;
        }
        return true;
    }

    public final void setStatus(String status)
    {
        synchronized (lock)
        {
            // null becomes the empty string, the NullEmpty name, so the string switches in
            // isInProgress and parseStatus can read the field.
            if (status == null)
            {
                this.status = "";
            }
            else
            {
                this.status = status;
            }
        }
    }

    @Override
    public String toString()
    {
        return String.format("%s@Retry(%d/%d, %d)Arg(%s)Status(%s)", getTag(), retryCount, maxRetries, retryDelay, launchKey, status);
    }

    /** Counts one attempt; true while the attempts stay within maxRetries */
    public static boolean tryConsumeRetry(RetryTask task)
    {
        synchronized (task.lock)
        {
            // Post-increment: the test uses the count from before this call, so with maxRetries 5
            // the calls seeing 0 to 5 return true, six in all, and the next returns false; the
            // count keeps growing on each later call.
            return task.retryCount++ <= task.maxRetries;
        }
    }
}
