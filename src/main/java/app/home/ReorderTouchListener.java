/*
 * The world clock counterpart of DragTouchListener: when a finger goes down on a row's reorder
 * handle, it asks the adapter's dragListener to start dragging that holder. It returns false, so
 * the touch is not consumed.
 */
package app.home;

import android.view.MotionEvent;
import android.view.View;

public final class ReorderTouchListener implements View.OnTouchListener {
    public final WorldClockListAdapter adapter;
    public final WorldClockListAdapter.WorldClockViewHolder holder;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Start dragging as soon as the reorder handle is pressed
        if (motionEvent.getActionMasked() == 0) {
            this.adapter.dragListener.onStartDrag(this.holder);
        }
        return false;
    }

    public ReorderTouchListener(WorldClockListAdapter worldClockAdapter, WorldClockListAdapter.WorldClockViewHolder worldClockViewHolder) {
        this.adapter = worldClockAdapter;
        this.holder = worldClockViewHolder;
    }
}
