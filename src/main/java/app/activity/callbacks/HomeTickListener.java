/*
 * A shared, stateless DurationListener whose onValue ignores every value, so INSTANCE can be
 * passed wherever a listener is required but nothing should happen.
 */
package app.activity.callbacks;

import app.sync.DurationListener;

import com.hp.wearable_template_app.activity.HomeActivity;

public final class HomeTickListener implements DurationListener {
    public static final HomeTickListener INSTANCE = new HomeTickListener();

    @Override // app.sync.DurationListener
    public final void onValue(long j) {
    }
}
