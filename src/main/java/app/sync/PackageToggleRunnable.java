/*
 * Sets one package's visibility in the PACKAGE filter set of the manager's DataManager. How
 * membership is read depends on the filter mode's ordinal, and the store is saved only when the
 * set actually changes.
 */
package app.sync;

import app.filter.mode.FilterListMode;
import app.filter.rule.FilterType;

/**
 * Adds or removes a package from the package filter set depending on the filter mode.
 */
public final class PackageToggleRunnable implements Runnable {

    public final AppListManager manager;
    public final String packageName;
    public final boolean enabled;

    public PackageToggleRunnable(AppListManager manager, String packageName, boolean enabled) {
        super();
        this.manager = manager;
        this.packageName = packageName;
        this.enabled = enabled;
        return;
    }

    @Override
    public void run() {
            AppListManager mgr = this.manager;
            String pkg = this.packageName;
            boolean showNotification = this.enabled;
            FilterType packageType = FilterType.PACKAGE;
            FilterListMode filterMode = mgr.listenerStore.filterModes.get(packageType);
            // Membership is read once; the branches act only when it disagrees with the wanted
            // state, so a repeated run changes and saves nothing.
            boolean isPresent = mgr.listenerStore.filterSets.get(packageType).contains(pkg);

            switch (filterMode.ordinal()) {
                // Ordinal 0: a listed package is hidden, so showing it removes it and hiding it
                // adds it.
                case 0: {
                    if (isPresent && showNotification) {
                        mgr.listenerStore.filterSets.get(packageType).remove(pkg);
                        mgr.listenerStore.save();
                    } else {
                        if (!isPresent && !showNotification) {
                            mgr.listenerStore.filterSets.get(packageType).add(pkg);
                            mgr.listenerStore.save();
                        }
                    }
                    break;
                }
                // Ordinal 1: a listed package is shown, so the actions are reversed. Any other
                // ordinal leaves the set untouched.
                case 1: {
                    if (isPresent && !showNotification) {
                        mgr.listenerStore.filterSets.get(packageType).remove(pkg);
                        mgr.listenerStore.save();
                    } else {
                        if (!isPresent && showNotification) {
                            mgr.listenerStore.filterSets.get(packageType).add(pkg);
                            mgr.listenerStore.save();
                        }
                    }
                    break;
                }
            }

}
}
