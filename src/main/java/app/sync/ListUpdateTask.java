/*
 * Applies an on/off switch for one notification category to the app's notification filter state
 * held by AppListManager.listenerStore, then saves that store. The category is chosen by
 * EventCategory ordinal. Most categories fetch their package names from NotificationSourceManager
 * and pass them to addPackages when disabled or to removePackages when enabled. The call category
 * edits the PACKAGE filter set directly according to its filter mode, and one category toggles the
 * contact filter mode. Ordinal 1 works through MainService filter calls instead of the store.
 */
package app.sync;

import app.filter.mode.FilterListMode;
import app.filter.rule.FilterType;
import app.model.filter.EventCategory;
import app.notification.NotificationKeys;
import app.notification.NotificationSourceManager;
import app.settings.AppUtils;

import com.hp.controller.MainService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Set;

public final class ListUpdateTask implements Runnable {
    /**
     * Owner of listenerStore and appContext; all filter edits go through its fields.
     */
    public final AppListManager controller;
    public final EventCategory mode;
    public final MainService service;
    /**
     * Direction of the change. Most branches treat false as adding a category's packages and true
     * as removing them.
     */
    public final boolean enabled;

    @Override
    public final void run() {
        AppListManager manager = controller;
        EventCategory category = mode;
        MainService service = this.service;
        boolean enabled = this.enabled;
        // Fails fast with a NullPointerException before any filter state is touched.
        Objects.requireNonNull(manager);
        FilterType packageType = FilterType.PACKAGE;
        // Case labels are ordinals, so they depend on the declaration order of EventCategory;
        // reordering its constants changes which branch runs.
        switch (category.ordinal()) {
            case 0: // CALL
                ArrayList<String> callPackages = new ArrayList<>();
                // When call types are configured, each one chooses its keys. When the field is
                // null, the watch model decides.
                if (manager.callTypes != null) {
                    callPackages.clear();
                    for (final NotificationCategory callType : manager.callTypes) {
                        // NotificationCategory ordinal 1 adds only the incoming-call key and
                        // ordinal 2 only the missed-call key. Any other ordinal adds all call
                        // keys, so duplicates are possible if several types are configured.
                        switch (callType.ordinal()) {
                            case 1:
                                // Only checks that the singleton exists; the key itself is read
                                // from the static NotificationKeys field.
                                Objects.requireNonNull(NotificationSourceManager.getInstance());
                                callPackages.add(NotificationKeys.incomingCallKey);
                                break;
                            case 2:
                                Objects.requireNonNull(NotificationSourceManager.getInstance());
                                callPackages.add(NotificationKeys.missedCallKey);
                                break;
                            default:
                                callPackages.addAll(NotificationSourceManager.getInstance().getCallKeys());
                                break;
                        }
                    }
                } else {
                    // Watch models matched by isLimerickOneOrTralee get only the incoming-call
                    // key; all others get every call key.
                    if (AppUtils.isLimerickOneOrTralee(service.getPairedWatchModelId())) {
                        Objects.requireNonNull(NotificationSourceManager.getInstance());
                        callPackages.add(NotificationKeys.incomingCallKey);
                    } else {
                        callPackages.addAll(NotificationSourceManager.getInstance().getCallKeys());
                    }
                }
                if (!enabled) {
                    manager.addPackages(callPackages);
                    manager.listenerStore.save();
                    return;
                } else {
                    // A null mode for the PACKAGE type would throw at the ordinal call, so the
                    // store must hold a mode for it.
                    FilterListMode listMode = manager.listenerStore.filterModes.get(packageType);
                    Set<String> filterApps = manager.listenerStore.filterSets.get(packageType);
                    // Mode ordinal 1 adds the missing call keys to the PACKAGE set and ordinal 0
                    // removes the present ones. For example, with mode ordinal 0 and a set holding
                    // the incoming-call key, that key is removed. Any other mode leaves the set
                    // alone, but the store is still saved.
                    switch (listMode.ordinal()) {
                        case 1:
                            for (final String str : callPackages) {
                                if (!filterApps.contains(str)) {
                                    manager.listenerStore.filterSets.get(packageType).add(str);
                                }
                            }
                            break;
                        case 0:
                            for (final String str : callPackages) {
                                if (filterApps.contains(str)) {
                                    manager.listenerStore.filterSets.get(packageType).remove(str);
                                }
                            }
                            break;
                    }
                    manager.listenerStore.save();
                }
                break;
            // Only enabling has an effect here: filter 1 is cleared and the change applied through
            // MainService. Disabling changes nothing.
            case 1:
                if (enabled) {
                    service.clearFilter(1);
                    service.applyFilterChanges(1);
                }
                break;
            case 2: // EMAIL
                // Copied into a new list before being handed to the manager, so the manager gets a
                // separate list from the one NotificationSourceManager returned.
                LinkedList<String> emailPackages = new LinkedList<>(NotificationSourceManager.getInstance().getEmailPackages(manager.appContext));
                if (!enabled) {
                    manager.addPackages(emailPackages);
                    manager.listenerStore.save();
                    return;
                } else {
                    manager.removePackages(emailPackages);
                    manager.listenerStore.save();
                }
                break;
            case 3: // MESSAGE
                LinkedList<String> messagePackages = new LinkedList<>(NotificationSourceManager.getInstance().getMessengerPackages(manager.appContext));
                // The SMS keys join the messenger packages, so they are added or removed together
                // with them.
                messagePackages.addAll(NotificationSourceManager.getInstance().getSmsKeys());
                // SMS packages are added in both directions, before the enabled check.
                manager.addPackages(new LinkedList<>(NotificationSourceManager.getInstance().getSmsPackages(manager.appContext)));
                if (!enabled) {
                    manager.addPackages(messagePackages);
                    manager.listenerStore.save();
                    return;
                } else {
                    manager.removePackages(messagePackages);
                    manager.listenerStore.save();
                }
                break;
            case 4: // OTHERS
                LinkedList<String> appPackages = new LinkedList<>(NotificationSourceManager.getInstance().getOtherPackages(manager.appContext));
                LinkedList<String> dialerPackages = new LinkedList<>(NotificationSourceManager.getInstance().getDialerPackages(manager.appContext));
                if (!enabled) {
                    // The mode is switched to BLACKLIST only for the duration of addPackages and
                    // then set to WHITELIST. The dialer packages are then taken out of the set, so
                    // calls are not caught by the others category.
                    manager.listenerStore.filterModes.put(packageType, FilterListMode.BLACKLIST);
                    manager.addPackages(appPackages);
                    manager.listenerStore.filterModes.put(packageType, FilterListMode.WHITELIST);
                    for (final String str : dialerPackages) {
                        manager.listenerStore.filterSets.get(packageType).remove(str);
                    }

                    // Runs before the calendar edits, so those removals are applied after the
                    // default-package sync.
                    manager.syncDefaultPackages(manager.appContext);
                    
                    // Remove the calendar apps from the package filter.
                    manager.listenerStore.filterSets.get(packageType).remove(
                            "com.google.android.calendar");
                    manager.listenerStore.filterSets.get(packageType).remove(
                            "com.android.calendar");
                    manager.listenerStore.save();
                    return;
                } else {
                    // Mirror of the disable branch: WHITELIST around removePackages, then
                    // BLACKLIST, with dialer packages added back into the set.
                    manager.listenerStore.filterModes.put(packageType, FilterListMode.WHITELIST);
                    manager.removePackages(appPackages);
                    manager.listenerStore.filterModes.put(packageType, FilterListMode.BLACKLIST);
                    for (final String str : dialerPackages) {
                        manager.listenerStore.filterSets.get(packageType).add(str);
                    }

                    manager.syncDefaultPackages(manager.appContext);

                    // Add the calendar apps back to the package filter.
                    manager.listenerStore.filterSets.get(packageType).add(
                            "com.google.android.calendar");
                    manager.listenerStore.filterSets.get(packageType).add(
                            "com.android.calendar");
                    manager.listenerStore.save();

                }
                break;
            case 5: // SOCIAL
                LinkedList<String> socialPackages = new LinkedList<>(NotificationSourceManager.getInstance().getSocialPackages(manager.appContext));
                if (!enabled) {
                    manager.addPackages(socialPackages);
                    manager.listenerStore.save();
                } else {
                    manager.removePackages(socialPackages);
                    manager.listenerStore.save();
                }
                break;
            // Toggles contact filtering as a whole, WHITELIST when enabled and DISABLED otherwise,
            // without touching any package set.
            case 6:
                if (enabled) {
                    manager.listenerStore.filterModes.put(FilterType.CONTACT, FilterListMode.WHITELIST);
                    manager.listenerStore.save();
                }
                else {
                    manager.listenerStore.filterModes.put(FilterType.CONTACT, FilterListMode.DISABLED);
                    manager.listenerStore.save();
                }
                break;
        }
    }
    public ListUpdateTask(final AppListManager controller, final EventCategory mode, final MainService service, final boolean enabled) {
        this.controller = controller;
        this.mode = mode;
        this.service = service;
        this.enabled = enabled;
    }
}
