/*
 * A RecyclerView adapter that shows the ordered favorites as numbered rows and lets the user
 * reorder them by drag or remove them. In edit mode the remove and reorder controls appear; the
 * reorder handle passes its holder to dragHelper, and the ItemActionListener callbacks onItemMove
 * and onItemDismiss change items. After each change the adapter notifies the RecyclerView and
 * passes the list to the host, which is cast to NotificationFavoriteContactsActivity, so the host
 * must be that activity. items must be set before any binding or move.
 */
package app.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.worldclock.list.touch.DragStartListener;
import app.worldclock.list.touch.ItemActionListener;

import com.hp.models.dtos.FavoriteListDto;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.NotificationFavoriteContactsActivity;

import java.util.Collections;
import java.util.List;

public class FavoriteContactsRecyclerAdapter extends RecyclerView.Adapter<FavoriteContactsRecyclerAdapter.FavoriteViewHolder> implements ItemActionListener {
    public DragStartListener dragHelper;
    /**
     * Until this is assigned, getItemCount reports 0, but the other methods index the list
     * directly.
     */
    public List<FavoriteListDto> items;
    public FavoriteContactsHost host;
    /**
     * When this is false, the remove button is GONE while the reorder handle is INVISIBLE and so
     * keeps its space.
     */
    public boolean inEditMode = false;

    public interface FavoriteContactsHost {
    }

    public FavoriteContactsRecyclerAdapter(FavoriteContactsHost favoriteContactsHost, DragStartListener dragStartListener) {
        this.host = favoriteContactsHost;
        this.dragHelper = dragStartListener;
    }

    @Override // app.worldclock.list.touch.ItemActionListener
    public void onItemDismiss(int i) {
        removeFavorite(this.items.get(i));
    }

    @Override // app.worldclock.list.touch.ItemActionListener
    public void onItemMove(int i, int i2) {
        // Adjacent swaps shift the item one step at a time and keep the others in order, for
        // example moving 0 to 2 in [A,B,C] gives [B,A,C] and then [B,C,A].
        if (i < i2) {
            for (int i3 = i; i3 < i2; i3++) {
                Collections.swap(this.items, i3, i3 + 1);
            }
        } else {
            for (int i4 = i; i4 > i2; i4--) {
                Collections.swap(this.items, i4, i4 - 1);
            }
        }
        // notifyItemMoved lets the RecyclerView animate the single move instead of redrawing every
        // row.
        notifyItemMoved(i, i2);
        ((NotificationFavoriteContactsActivity) this.host).updateFavoritesView(this.items);
    }

    public static class FavoriteViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final ImageView removeButton;
        public final ImageView reorderButton;

        public FavoriteViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.text_view_contact_name);
            this.removeButton = (ImageView) view.findViewById(R.id.image_view_remove);
            this.reorderButton = (ImageView) view.findViewById(R.id.image_view_reorder);
        }
    }

    @Override
    public int getItemCount() {
        List<FavoriteListDto> list = this.items;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(FavoriteViewHolder favoriteViewHolder, int i) {
        FavoriteListDto favoriteListDto = this.items.get(i);
        // The number prefix is the position plus one, so position 0 shows "1. Name".
        favoriteViewHolder.nameView.setText(String.format("%s. %s", Integer.valueOf(i + 1), favoriteListDto.getName()));
        favoriteViewHolder.removeButton.setVisibility(this.inEditMode ? View.VISIBLE : View.GONE);
        favoriteViewHolder.reorderButton.setVisibility(!this.inEditMode ? View.INVISIBLE : View.VISIBLE);
        // Fresh listeners are made on each bind, each capturing this holder and the item now at
        // this position.
        favoriteViewHolder.reorderButton.setOnTouchListener(new DragTouchListener(this, favoriteViewHolder));
        favoriteViewHolder.removeButton.setOnClickListener(new RemoveFavoriteListener(this, favoriteListDto));
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FavoriteViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_notification_favorite, viewGroup, false));
    }

    public final void removeFavorite(FavoriteListDto favoriteListDto) {
        // indexOf matches by equals, so an item that is already gone does nothing. remove(Object)
        // then drops the first equal element, which is the one at indexOf.
        int indexOf = this.items.indexOf(favoriteListDto);
        if (indexOf != -1) {
            this.items.remove(favoriteListDto);
            notifyItemRangeRemoved(indexOf, 1);
            ((NotificationFavoriteContactsActivity) this.host).updateFavoritesView(this.items);
        }
    }
}
