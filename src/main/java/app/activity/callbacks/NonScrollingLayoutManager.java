/*
 * Linear layout manager whose canScrollVertically is always false, so the RecyclerView does not
 * scroll its items vertically itself; the HomeActivity argument is ignored.
 */
package app.activity.callbacks;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.hp.wearable_template_app.activity.HomeActivity;

public class NonScrollingLayoutManager extends LinearLayoutManager {

    public NonScrollingLayoutManager(HomeActivity _homeActivity, Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
