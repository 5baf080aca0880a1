package app.worldclock.list.touch;

import androidx.recyclerview.widget.RecyclerView;

public class DeletableItemCallback extends ReorderCallback {

    public DeletableItemCallback(ItemActionListener listener) {
        super(listener);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A holder at adapter position 0 gets no flags, so it can be neither dragged nor swiped.
        return viewHolder.getAdapterPosition() != 0
                ? super.getMovementFlags(recyclerView, viewHolder)
                : 0;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // One is subtracted so the adapter receives a list index.
        listener.onItemDismiss(viewHolder.getAdapterPosition() - 1);
    }
}
