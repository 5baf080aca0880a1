package app.view;

import java.util.Comparator;

public final class ValueComparator implements Comparator {
    public static final ValueComparator instance;

    static {
        instance = new ValueComparator();
    }

    @Override
    public final int compare(Object object0, Object object1) {
        ChartLabelView.ChartItem firstItem = (ChartLabelView.ChartItem) object0;
        ChartLabelView.ChartItem secondItem = (ChartLabelView.ChartItem) object1;
        long firstValue = firstItem.value;
        long secondValue = secondItem.value;
        // Ascending by value. Explicit comparisons avoid the overflow that casting a long
        // difference to int could cause.
        return firstValue > secondValue ? 1 : (firstValue == secondValue ? 0 : -1);
    }
}
