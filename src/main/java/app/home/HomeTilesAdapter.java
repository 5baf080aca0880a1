/*
 * A RecyclerView adapter for the home screen grid of HomeMenuItem tiles. The constructor may
 * append a BLANK tile to make the count even, and each inflated view gets a minimum height derived
 * from the RecyclerView's height and the row count. Each bound tile gets a label and icon by
 * ordinal, a banded background, and a HomeTileClickListener carrying the listener and that tile.
 */
package app.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.menu.HomeMenuItem;

import com.hp.wearable.tommy.R;

import java.util.ArrayList;

public class HomeTilesAdapter extends RecyclerView.Adapter<HomeTilesAdapter.HomeTileViewHolder> {
    /**
     * The grid's column count, used for banding backgrounds and, with padding, for counting rows;
     * it must not be zero.
     */
    public final int columns;
    public HomeTileActionListener listener;
    /**
     * When this is set, the tile list is padded to an even count and rows are counted as tiles
     * divided by columns.
     */
    public boolean padToEven;
    public RecyclerView recyclerView;
    public ArrayList<HomeMenuItem> tiles;

    public interface HomeTileActionListener {
    }

    public HomeTilesAdapter(RecyclerView recyclerView, ArrayList<HomeMenuItem> arrayList, int columns, HomeTileActionListener homeTileActionListener, boolean padToEven) {
        this.recyclerView = recyclerView;
        // The caller's list is stored as is, so the BLANK padding below is added to that same
        // list.
        this.tiles = arrayList;
        this.columns = columns;
        this.listener = homeTileActionListener;
        this.padToEven = padToEven;
        // Pad with a blank tile so the grid has an even number of cells
        if (!padToEven || arrayList.size() % 2 == 0) {
            return;
        }
        this.tiles.add(HomeMenuItem.BLANK);
    }

    @Override
    public int getItemCount() {
        return this.tiles.size();
    }

    @Override
    public void onBindViewHolder(HomeTileViewHolder homeTileViewHolder, int i) {
        int background;
        // Bands by the rounded value of i / columns, with halves rounding up. With 2 columns, i =
        // 0..5 give 0, 1, 1, 2, 2, 3, so the backgrounds run 1, 2, 2, 1, 1, 2, a checkerboard.
        if (Math.round((float) i / this.columns) % 2 == 0) {
            background = R.drawable.background_1;
        } else {
            background = R.drawable.background_2;
        }
        HomeMenuItem menuItem = this.tiles.get(i);
        homeTileViewHolder.bindMenuItem(menuItem);
        homeTileViewHolder.itemRoot.setBackgroundResource(background);
        homeTileViewHolder.itemRoot.setOnClickListener(new HomeTileClickListener(this.listener, menuItem));
    }

    @Override
    public HomeTileViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        HomeTilesAdapter homeTilesAdapter = this;
        Context context = viewGroup.getContext();
        View inflate = LayoutInflater.from(context).inflate(R.layout.recyclerview_home_item, viewGroup, false);
        // This is the row count: with padding it is tiles divided by columns, otherwise it is the
        // tile count, and it must be at least 1. For example, 6 tiles in 2 columns give 3 rows, so
        // a 900-pixel-tall parent yields a minimum of 300 - 4 = 296.
        int size = homeTilesAdapter.padToEven ? homeTilesAdapter.tiles.size() / homeTilesAdapter.columns : homeTilesAdapter.tiles.size();
        inflate.setMinimumHeight((viewGroup.getHeight() / size) - (size + 1));
        return new HomeTileViewHolder(inflate);
    }

    public static class HomeTileViewHolder extends RecyclerView.ViewHolder {
        public Context context;
        public ImageView icon;
        public View itemRoot;
        public TextView label;

        public HomeTileViewHolder(View view) {
            super(view);
            this.itemRoot = view;
            this.context = view.getContext();
            this.label = (TextView) view.findViewById(R.id.homeScreen_lbl);
            this.icon = (ImageView) view.findViewById(R.id.homeScreen_img);
        }

        private void bindMenuItem(HomeMenuItem menuItem) {
            String title;
            Drawable drawable;
            // The ordinal order 0 to 4 matches HomeTileClickListener. Any other ordinal gets a
            // null title and icon, leaving an empty tile.
            Context context = this.context;
            int ordinal = menuItem.ordinal();
            if (ordinal == 0) {
                title = context.getString(R.string.home_tiles_shop_titletext);
            } else if (ordinal == 1) {
                title = context.getString(R.string.home_tiles_activity_titletext);
            } else if (ordinal == 2) {
                title = context.getString(R.string.home_tiles_notifications_titletext);
            } else if (ordinal == 3) {
                title = context.getString(R.string.home_tiles_worldclock_titletext);
            } else if (ordinal == 4) {
                title = context.getString(R.string.settings_title);
            } else {
                title = null;
            }
            this.label.setText(title);
            ImageView imageView = this.icon;
            if (ordinal == 0) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_shop);
            } else if (ordinal == 1) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_activity);
            } else if (ordinal == 2) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_alert);
            } else if (ordinal == 3) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_worldclock);
            } else if (ordinal == 4) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_settings);
            } else {
                drawable = null;
            }
            imageView.setImageDrawable(drawable);
        }
    }
}
