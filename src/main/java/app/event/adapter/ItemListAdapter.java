package app.event.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base list adapter that keeps its own copy of the items and inflates the row layout only when no
 * recycled view is offered. Subclasses fill each row through bindView.
 */
public abstract class ItemListAdapter<E> extends BaseAdapter {
    public      ArrayList<E>    items;
    public      Context         context;
    public      int             layoutId;

    public ItemListAdapter(Context context, Collection<E> collection, int layoutId) {
        this.context = context;
        // Because of the copy, later changes to the caller's collection do not reach the adapter.
        this.items = new ArrayList<>(collection);
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public E getItem(int idx) {
        return items.get(idx);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when it moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }

        bindView(position, view);
        return view;
    }

    public abstract void bindView(int position, View view);
}
