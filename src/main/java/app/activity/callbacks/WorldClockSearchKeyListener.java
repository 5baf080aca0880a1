package app.activity.callbacks;

import android.view.KeyEvent;
import android.view.View;

import app.worldclock.WorldClockController;
import app.worldclock.service.SearchRun;
import app.worldclock.service.WorldClockSearcher;

import com.hp.wearable_template_app.activity.WorldClockAddActivity;

public final class WorldClockSearchKeyListener implements View.OnKeyListener {
    public final WorldClockAddActivity activity;

    public WorldClockSearchKeyListener(WorldClockAddActivity worldClockAddActivity) {
        this.activity = worldClockAddActivity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        WorldClockAddActivity activity = this.activity;
        // Enter acts on key-down, other keys on key-up, when the field already holds the typed
        // character. Each press triggers one search, not two.
        if (keyEvent.getAction() == (keyCode == KeyEvent.KEYCODE_ENTER ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP)) {
            // Enter searches at once, other keys search after a delay
            if (keyCode != KeyEvent.KEYCODE_ENTER) {
                activity.controller.postEvent(activity.searchInput.getText().toString(), 500);
            } else {
                WorldClockController controller = activity.controller;
                String query = activity.searchInput.getText().toString();
                WorldClockSearcher searcher = controller.asyncService;
                // Enter posts the search straight to the searcher's handler. Nothing happens if
                // there is no searcher.
                if (searcher != null) {
                    synchronized (searcher) {
                        searcher.handler.post(new SearchRun(searcher, query));
                    }
                }
            }
        }
        // False leaves the key unconsumed, so the field still handles the typed key.
        return false;
    }
}
