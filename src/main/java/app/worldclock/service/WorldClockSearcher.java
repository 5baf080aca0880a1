/*
 * Runs city-name searches against a SQLite city table on a dedicated background thread and hands
 * the results to listeners. SearchRun and SearchDelayedRun write the shared query field and post
 * the single searchRunnable after cancelPending drops any queued copy, so the latest query wins.
 * Each run notifies start listeners, opens the city database, reads up to 20 matching rows and
 * closes it. It then fills in offsets from the device's current time zone rules, converts the rows
 * to WorldClockDto and passes the list to every result listener.
 */
package app.worldclock.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import app.data.CityDatabaseHelper;
import app.data.WorldCitiesDb;
import app.data.model.WorldClockModel;
import app.model.config.WatchConfig;
import app.worldclock.WorldClockHolder;
import app.worldclock.callback.SearchResultListener;
import app.worldclock.callback.SearchStartListener;

import com.hp.controller.MainService;
import com.hp.models.dtos.WorldClockDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class WorldClockSearcher {

    /**
     * Holds the city database helper and the result vector from the last search.
     */
    public WorldClockHolder dataCache;
    /**
     * Bound to the searchWorldClock thread's looper, so searches run off the posting thread, one
     * at a time.
     */
    public Handler handler;
    /**
     * Last requested text; an empty value makes a run return without calling any listener.
     */
    public String query = "";
    /**
     * Copy-on-write lists let listeners be added or removed while a search is iterating them.
     */
    public List<SearchResultListener> resultListeners = new CopyOnWriteArrayList();
    public MainService service;
    public List<SearchStartListener> searchListeners = new CopyOnWriteArrayList();
    /**
     * One shared instance, so removeCallbacks in cancelPending can find and drop a queued search.
     */
    public Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (!WorldClockSearcher.this.query.isEmpty()) {
                if (WorldClockSearcher.this.searchListeners.size() != 0) {
                    for (SearchStartListener onSearchStart : WorldClockSearcher.this.searchListeners) {
                        onSearchStart.onSearchStart();
                    }
                }
                Vector<WorldClockModel> deviceSearchResults = null;
                Vector<WorldClockModel> results;
                WorldClockHolder dataCache = WorldClockSearcher.this.dataCache;
                // Lowercased and wrapped as %text% below, so a match can occur anywhere in
                // alternate_names; "par" becomes "%par%".
                String query = WorldClockSearcher.this.query.toLowerCase();
                Objects.requireNonNull(dataCache);
                dataCache.listeners = new Vector<>();
                CityDatabaseHelper dataHelper = dataCache.dataHelper;
                Context context = dataHelper.context;
                // the city index is a lazily created singleton
                if (WorldCitiesDb.instance == null) {
                    WorldCitiesDb.instance = new WorldCitiesDb(context.getApplicationContext());
                }
                WorldCitiesDb cityIndex = WorldCitiesDb.instance;
                dataHelper.cityIndex = cityIndex;
                Objects.requireNonNull(cityIndex);
                String path = WorldCitiesDb.databasePath + "world_cities.db";
                // Opened on every search with CREATE_IF_NECESSARY, which creates an empty file at
                // that path if none exists.
                cityIndex.db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
                dataHelper.cityDatabase = dataHelper.cityIndex.getReadableDatabase();
                if (dataCache.dataHelper.cityDatabase != null) {
                    results = new Vector<>();
                    // The bound parameter keeps the typed text out of the SQL string; rows are
                    // ordered by name and capped at 20.
                    Cursor c = dataCache.dataHelper.cityDatabase.query("world_clock_cities", dataCache.dataHelper.COLUMNS, "alternate_names like ?", new String[]{"%" + query + "%"}, null, null, "name", "20");
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            WorldClockModel clockModel = new WorldClockModel();
                            clockModel.id = c.getInt(c.getColumnIndex("id"));
                            clockModel.name = c.getString(c.getColumnIndex("name"));
                            clockModel.timezone = c.getString(c.getColumnIndex("timezone"));
                            c.getFloat(c.getColumnIndex("latitude"));
                            c.getFloat(c.getColumnIndex("longitude"));
                            clockModel.country = c.getString(c.getColumnIndex("country"));
                            clockModel.state = c.getString(c.getColumnIndex("state"));
                            Calendar cal = new GregorianCalendar(TimeZone.getTimeZone(clockModel.timezone));
                            cal.getTime();
                            if (cal.get(Calendar.HOUR_OF_DAY) > 6) {
                                cal.get(Calendar.HOUR_OF_DAY);
                            }
                            results.add(clockModel);
                            c.moveToNext();
                        }
                    } else {
                        // No rows gives null results, which later yields an empty list for the
                        // result listeners.
                        results = null;
                    }
                    c.close();
                } else {
                    results = null;
                }
                dataCache.listeners = results;
                // Closed after each search; the next run opens it again above.
                dataCache.dataHelper.cityIndex.close();
                if (results != null) {
                    deviceSearchResults = results;
                }
                ArrayList<WorldClockDto> deviceResultDto = new ArrayList<>();
                if (deviceSearchResults != null) {
                    for (WorldClockModel clockModel2 : deviceSearchResults) {
                        // Offsets come from the device's current time zone rules, not from the
                        // database: a zone with a raw offset of 19800000 ms stores 19800 seconds.
                        TimeZone tz = TimeZone.getTimeZone(clockModel2.timezone);
                        // dstStart is set to the current time only when the zone is in daylight
                        // time now; zero raw or DST offsets leave those model fields untouched.
                        if (tz.inDaylightTime(new Date())) {
                            clockModel2.dstStart = new Date().getTime();
                        }
                        if (tz.getRawOffset() != 0) {
                            clockModel2.rawOffset = tz.getRawOffset() / 1000;
                        }
                        if (tz.getDSTSavings() != 0) {
                            clockModel2.dstOffset = tz.getDSTSavings() / 1000;
                        }
                        Calendar cal2 = Calendar.getInstance(tz);
                        if (cal2.get(Calendar.HOUR_OF_DAY) > 6) {
                            cal2.get(Calendar.HOUR_OF_DAY);
                        }
                    }
                    Objects.requireNonNull(WorldClockSearcher.this);
                    for (WorldClockModel model : deviceSearchResults) {
                        // The id becomes a string, and dstEnd is always 0 for search results.
                        deviceResultDto.add(new WorldClockDto(String.valueOf(model.id), model.name, model.state, model.country, model.rawOffset, model.dstOffset, model.dstStart, 0L));
                    }
                }

                Objects.requireNonNull(WatchConfig.defaults);
                // Listeners get the list even when it is empty, so they can clear earlier results.
                if (WorldClockSearcher.this.resultListeners.size() != 0) {
                    for (SearchResultListener onResults : WorldClockSearcher.this.resultListeners) {
                        onResults.onResults(deviceResultDto);
                    }
                }
            }
        }

    };

    /**
     * Each searcher starts its own HandlerThread named searchWorldClock to back its handler.
     */
    public WorldClockSearcher(MainService service2) {
        this.service = service2;
        this.dataCache = new WorldClockHolder(service2.getApplicationContext());
        HandlerThread thread = new HandlerThread("searchWorldClock");
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    /**
     * Drops only a queued search; a search already running completes and still notifies listeners.
     */
    public synchronized void cancelPending() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.searchRunnable);
        }
    }
}
