package app.worldclock.list.touch;

public interface ItemActionListener {

    /**
     * WorldClockListAdapter treats this as a list index, not an adapter position.
     */
    void onItemDismiss(int position);

    void onItemMove(int srcPos, int dstPos);
}
