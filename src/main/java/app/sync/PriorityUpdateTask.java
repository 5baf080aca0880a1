/*
 * Assigns a priority value to every package of one notification category in the PRIORITY overrides
 * of AppListManager.listenerStore, then saves the store. The category's NotificationCategory
 * ordinal chooses the source package list from NotificationSourceManager. The value is stored as
 * its decimal string and replaces any earlier entry for the same package. Some categories also set
 * the SMS key or the PRIORITY default.
 */
package app.sync;

import app.filter.rule.OverrideType;
import app.notification.NotificationKeys;
import app.notification.NotificationSourceManager;

import java.util.Objects;

public final class PriorityUpdateTask implements Runnable {
    public final AppListManager controller;
    public final NotificationCategory type;
    public final int value;

    @Override
    public final void run() {
        AppListManager manager = controller;
        NotificationCategory category = type;
        int value = this.value;
        Objects.requireNonNull(manager);
        OverrideType oType = OverrideType.PRIORITY;
        // Branches are chosen by ordinal, so they depend on NotificationCategory's declaration
        // order. Ordinals 0 to 2 all write the dialer packages.
        switch (category.ordinal()) {
            case 0:
            case 1:
            case 2:
                for (final String packageName : NotificationSourceManager.getInstance().getDialerPackages(manager.appContext.getApplicationContext())) {
                    // Overwrites any existing priority for the package. For example, value 3 is
                    // stored as "3".
                    manager.listenerStore.overrides.get(oType).put(packageName, Integer.toString(value));
                }
                break;
            // Ordinal 3 and unknown ordinals write nothing, but the store is still saved below.
            case 3:
                break;
            case 4:
                for (final String packageName : NotificationSourceManager.getInstance().getEmailPackages(manager.appContext.getApplicationContext())) {
                    manager.listenerStore.overrides.get(oType).put(packageName, Integer.toString(value));
                }
                break;
            case 5:
                for (final String packageName : NotificationSourceManager.getInstance().getMessengerPackages(manager.appContext.getApplicationContext())) {
                    manager.listenerStore.overrides.get(oType).put(packageName, Integer.toString(value));
                }
                Objects.requireNonNull(NotificationSourceManager.getInstance());
                // The SMS key gets the same value as the messenger packages.
                manager.listenerStore.overrides.get(oType).put(NotificationKeys.smsKey, Integer.toString(value));
                break;
            case 6:
                for (final String packageName : NotificationSourceManager.getInstance().getOtherPackages(manager.appContext.getApplicationContext())) {
                    manager.listenerStore.overrides.get(oType).put(packageName, Integer.toString(value));
                }
                // This category also records the value as the PRIORITY default.
                manager.listenerStore.defaultValues.put(oType,Integer.toString(value));
                break;
            case 7:
                for (final String packageName : NotificationSourceManager.getInstance().getSocialPackages(manager.appContext.getApplicationContext())) {
                    manager.listenerStore.overrides.get(oType).put(packageName, Integer.toString(value));
                }
                break;
            default:
                break;
        }
        manager.listenerStore.save();
    }

    public PriorityUpdateTask(final AppListManager controller, final NotificationCategory type, final int value) {
        this.controller = controller;
        this.type = type;
        this.value = value;
    }
}
