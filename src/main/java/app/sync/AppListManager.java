/*
 * Keeps the per-package notification filter in the shared DataManager and runs filter, toggle and
 * priority jobs on one background thread. Every manager uses the static
 * ListenerService.contactStore, so edits here and in the listener reach the same filterSets,
 * filterModes and overrides. addPackages, removePackages and syncDefaultPackages edit the PACKAGE
 * set in place. runInBackground, scheduleToggle and scheduleCallTask queue tasks that run one at a
 * time in submission order.
 */
package app.sync;

import android.content.Context;

import app.event.CalendarInfo;
import app.filter.mode.FilterListMode;
import app.filter.rule.FilterType;
import app.filter.rule.OverrideType;
import app.model.filter.EventCategory;
import app.notification.DataManager;
import app.notification.NotificationSourceManager;

import com.hp.android.notificationsdk.listener.ListenerService;
import com.hp.controller.MainService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Per-package notification filtering manager.
 *
 * <p>The filter is backed by {@link DataManager}, which holds two collections:
 * <ul>
 *   <li>A package set ({@link DataManager#filterSets}) for each {@link FilterType}.</li>
 *   <li>A per-type filter mode ({@link DataManager#filterModes}) that
 *       determines whether the package set is a whitelist or blacklist.</li>
 * </ul>
 *
 * <p>Background updates run on a single-threaded {@link ExecutorService}.
 */
public class AppListManager {

    /**
     * Set lazily by getInstance; the Context of the first call is the one kept, and later contexts
     * are ignored.
     */
    public static AppListManager instance = null;

    public DataManager listenerStore;

    public Context appContext;

    public List<NotificationCategory> callTypes;

    /**
     * Single worker thread: queued jobs never overlap, and a slow job delays every job queued
     * after it.
     */
    public ExecutorService executor;

    public AppListManager(Context context) {
        this.appContext = context.getApplicationContext();
        // The store is created only when the listener has not made one yet, so both sides end up
        // sharing one store.
        if (ListenerService.contactStore == null) {
            ListenerService.contactStore = new DataManager(this.appContext.getApplicationContext());
        }
        this.listenerStore = ListenerService.contactStore;
        this.executor = Executors.newSingleThreadExecutor();

    }

    public static AppListManager getInstance(Context context) {
        if(AppListManager.instance == null) {
            AppListManager.instance = new AppListManager(context);
        }

        return AppListManager.instance;
    }

    public void runInBackground(MainService service, EventCategory category) {
        this.executor.execute(new ServiceRefreshRunnable(service, category));
    }

    /**
     * Moves each package to the filtered-out side in either mode: it is added to a blacklist or
     * removed from a whitelist. Membership is checked against filterSet, a copy taken before the
     * loop, so a repeated package is judged by the pre-call contents each time. With a null mode
     * neither branch matches and nothing changes.
     */
    public final void addPackages(List<String> packages) {
        FilterType packageType = FilterType.PACKAGE;
        FilterListMode filterMode = this.listenerStore.filterModes.get(packageType);
        List<String> filterSet = new LinkedList<>(this.listenerStore.filterSets.get(packageType));
        Iterator packageIter = packages.iterator();
        while(packageIter.hasNext()) {
            String pkg = (String)(packageIter.next());
            if (filterMode == FilterListMode.BLACKLIST && !filterSet.contains(pkg)) {
                this.listenerStore.filterSets.get(packageType).add(pkg);
            } else {
                if (filterMode == FilterListMode.WHITELIST && filterSet.contains(pkg)) {
                    this.listenerStore.filterSets.get(packageType).remove(pkg);
                }
            }
        }
    }

    /**
     * Mirror of addPackages that puts each package on the allowed side. Example in blacklist mode
     * with set {a, b}: removing [b, c] leaves {a}, and c is skipped because it was never listed.
     */
    public final void removePackages(List<String> packages) {
        FilterType packageType = FilterType.PACKAGE;
        FilterListMode filterMode = this.listenerStore.filterModes.get(packageType);
        List<String> filterSet = new LinkedList<>(this.listenerStore.filterSets.get(packageType));
        Iterator packageIter = packages.iterator();
        while (packageIter.hasNext()) {
            Object pkg = packageIter.next();
            if (filterMode == FilterListMode.BLACKLIST && filterSet.contains(pkg)) {
                this.listenerStore.filterSets.get(packageType).remove(pkg);
            } else {
                if (filterMode == FilterListMode.WHITELIST && !filterSet.contains(pkg)) {
                    this.listenerStore.filterSets.get(packageType).add((String) pkg);
                }
            }
        }
    }

    /**
     * Queued on the single-thread executor, so it runs after any job submitted earlier, including
     * scheduleCallTask jobs.
     */
    public void scheduleToggle(MainService service, EventCategory event, boolean filtered) {
        ListUpdateTask task = new ListUpdateTask(this, event, service, filtered);
        this.executor.execute(((Runnable) task));
    }

    /**
     * Chooses package sources by the category's ordinal. Ordinal 2 gives email packages, 3 gives
     * SMS keys followed by messenger packages, 4 gives other packages minus the two calendar apps
     * below, and 5 gives social packages. Every other ordinal gives an empty list, and each call
     * returns a new ArrayList.
     */
    public ArrayList<String> getPackagesForCategory(EventCategory category) {
        ArrayList<String> packages;
         switch(category.ordinal()) {
             case 2: {
                 packages = new ArrayList<>(NotificationSourceManager.getInstance().getEmailPackages(this.appContext));
                 return packages;
             } case 3: {
                 packages = new ArrayList<>(NotificationSourceManager.getInstance().getSmsKeys());
                 packages.addAll(NotificationSourceManager.getInstance().getMessengerPackages(this.appContext));
                 return packages;
             } case 4: {
                 packages = new ArrayList<>(NotificationSourceManager.getInstance().getOtherPackages(this.appContext));
                 packages.remove("com.google.android.calendar");
                 packages.remove("com.android.calendar");
                 return packages;
             } case 5: {
                 packages = new ArrayList<>(NotificationSourceManager.getInstance().getSocialPackages(this.appContext));
                 return packages;
             } default: {
                 packages = new ArrayList<>();
                 return packages;
             }
         }
    }

    /**
     * Parses the PRIORITY override and falls back to 3. A stored "5" gives 5. A missing entry or
     * text like "high" makes parseInt throw; the exception is swallowed and 3 is returned. A null
     * name returns 3 with no lookup.
     */
    public int getPriority(String packageName) {
        OverrideType pType = OverrideType.PRIORITY;
        Map<String, String> priorities = this.listenerStore.overrides.get(pType);
        int priority = 3;
        if (packageName != null) {
            String rawPriority = priorities.get(packageName);
            try {
                priority = Integer.parseInt(rawPriority);
            } catch (Exception el) {
            }
        }
        return priority;
    }

    /** Toggles every default candidate package in the package filter set. */
    public final void syncDefaultPackages(Context context) {
        // A listed package is removed and an unlisted one is added. Candidates are gathered in a
        // Set, so a package reported by several sources is flipped once. Example: set {a} with
        // candidates {a, b} becomes {b}.
        FilterType type = FilterType.PACKAGE;
        NotificationSourceManager sourceManager = NotificationSourceManager.getInstance();
        Set installedApps = sourceManager.getInstalledPackages(context);
        Set audCandidates = sourceManager.getCallKeys();
        audCandidates.addAll(sourceManager.getSmsKeys());
        audCandidates.addAll(sourceManager.filterSmsPackages(installedApps));
        audCandidates.addAll(sourceManager.filterMessengerPackages(installedApps));
        audCandidates.addAll(sourceManager.filterEmailPackages(installedApps));
        audCandidates.addAll(sourceManager.filterSocialPackages(installedApps));
        audCandidates.addAll(sourceManager.collectCandidates(context, installedApps));
        List selectedPackages = new LinkedList(audCandidates);
        List<String> filterSet = new LinkedList<>(this.listenerStore.filterSets.get(type));
        Iterator iterator = selectedPackages.iterator();
        while(iterator.hasNext()) {
            Object obj = iterator.next();
            if (filterSet.contains(obj)) {
                this.listenerStore.filterSets.get(type).remove(obj);
            } else {
                this.listenerStore.filterSets.get(type).add((String) obj);
            }
        }
    }

    /**
     * Ids of the phone's calendars that are not on the calendar filter list (filter type 1).
     */
    public ArrayList<String> listAllowedCalendar(MainService service) {
        // Ids are compared as the decimal strings made by %d. A null calendar list gives an empty
        // result, and a null filter list lets every calendar through.
        ArrayList<String> allowed = new ArrayList<>();
        List<CalendarInfo> calendars = service.getAllCalendars();
        if (calendars != null) {
            List<String> filtered = service.getFavoriteNames(1);
            for (CalendarInfo calendar : calendars) {
                String id = String.format("%d", calendar.calendarId);
                if (filtered == null || !filtered.contains(id)) {
                    allowed.add(id);
                }
            }
        }
        return allowed;
    }

    public void scheduleCallTask(NotificationCategory category, int priority) {
        PriorityUpdateTask task = new PriorityUpdateTask(this, category, priority);
        this.executor.execute(task);

    }
}
