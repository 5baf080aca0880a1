/*
 * Comparator that orders StringPair objects by their first string only, through
 * AppUtils.compareStrings; any other argument type causes a ClassCastException from the cast.
 */
package app.location;

import app.settings.AppUtils;

import java.util.Comparator;

public final class NameComparator implements Comparator {
    public static final NameComparator instance = new NameComparator();

    @Override
    public final int compare(Object first, Object second) {
        StringPair firstPair = (StringPair) first;
        StringPair secondPair = (StringPair) second;
        return AppUtils.compareStrings(firstPair.first, secondPair.first);
    }
}
