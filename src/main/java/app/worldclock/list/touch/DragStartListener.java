/*
 * Callback through which a row hands over its holder to start a drag.
 */
package app.worldclock.list.touch;

import androidx.recyclerview.widget.RecyclerView;

public interface DragStartListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
