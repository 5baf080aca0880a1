/*
 * Comparator for BarChartView entries, shared through one static instance, that places entries
 * with left horizontal gravity ahead of all others.
 */
package app.view;

import com.hp.wearable_template_app.views.BarChartView;

import java.util.Comparator;

// Left-aligned entries come first, ordered by label length
public final class AlignmentComparator implements Comparator {
    public static final AlignmentComparator instance;

    static {
        instance = new AlignmentComparator();
    }

    @Override
    public final int compare(Object object0, Object object1) {
        BarChartView.BarEntry firstEntry = (BarChartView.BarEntry) object0;
        BarChartView.BarEntry secondEntry = (BarChartView.BarEntry) object1;
        // Masking with 7 keeps the horizontal gravity bits, and 3 is Gravity.LEFT. Example: left
        // against centered gives -1; two centered entries give 0; left entries labelled "ab" and
        // "abcd" give -2.
        int firstGravity = firstEntry.gravity & 7;
        return firstGravity != 3 && (secondEntry.gravity & 7) != 3 ? 0
                : firstGravity != 3 ? 1
                : (secondEntry.gravity & 7) != 3 ? -1
                : firstEntry.label.length() - secondEntry.label.length();
    }
}
