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
        long firstTimestamp = firstItem.timestamp;
        long secondTimestamp = secondItem.timestamp;
        // Ascending by timestamp. Explicit comparisons avoid the overflow that casting a long
        // difference to int could cause.
        return firstTimestamp > secondTimestamp ? 1 : (firstTimestamp == secondTimestamp ? 0 : -1);
    }
}
