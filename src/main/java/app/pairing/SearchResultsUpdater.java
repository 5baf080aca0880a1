/*
 * Applies one batch of proximity readings to a WatchSearchFragment on the UI thread, posted from
 * its onReadings. A non-empty batch takes the first reading, reports it to the fragment's
 * listener, cancels the timeout and stops searching. If the fragment is still added, it then
 * switches to the found page with buttons and artwork for that watch. An empty batch sends the
 * fragment back to its searching view.
 */
package app.pairing;

import android.view.View;
import android.widget.Button;

import app.location.ResourceResolver;
import app.sync.ProximityReading;

import com.hp.wearable.tommy.R;

import java.util.List;
import java.util.Objects;

/**
 * Handles connected and not-found result for a normal search invocation.
 */
public final class SearchResultsUpdater implements Runnable {

    public final WatchSearchFragment fragment;
    /**
     * Raw list of ProximityReading items; run casts it without checking.
     */
    public final List devices;

    public SearchResultsUpdater(WatchSearchFragment fragment, List watches) {
        this.fragment = fragment;
        this.devices = watches;
    }

    @Override
    public final void run() {
        WatchSearchFragment self = this.fragment;
        List<ProximityReading> watches = this.devices;
        // Fails with a NullPointerException before any work if no fragment was given.
        Objects.requireNonNull(self);
        boolean foundWatches; // Did we find any watches during this scanning? Yes, if device list is not empty.
        foundWatches = watches.size() != 0;
        if (foundWatches) {
            ProximityReading watch;
            boolean multiple; // Is there more than one watch nearby?
            multiple = watches.size() > 1;
            // With several watches nearby, the first reading in the list is the one reported and
            // shown.
            watch = (ProximityReading)watches.get(0);
            // The watch is reported and scanning stopped before the isAdded check, so these happen
            // even when the views can no longer be updated.
            self.listener.onWatchSelected(watch);
            self.handler.removeCallbacks(self.timeoutRunnable);
            self.stopSearch();
            self.isScanning = false;
            if (self.isAdded()) {
                self.searchingContainer.setVisibility(View.GONE);
                self.watchFoundContainer.setVisibility(View.VISIBLE);
                self.isShowingSearch = true;
                int vis;
                // Two readings show the multiple label plus a weighted retry and pair button; one
                // reading hides the label and shows a single pair button.
                if (multiple) {
                    vis = View.VISIBLE;
                } else {
                    vis = View.GONE;
                }
                self.multipleFoundLabel.setVisibility(vis);
                self.watchImage.setVisibility(View.VISIBLE);
                if (multiple) {
                    Button retryBtn;
                    Button pairBtn;
                    retryBtn = (Button)(self.getActivity().getLayoutInflater().inflate(R.layout.button_style_weighted, self.connectedContainer, false)); // Parent is connectedContainer
                    retryBtn.setId(R.id.connectRetry_btn);
                    retryBtn.setText(R.string.btn_retry);
                    retryBtn.setOnClickListener(self.retryClickListener);
                    pairBtn = (Button)(self.getActivity().getLayoutInflater().inflate(R.layout.button_style_weighted, self.connectedContainer, false)); // Parent is connectedContainer
                    pairBtn.setId(R.id.connectPair_btn);
                    pairBtn.setText(R.string.watch_found_button);
                    pairBtn.setOnClickListener(self.pairClickListener);
                    // Clearing the container first keeps repeated runs from stacking buttons.
                    self.connectedContainer.removeAllViews();
                    self.connectedContainer.addView(retryBtn);
                    self.connectedContainer.addView(pairBtn);
                } else {
                    Button pairBtn1 = (Button)(self.getActivity()
                            .getLayoutInflater()
                            .inflate(R.layout.button_style_single, self.connectedContainer, false)); // Parent is connectedContainer
                    pairBtn1.setId(R.id.connectPair_btn);
                    pairBtn1.setText(R.string.watch_found_button);
                    pairBtn1.setOnClickListener(self.pairClickListener);
                    self.connectedContainer.removeAllViews();
                    self.connectedContainer.addView(pairBtn1);
                }

                ResourceResolver resolver = ResourceResolver.getInstance();
                short watchModelId = watch.getProximityValue();
                int position = resolver.indexOfCode(watchModelId);
                String packageName = self.getActivity().getPackageName();
                // Always the plain _background artwork here, looked up by the reading's model
                // code.
                int drawableId = resolver.getDrawableId("_background", position, packageName);
                if (drawableId != 0) { // Do not change image if no drawable is found
                    self.watchImage.setImageResource(drawableId);
                }
                if (!self.hasShownFound) {
                    self.hasShownFound = true;
                }
            }
        } else {
            // No watch found: go back to the search view.
            self.showSearching();
        }
    }
}
