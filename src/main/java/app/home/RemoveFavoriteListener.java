/*
 * A click listener for a favorite row's remove button, bound to one FavoriteListDto at bind time.
 * It calls removeFavorite on the adapter, which does nothing if that item is no longer in the
 * list.
 */
package app.home;

import android.view.View;

import com.hp.models.dtos.FavoriteListDto;

public final class RemoveFavoriteListener implements View.OnClickListener {
    public final FavoriteContactsRecyclerAdapter adapter;
    public final FavoriteListDto favorite;

    @Override
    public final void onClick(View view) {
        this.adapter.removeFavorite(this.favorite);
    }

    public RemoveFavoriteListener(FavoriteContactsRecyclerAdapter favoriteContactsRecyclerAdapter, FavoriteListDto favoriteListDto) {
        this.adapter = favoriteContactsRecyclerAdapter;
        this.favorite = favoriteListDto;
    }
}
