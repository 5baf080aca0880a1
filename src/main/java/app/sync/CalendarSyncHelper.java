/*
 * Keeps the watch's calendar in step with the phone over BLE through a read-then-write cycle.
 * deleteAll sends read request 9. mReadCalendarListener takes the watch's entry ids and then
 * either queues a delete for each one, or builds a target list of up to eight upcoming phone
 * events and diffs it against the watch ids and the cache of events already sent, queueing
 * deletes, adds and updates. processSetQueue sends queued entries one at a time as request 8, and
 * mSetCalendarListener advances the queue on each reply. Pending flags guarded by mLock decide
 * which replies are taken, and each path ends in resetState plus notifyListeners.
 */
package app.sync;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.ble.control.NormalModeController;
import app.ble.callback.CalendarReadListener;
import app.ble.callback.EntryListener;
import app.calendar.CalendarReader;
import app.calendar.access.ResolverCalendarAccess;
import app.calendar.access2.CalendarAccess;
import app.event.CalendarEventInfo;
import app.event.codec.CommandBuilder;
import app.device.command2.BaseObj;
import app.device.command2.CalendarEntry;
import app.model.config.WatchConfig;
import app.model.filter.EventCategory;

import com.hp.controller.MainService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class CalendarSyncHelper {

    /**
     * Gets true when a run ends with every queued entry acknowledged or nothing to write. Gets
     * false when the link is unusable or the watch rejects a read or a write.
     */
    public interface CalendarSyncListener {
        void onSyncChanged(boolean isSuccess);
    }

    public MainService mService;
    public Handler mHandler;
    /**
     * One timeout task serves both the read posted by deleteAll and each write posted by
     * processSetQueue. Each listener removes it when its reply arrives.
     */
    public Runnable mSetTimeoutTask = new CalendarRefreshTask(this);
    /**
     * Retries a deleteAll that arrived while a read was running. It takes and clears the stored
     * argument under mLock, then calls deleteAll with it.
     */
    public Runnable mDeleteAllTimeoutTask = new Runnable() {
        @Override
        public void run() {
            boolean value;
            synchronized (mLock) {
                value = mDeleteAllValue;
                mDeleteAllValue = false;
            }
            deleteAll(value);
        }
    };
    /**
     * Argument of a deferred deleteAll; it is written and cleared only under mLock.
     */
    public boolean mDeleteAllValue;
    /**
     * Guards the pending flags, mPendingSetId and mDeleteAllValue.
     */
    public final Object mLock = new Object();

    public List<CalendarSyncListener> mListeners;

    /**
     * When true, the next read reply queues a delete for every watch entry instead of diffing.
     */
    public boolean mDeleteAllPending;
    /**
     * Stays true from deleteAll until resetState and makes further deleteAll calls wait.
     */
    public boolean mIsReadInProgress;
    /**
     * True only while one read reply is awaited; replies that arrive when it is false are dropped.
     */
    public boolean mIsReadPending;
    /**
     * True only while one write reply is awaited; replies that arrive when it is false are
     * dropped.
     */
    public boolean mIsSetPending;
    /**
     * True when the write in flight is a delete (action 4), so its success adds nothing to the
     * cache.
     */
    public boolean mSetCalendarEventIsDeleteAll;

    // Reading Resources

    public List<Long> mTargetInEntryIds;

    // Setting Resources
    public Map<Long, CalendarEventInfo> mTargetOutEntryList;
    /**
     * Entries still to be written to the watch; one is sent per acknowledged reply.
     */
    public Queue<CalendarEntry> mPendingSetQueue;
    /**
     * Instance id of the entry in flight, used to copy its target info into the cache on success.
     */
    public long mPendingSetId;
    /**
     * Not cleared by resetState, so it carries over between runs and lets unchanged events be
     * skipped next time.
     */
    public Map<Long, CalendarEventInfo> mWatchEventCache; // Cache of events sent to watch for comparison

    public EntryListener mSetCalendarListener = new EntryListener() {
        @Override
        public void onReceive(BaseObj result) {
            String.format("(%s)", result.toString());
            // A reply with no write pending is ignored.
            if (!mIsSetPending) {
                return;
            }
             synchronized (mLock) {
               mIsSetPending = false;
             }

            mHandler.removeCallbacks(mSetTimeoutTask);
            if (result.ok) {
                // A successful add or update stores the target event in the cache, so an unchanged
                // event is skipped next sync.
                if (!mSetCalendarEventIsDeleteAll) {
                    mWatchEventCache.put(mPendingSetId, mTargetOutEntryList.get(mPendingSetId));
                }
                processSetQueue();
            } else {
                Log.e("CalendarSyncHelper", new StringBuilder("mSetCalendarListener.onReceive")
                        .append(String.format("(%s)", result.toString())).toString());
                // A rejected write abandons the rest of the queue; the queue itself is left as is
                // until the next read clears it.
                resetState();
                notifyListeners(false);
            }
        }
    };
    public CalendarReadListener mReadCalendarListener = new CalendarReadListener() {
        @Override
        public void onCalEntry(CalendarEntry resEntry) {
            String.format(
                    "(isSuccess=%s, %s)",
                    Boolean.valueOf(resEntry.ok), resEntry.toString()
            );
            // Only the reply to an outstanding read is processed.
            if (!mIsReadPending) return;
            synchronized (mLock) {
                mIsReadPending = false;
            }
            mHandler.removeCallbacks(mSetTimeoutTask);
            // The previous run's ids are dropped, so this reply's ids replace them rather than add
            // to them.
            mTargetInEntryIds.clear();
            if (!resEntry.ok) {
                // Error code 3 does not end the run: processing goes on with whatever ids the
                // reply carries. Any other error ends the run with false.
                if (resEntry.errorCode != 3) {
                    Log.e(
                            "CalendarSyncHelper",
                            new StringBuilder("mReadCalendarListener.onReceive")
                                    .append(String.format(
                                            "(%s)",
                                            resEntry.toString())
                                    ).toString());
                    resetState();
                    notifyListeners(false);
                    return;
                }
            }
            mTargetInEntryIds.addAll(resEntry.valueList);
            // In delete-all mode, each watch id gets an action-4 entry and the cache is emptied.
            // With no ids on the watch, the run ends at once as a success.
            if (mDeleteAllPending) {
                if (mTargetInEntryIds.size() == 0) {
                    resetState();
                    notifyListeners(true);
                    return;
                }
                mWatchEventCache.clear();
                mPendingSetQueue.clear();
                Iterator it = mTargetInEntryIds.iterator();
                while (it.hasNext()) {
                    CalendarEntry setEv = new CalendarEntry(((Long) it.next()).longValue(), (byte) 4);

                    mPendingSetQueue.add(setEv);
                }
                String.format(
                        ".Result(deleteCnt[%d] = {%s}",
                        Integer.valueOf(mPendingSetQueue.size()), mTargetInEntryIds
                );
                processSetQueue();
                return;
            }
            // Target list keyed by eventInstanceId. If mService is null it stays empty, so every entry
            // on the watch gets queued for deletion.
            Map list = new HashMap();
            if (mService == null) {
                Log.e("CalendarSyncHelper", "composeGoldenReferenceList.mMainService.null");
            } else {
                // Entries here are compared with each event's calendar id formatted in decimal,
                // and a match excludes that event; a null result counts as an empty list.
                List<String> srcList = mService.getFavoriteNames(1);
                if (srcList == null) {
                    srcList = new LinkedList<>();
                }
                List srcListTmp = null;
                // Without READ_CALENDAR permission no events are read, so the target list ends up
                // empty and every watch entry gets deleted.
                if (ContextCompat.checkSelfPermission(mService, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                    // Visible event instances of the next two days, each with its earliest reminder
                    CalendarReader reader = mService.calendarHelper;
                    CalendarAccess access = reader.mCalendarAccess;
                    if (access != null) {
                        ResolverCalendarAccess resolverAccess = (ResolverCalendarAccess) access;
                        Cursor cursor;
                        if (resolverAccess.resolver == null) {
                            cursor = null;
                        } else {
                            Uri.Builder builder = Uri.parse(CalendarContract.CONTENT_URI + "/instances/when")
                                    .buildUpon();
                            long now = System.currentTimeMillis();
                            ContentUris.appendId(builder, now);
                            // Window runs from now to now plus 172,800,000 ms, that is, two days
                            // ahead.
                            ContentUris.appendId(builder, 2 * 86400000L + now);
                            cursor = resolverAccess.resolver.query(builder.build(),
                                    ResolverCalendarAccess.EVENT_PROJECTION,
                                    "visible = 1 AND begin > " + now, null, "begin ASC");
                            if (cursor != null) {
                                cursor.moveToFirst();
                            }
                        }
                        srcListTmp = new LinkedList<>();
                        if (cursor != null && cursor.getCount() != 0) {
                            // Column indexes follow the order of EVENT_PROJECTION. The loop
                            // walks by count and advances at the end of each pass.
                            for (int i = 0; i < cursor.getCount(); i++) {
                                CalendarEventInfo info = new CalendarEventInfo();
                                info.eventInstanceId = cursor.getLong(0);
                                info.status = cursor.getInt(1);
                                info.startTime = cursor.getLong(2);
                                info.endTime = cursor.getLong(3);
                                info.eventId = cursor.getLong(4);
                                info.title = cursor.getString(5);
                                info.place = cursor.getString(6);
                                info.timeZone = cursor.getString(7);
                                info.note = cursor.getString(8);
                                info.calendarId = cursor.getLong(9);
                                info.accountName = cursor.getString(10);
                                long eventId = info.eventId;
                                CalendarAccess reminderAccess = reader.mCalendarAccess;
                                // -1 means no reminder row was found. It becomes -60000 below, and
                                // when no fixed range is configured the remind >= 0 test then
                                // drops the event.
                                int reminderMinutes = -1;
                                if (reminderAccess == null) {
                                    Log.e("DeviceService", "getEventReminderMinute.mCalendarAccess.null");
                                } else {
                                    ContentResolver resolver = ((ResolverCalendarAccess) reminderAccess).resolver;
                                    Cursor reminderCursor;
                                    if (resolver == null) {
                                        reminderCursor = null;
                                    } else {
                                        reminderCursor = resolver.query(CalendarContract.Reminders.CONTENT_URI,
                                                ResolverCalendarAccess.REMINDER_PROJECTION,
                                                "event_id = '" + eventId + "'", null, "minutes ASC");
                                        if (reminderCursor != null) {
                                            reminderCursor.moveToFirst();
                                        }
                                    }
                                    if (reminderCursor != null && reminderCursor.getCount() > 0) {
                                        // Rows are sorted by minutes ascending, so the first row's
                                        // column 1 is the smallest reminder offset.
                                        reminderMinutes = reminderCursor.getInt(1);
                                    }
                                    if (reminderCursor != null) {
                                        reminderCursor.close();
                                    }
                                }
                                // The stored value is in milliseconds despite the field's name: a
                                // 15-minute reminder gives 900000.
                                info.alertMinutes = reminderMinutes * 60000;
                                srcListTmp.add(info);
                                cursor.moveToNext();
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } else {
                        Log.e("DeviceService", "getNearestEvents.mCalendarAccess.null");
                    }
                }
                if (srcListTmp == null) {
                    srcListTmp = new LinkedList<>();
                }
                // When the favorites for 0 contain the CALENDAR category name, this is false and
                // no event passes the test below, so the target list is empty and the watch is
                // emptied.
                boolean isAllSrcConfigIsFiltered = !mService.getFavoriteNames(0)
                        .contains(EventCategory.CALENDAR.name());
                List dstList = new LinkedList();
                long uniTicks = System.currentTimeMillis();
                // A positive calendarIgnoreTimeRange replaces every event's own reminder and is
                // subtracted from startTime as milliseconds.
                int ignoreCalendarTime = WatchConfig.defaults.calendarIgnoreTimeRange;
                Iterator it = srcListTmp.iterator();
                while (it.hasNext()) {

                    CalendarEventInfo cei = (CalendarEventInfo) it.next();
                    if (!srcList.contains(
                            String.format("%d", Long.valueOf(cei.calendarId))
                    ) && isAllSrcConfigIsFiltered) {
                        int remind;
                        if (ignoreCalendarTime > 0) {
                            remind = ignoreCalendarTime;
                        } else {
                            remind = cei.alertMinutes;
                        }
                        if (remind >= 0) {
                            // Events whose reminder moment has passed are dropped. For example, an
                            // event at 10:30 with a 30-minute reminder (1,800,000 ms) is kept only
                            // before 10:00.
                            long calcTime = cei.startTime - ((long) remind);
                            if (calcTime <= uniTicks) {
                                String.format(
                                        ".IgnoreRemindPassed(%d < %d)",
                                        Long.valueOf(calcTime), Long.valueOf(uniTicks)
                                );
                            } else {
                                dstList.add(cei);
                            }
                        }
                    }
                }
                // At most 8 events go to the watch. When there are more, ActivityComparator's
                // order decides which eight stay.
                if (dstList.size() > 8) {
                    Collections.sort(dstList, ActivityComparator.INSTANCE);
                    dstList = dstList.subList(0, 8);
                }
                Iterator it2 = dstList.iterator();
                while (it2.hasNext()) {
                    CalendarEventInfo e = (CalendarEventInfo) it2.next();
                    // Keyed by instance id; a repeated id keeps the last event put.
                    list.put(e.eventInstanceId, e);
                }
                String.format(
                        ".ListSize(Filter=%d, Near=%d, WillPass=%d, Result=%d)",
                        Integer.valueOf(srcList.size()),
                        Integer.valueOf(srcListTmp.size()),
                        Integer.valueOf(dstList.size()),
                        Integer.valueOf(list.size())
                );
            }
            // Replaced on every read. It is the reference for the diff below and for cache updates
            // in mSetCalendarListener.
            mTargetOutEntryList = list;
            String.format(
                    ".InputList(Read[%d]={%s}, Gold[%d]={%s}, Cache[%d]={%s})",
                    Integer.valueOf(mTargetInEntryIds.size()),
                    mTargetInEntryIds,
                    Integer.valueOf(mTargetOutEntryList.size()),
                    mTargetOutEntryList.keySet(),
                    Integer.valueOf(mWatchEventCache.size()),
                    mWatchEventCache.keySet()
            );
            mPendingSetQueue.clear();
            int totalWatchEvents = mTargetInEntryIds.size();
            List<Long> addNewList = new ArrayList();
            List<Long> ignoreList = new ArrayList();
            List<Long> updateList = new ArrayList();
            List<Long> deleteList = new ArrayList();
            Iterator it3 = mTargetInEntryIds.iterator();
            while (it3.hasNext()) {
                Long inId = (Long) it3.next();
                // Watch ids missing from the target get a delete entry first, so the FIFO queue
                // sends every delete before any add or update.
                if (!mTargetOutEntryList.containsKey(inId)) {
                    CalendarEntry setEv = new CalendarEntry(inId.longValue(), (byte) 4);

                    mPendingSetQueue.add(setEv);
                    totalWatchEvents--;
                    deleteList.add(inId);
                }
            }
            List<CalendarEventInfo> writeAfterSetList = new ArrayList();
            int triggerTime = WatchConfig.defaults.calendarIgnoreTimeRange;
            Iterator it4 = mTargetOutEntryList.values().iterator();
            while (it4.hasNext()) {
                int alertMin;
                CalendarEventInfo e = (CalendarEventInfo) it4.next();
                if (triggerTime > 0) {
                    alertMin = triggerTime;
                } else {
                    alertMin = e.alertMinutes;
                }
                // Built as action 3 and then switched to 2 (update) or 1 (add), so action 3 is
                // never queued here. The reminder goes out in minutes: 900000 / 60000 = 15.
                CalendarEntry setEv = new CalendarEntry(
                        e.eventInstanceId,
                        (byte) 3,
                        e.title,
                        e.place,
                        e.startTime,
                        alertMin / 60000
                );
                // An event already on the watch is skipped only when the cache holds a copy equal
                // in every compared field. With no cached copy, the non-empty placeholder note
                // forces an update.
                if (mTargetInEntryIds.contains(e.eventInstanceId)) {
                    CalendarEventInfo watchEvCache = mWatchEventCache.get(e.eventInstanceId);
                    String diffNote = "";
                    if (watchEvCache != null) {
                        if (e.eventId != watchEvCache.eventId) {
                            diffNote = diffNote + String.format(
                                    "EventID(%d != %d)",
                                    Long.valueOf(e.eventId),
                                    Long.valueOf(watchEvCache.eventId)
                            );
                        }
                        if (e.calendarId != watchEvCache.calendarId) {
                            diffNote = diffNote + String.format(
                                    "SourceID(%d != %d)",
                                    Long.valueOf(e.calendarId),
                                    Long.valueOf(watchEvCache.calendarId)
                            );
                        }
                        if (!CalendarEventInfo.equalsNullSafe(e.accountName, watchEvCache.accountName)) {
                            diffNote = diffNote + String.format(
                                    "DisplayName(%s != %s)",
                                    e.accountName, watchEvCache.accountName
                            );
                        }
                        if (e.status != watchEvCache.status) {
                            diffNote = diffNote + String.format(
                                    "Status(%d != %d)",
                                    Integer.valueOf(e.status),
                                    Integer.valueOf(watchEvCache.status)
                            );
                        }
                        if (e.startTime != watchEvCache.startTime) {
                            diffNote = diffNote + String.format(
                                    "StartTime(%d != %d)",
                                    Long.valueOf(e.startTime),
                                    Long.valueOf(watchEvCache.startTime)
                            );
                        }
                        if (e.endTime != watchEvCache.endTime) {
                            diffNote = diffNote + String.format(
                                    "EndTime(%d != %d)",
                                    Long.valueOf(e.endTime),
                                    Long.valueOf(watchEvCache.endTime)
                            );
                        }
                        if (e.alertMinutes != watchEvCache.alertMinutes) {
                            diffNote = diffNote + String.format(
                                    "RemindAlert(%d != %d)",
                                    Integer.valueOf(e.alertMinutes),
                                    Integer.valueOf(watchEvCache.alertMinutes)
                            );
                        }
                        if (!CalendarEventInfo.equalsNullSafe(e.title, watchEvCache.title)) {
                            diffNote = diffNote + String.format(
                                    "Title(%s != %s)",
                                    e.title, watchEvCache.title
                            );
                        }
                        if (!CalendarEventInfo.equalsNullSafe(e.place, watchEvCache.place)) {
                            diffNote = diffNote + String.format(
                                    "Location(%s != %s)",
                                    e.place, watchEvCache.place
                            );
                        }
                        if (!CalendarEventInfo.equalsNullSafe(e.note, watchEvCache.note)) {
                            diffNote = diffNote + String.format(
                                    "Description(%s != %s)",
                                    e.note, watchEvCache.note
                            );
                        }
                        if (!CalendarEventInfo.equalsNullSafe(e.timeZone, watchEvCache.timeZone)) {
                            diffNote = diffNote + String.format(
                                    "TimeZone(%s != %s)",
                                    e.timeZone, watchEvCache.timeZone
                            );
                        }

                    } else {
                        diffNote = "NullOrNotNull, ThatIsTheQuestion";
                    }
                    if (diffNote.isEmpty()) {
                        writeAfterSetList.add(e);
                        ignoreList.add(e.eventInstanceId);
                    } else {
                        setEv.action = 2;
                        mPendingSetQueue.add(setEv);
                        updateList.add(e.eventInstanceId);
                    }
                } else {
                    e.toString();
                    setEv.action = 1;
                    mPendingSetQueue.add(setEv);
                    totalWatchEvents++;
                    addNewList.add(e.eventInstanceId);
                }
            }
            String.format(
                    ".Result(addNewList[%d]={%s} + ignoreList[%d]={%s} + updateList[%d]={%s} + deleteList[%d]={%s}) = %d",
                    Integer.valueOf(addNewList.size()),
                    addNewList,
                    Integer.valueOf(ignoreList.size()),
                    ignoreList,
                    Integer.valueOf(updateList.size()),
                    updateList,
                    Integer.valueOf(deleteList.size()),
                    deleteList,
                    Integer.valueOf(totalWatchEvents)
            );
            // The cache is rebuilt from unchanged events only. Updated and added events rejoin it
            // as their writes succeed, while deleted or dropped ones leave it.
            mWatchEventCache.clear();
            Iterator it5 = writeAfterSetList.iterator();
            while (it5.hasNext()) {
                CalendarEventInfo e = (CalendarEventInfo) it5.next();
                mWatchEventCache.put(e.eventInstanceId, e);
            }
            processSetQueue();
        }
    };

    /**
     * Registers both listeners on the service before any request can be sent. The handler uses the
     * main looper, so timeouts and deferred deleteAll calls run on the main thread.
     */
    public CalendarSyncHelper(MainService service) {
        mService = service;
        mService.startBleRequest((byte) 8, mSetCalendarListener);
        mService.startBleRequest((byte) 9, mReadCalendarListener);
        mHandler = new Handler(Looper.getMainLooper());
        mListeners = new ArrayList<>();

        mTargetInEntryIds = new LinkedList<>();

        mTargetOutEntryList = new HashMap<>();
        mPendingSetQueue = new LinkedList<>();
        mWatchEventCache = new HashMap<>();

        resetState();
    }

    /**
     * Calls every registered listener in list order and returns the same flag it was given.
     */
    public final boolean notifyListeners(boolean isSuccess) {
        if (mListeners != null && mListeners.size() > 0) {
            for (CalendarSyncListener listener : mListeners) {
                listener.onSyncChanged(isSuccess);
            }
        }
        return isSuccess;
    }

    public final void processSetQueue() {
        String.format(
                ".ListSize(GoldenRef=%d, SetQueue=%d, SentCache=%d)",
                Integer.valueOf(mTargetOutEntryList.size()),
                Integer.valueOf(mPendingSetQueue.size()),
                Integer.valueOf(mWatchEventCache.size())
        );
        // An empty queue is how every completed write phase ends: flags are reset and listeners
        // get true.
        if (mPendingSetQueue.isEmpty()) {
            resetState();
            notifyListeners(true);
            return;
        }
        CalendarEntry setEvent = mPendingSetQueue.poll();
        synchronized (mLock) {
            // The flags are set before the send, so the listener accepts the reply even if it
            // comes back at once.
            mSetCalendarEventIsDeleteAll = setEvent.action == 4;
            mPendingSetId = setEvent.entryId;
            mIsSetPending = true;
        }
        // Each write gets its own 5000 ms timeout.
        mHandler.postDelayed(mSetTimeoutTask, 5000L);
        MainService service = mService;
        // If the link is down, nothing is sent and the pending flags stay set until a reply or the
        // posted timeout arrives.
        if (service.bleController != null && service.isBleConnected()) {
            NormalModeController controller = (NormalModeController) service.bleController;
            if (controller.isConnected()) {
                byte[] command = ((CommandBuilder) controller.mCodec).encode((byte) 8, setEvent);
                controller.mGattController.sendCommand(command);
            } else {
                Log.e("NormalModeController", "setCalendar.NotConnected");
            }
        } else {
            Log.e("MainService", "setCalendar.NotConnected");
        }
    }

    /**
     * Clears the flags only. The queue, target list and cache are left untouched, which is what
     * lets the cache carry over between runs.
     */
    public final void resetState() {
        synchronized (mLock) {
            mDeleteAllPending = false;
            mIsReadInProgress = false;
            mIsReadPending = false;
            mIsSetPending = false;
            mSetCalendarEventIsDeleteAll = false;
            mPendingSetId = 0;
        }
    }

    /**
     * Starts a run by reading the watch's entry ids; with isBattery true, the run deletes them
     * all. Returns true once the read is armed, even if the send is then skipped for lack of a
     * connection.
     */
    public boolean deleteAll(boolean isBattery) {
        String.format(".aDeleteAll=%s", Boolean.valueOf(isBattery));
        // With no service, no connection, or a paused service, the run fails at once and listeners
        // get false.
        if (mService == null || !mService.isBleConnected() || mService.isPaused) {
            resetState();
            notifyListeners(false);
            return false;
        }
        // A call during a running read is deferred. Only the latest argument is kept, and each
        // such call pushes the retry back to 10000 ms from now.
        if (mIsReadInProgress) {
            synchronized (mLock) {
                mDeleteAllValue = isBattery;
            }
            mHandler.removeCallbacks(mDeleteAllTimeoutTask);
            mHandler.postDelayed(mDeleteAllTimeoutTask, 10000L);
            return false;
        }
        synchronized (mLock) {
            mDeleteAllPending = isBattery;
            mIsReadInProgress = true;
            mIsReadPending = true;
        }
        mHandler.postDelayed(mSetTimeoutTask, 5000L);
        MainService service = mService;
        if (service.bleController != null && service.isBleConnected()) {
            NormalModeController controller = (NormalModeController) service.bleController;
            if (controller.isConnected()) {
                byte[] command = ((CommandBuilder) controller.mCodec).encode((byte) 9, null);
                controller.mGattController.sendCommand(command);
            } else {
                Log.e("NormalModeController", "readCalendar.NotConnected");
            }
        } else {
            Log.e("MainService", "readCalendar.NotConnected");
        }
        return true;
    }
}
