/*
 * Sets the watch clock over BLE as a retry task. prepareLaunch registers the callback for request
 * type 3 and reset unregisters the same listener. succeed sends the current local time and zone
 * once the link is up and the service is not paused.
 */
package app.activitydownload;

import android.util.Log;

import app.ble.callback.EntryListener;
import app.device.command2.TimeConfig;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

public class TimeSetTask extends RetryTask
{
    public EntryListener callback;

    public TimeSetTask() {
        super();
        // Created once per task and bound to it, so starting and stopping the request use the same
        // listener.
        this.callback = new LoginResultListener(this);
    }

    // region Overrided

    @Override
    public boolean reset() {

        boolean ret = true;

        try {
            service.stopBleRequest((byte) 3, this.callback);
            setStatus(statusName(TaskStatus.ResetIdle));
        } catch (Exception e) {
            String errMsg = e.getMessage();
            ret = false;
            Log.e(getTag(), "onCancelStop.Exception = " + errMsg);
            setStatus(errMsg);
        }
        return ret;
    }

    @Override
    public boolean fail() {
        String info = statusName(TaskStatus.Failure);
        reschedule(new SendCompleteAction(this, info), 0);
        return true;
    }

    /**
     * Returns true only after the time is sent; in every other case it schedules a CantSend
     * progress action and returns false.
     */
    @Override
    public boolean succeed() {

        boolean ret = false;
        TaskStatus result = TaskStatus.CantSend;

        // check connection for preparing sending.
        if (this.service != null && this.service.isBleConnected() && !this.service.isPaused)
        {
            ret = true;

            // no time is sent from 23:50 to 00:10
            boolean isDeadline = false;
            // A time of 23:55 or 00:05 blocks the send while 00:11 lets it through; an error while
            // reading the clock also blocks it.
            try {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                isDeadline = (hour == 23 && minute >= 50) || (hour == 0 && minute <= 10);
            } catch (Exception e) {
                isDeadline = true;
                ret = false;
                Log.e(getTag(), "shouldExecute.Exception = " + e.getMessage());
            }

            if (ret && !isDeadline) {
                Calendar calDefault = Calendar.getInstance();
                TimeZone tzDefault = TimeZone.getDefault();
                // include the daylight saving offset
                if (tzDefault.inDaylightTime(calDefault.getTime()))
                {
                    // With a raw offset of +1 h and 1 h of savings, the zone sent carries +2 h.
                    int tzIst = tzDefault.getRawOffset();
                    int tzDst = tzDefault.getDSTSavings();
                    tzDefault.setRawOffset(tzIst + tzDst);
                }
                // The time is sent before the SentWait progress action is scheduled.
                this.service.setTimeConfig(new TimeConfig(calDefault, tzDefault));

                String info = statusName(TaskStatus.SentWait);
                reschedule(new SendProgressAction(this, info), 0L);
                return true;
            }
        }
        if (result.equals(TaskStatus.CantSend)) {
            String info = statusName(result);
            reschedule(new SendProgressAction(this, info), 0L);
        }

        return false;
    }

    @Override
    public boolean prepareLaunch(String parameter)
    {
        boolean taken = false;

        try {
            service.startBleRequest((byte) 3, this.callback);
            setStatus(statusName(TaskStatus.ResetIdle));
            taken = true;
        }
        catch (Exception e) {
            String errMsg = e.getMessage();
            taken = false;
            Log.e(getTag(), "onPrepareLaunch.Exception = " + errMsg);
            setStatus(errMsg);
        }
        return taken;
    }
    @Override
    public boolean markEmpty() {
        setStatus(statusName(TaskStatus.NullEmpty));
        return true;
    }
    @Override
    public boolean applyConfig(Map<String, String> parameter) {
        setStatus(statusName(TaskStatus.ResetIdle));
        return true;
    }

    // endregion

    @Override
    public String getTag() {
        return "FN005(TimeSet)";
    }
}
