/*
 * Gives each laid-out home tile a minimum height so that the rows share the list's height.
 */
package app.activity.callbacks;

import androidx.recyclerview.widget.RecyclerView;

import app.home.HomeTilesAdapter;
import com.hp.wearable_template_app.activity.HomeActivity;

public final class ListItemHeightAdjuster implements Runnable {
    public final HomeActivity activity;

    public ListItemHeightAdjuster(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        HomeTilesAdapter adapter = activity.adapter;
        // With padToEven the tiles form rows of the given column count, so the count becomes rows:
        // 6 tiles in 2 columns give 3.
        int itemCount = adapter.padToEven
            ? adapter.tiles.size()
            / adapter.columns
            : adapter.tiles.size();
        // Example: a 600 px list with 3 rows gives 600 / 3 - 4 = 196 px per item. A count of zero
        // would divide by zero.
        int singleItemHeight = (adapter.recyclerView.getHeight() / itemCount) - (itemCount + 1);

        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder vh
                = adapter.recyclerView.findViewHolderForAdapterPosition(i);
            // Holders for positions that are not currently laid out come back null and are
            // skipped.
            if (vh != null) {
                vh.itemView.setMinimumHeight(singleItemHeight);
            }
        }
    }
}
