/*
 * ItemTouchHelper callback that passes drags and swipes to an ItemActionListener as raw adapter
 * positions and draws the moving row itself. onChildDraw saves the row's original elevation in a
 * view tag and offsets the row by the drag distance. clearView restores that elevation, resets the
 * translation and sets dragEnded, so the next draw drops elevation to 0 and clears the flag. Every
 * other draw lifts the row to elevation 100.
 */
package app.worldclock.list.touch;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.hp.wearable.tommy.R;

public class ReorderCallback extends ItemTouchHelper.Callback {

    public final ItemActionListener listener;

    public boolean dragEnded;

    public ReorderCallback(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // drag up/down, swipe start/end
        return 208947;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Adapter positions are passed; the listener maps them to list indices.
        listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true lets ItemTouchHelper keep the move it animated, so the listener's data
        // must be reordered to match.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The adapter position is passed through unchanged. DeletableItemCallback overrides this
        // and subtracts one.
        listener.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        View view = viewHolder.itemView;

        Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
        if (tag != null && tag instanceof Float) {
            float prevElevation = (Float) tag;
            view.setElevation(prevElevation);
        }
        // Clearing the tag lets the next drag capture a fresh original elevation.
        view.setTag(R.id.item_touch_helper_previous_elevation, null);

        view.setTranslationX(0f);
        view.setTranslationY(0f);

        dragEnded = true;
    }

    @Override
    public void onChildDraw(Canvas c,
                            RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder,
                            float dX,
                            float dY,
                            int actionState,
                            boolean isCurrentlyActive) {
        View view = viewHolder.itemView;

        // Captured once per drag: the tag check skips later frames, and the value is read before
        // any raising.
        if (isCurrentlyActive && view.getTag(R.id.item_touch_helper_previous_elevation) == null) {
            Float originalElevation = view.getElevation();
            float maxElevation = 0f;

            // Finds the highest elevation among the sibling rows so the dragged row can sit above
            // them.
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                if (child != view) {
                    float childElevation = child.getElevation();
                    if (childElevation > maxElevation) {
                        maxElevation = childElevation;
                    }
                }
            }
            view.setElevation(maxElevation + 1f);
            view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
        }

        view.setTranslationX(dX);
        view.setTranslationY(dY);

        // A dragEnded set by clearView lasts for one draw, which flattens the elevation to 0.
        if (dragEnded) {
            view.setElevation(0f);
            dragEnded = false;
        } else {
            view.setElevation(100f);
        }
    }
}
