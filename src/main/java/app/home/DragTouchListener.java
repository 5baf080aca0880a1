/*
 * A touch listener for a favorite row's reorder handle that starts a drag through the adapter's
 * dragHelper for its view holder as soon as a finger goes down.
 */
package app.home;

import android.view.MotionEvent;
import android.view.View;

public final class DragTouchListener implements View.OnTouchListener {
    public final FavoriteContactsRecyclerAdapter adapter;
    public final FavoriteContactsRecyclerAdapter.FavoriteViewHolder holder;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Start dragging as soon as the reorder handle is pressed
        if (motionEvent.getActionMasked() == 0) {
            this.adapter.dragHelper.onStartDrag(this.holder);
        }
        // Returning false leaves the event unconsumed, so the view's other touch handling still
        // runs.
        return false;
    }

    public DragTouchListener(FavoriteContactsRecyclerAdapter favoriteContactsRecyclerAdapter, FavoriteContactsRecyclerAdapter.FavoriteViewHolder favoriteViewHolder) {
        this.adapter = favoriteContactsRecyclerAdapter;
        this.holder = favoriteViewHolder;
    }
}
