package app.activity.callbacks;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.hp.wearable_template_app.activity.HomeActivity;

/**
 * Grid layout with the given column count; canScrollVertically() always returns false here.
 */
public class NonScrollingGridLayoutManager
    extends GridLayoutManager {
    public NonScrollingGridLayoutManager(HomeActivity activity, Context context, int columns) {
        super(context, columns);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
