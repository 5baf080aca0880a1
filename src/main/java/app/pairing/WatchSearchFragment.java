package app.pairing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ble.BaseBleScanner;
import app.model.config.WatchConfig;
import app.sync.ProximityListener;
import app.sync.ProximityReading;
import app.sync.ProximityTracker;

import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.WatchNotFoundActivity;

import java.util.List;
import java.util.UUID;

/**
 * Fragment used for searching of the watches nearby.
 * It listens for watches nearby and allows to stop searching by user.
 */
public class WatchSearchFragment extends Fragment implements ProximityListener {

    /**
     * Indicates if application is currently scanning for all watches.
     */
    public boolean isScanning = false;

    /**
     * Indicates if a watch was found during last scanning.
     */
    public boolean hasShownFound = false;

    /**
     * Indicates if the view currently shows the found-watch page (and not the search page).
     */
    public boolean isShowingSearch = false;

    public long lastSearchTime; // time of the last search start or non-empty result

    /**
     * Read from the arguments with a default of 1, and passed on to the not-found page when the
     * timeout fires.
     */
    public int searchAttempts;

    public MainService watchService = null;

    // UI
    public TextView searchingDescr; // searching description
    public ImageView searchingImage; // searching animation
    public ImageView watchImage; // UI image to show a found watch
    public TextView multipleNotFoundDesc;
    public LinearLayout connectedContainer;
    public TextView multipleFoundLabel;

    /**
     * Handler that is used to postDelayed tasks (in this case it is closing activity after the timeout).
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    // Interface
    public WatchSearchListener listener;
    public RelativeLayout searchingContainer; // searching container
    public RelativeLayout watchFoundContainer; // container shown when a watch is found

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement WatchSearchListener, otherwise attaching fails.
            listener = (WatchSearchListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_smart_watch_searching, container, false);

        searchingContainer = view.findViewById(R.id.relative_searching_container);
        searchingDescr = view.findViewById(R.id.textview_searching_descr);
        watchFoundContainer = view.findViewById(R.id.container_watch_found);
        connectedContainer = view.findViewById(R.id.container_connected);

        searchingImage = view.findViewById(R.id.imageview_searching);
        watchImage = view.findViewById(R.id.imageview_watch);
        multipleNotFoundDesc = view.findViewById(R.id.textview_multiple_not_found_desc);
        multipleFoundLabel = view.findViewById(R.id.multipleFound_lbl);
        lastSearchTime = System.currentTimeMillis();
        // The fragment must be created with arguments, or this line throws.
        searchAttempts = getArguments().getInt("SEARCH_ATTEMPTS", 1);

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        // stop AnimationDrawable here
        if (searchingImage != null) {
            ((AnimationDrawable) searchingImage.getDrawable()).stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cleared so no activity reference is kept once the view is gone.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregisters from the tracker, stops the scan and cancels the timeout. onResume starts
        // all three again.
        stopSearch();
    }

    @Override
    public void onResume() {
        super.onResume();

        startSearch();

        // Restart the searching animation
        if (searchingImage != null) {
            AnimationDrawable anim = (AnimationDrawable) searchingImage.getDrawable();
            anim.setCallback(searchingImage);
            anim.setVisible(true, true);
            anim.start();
        }
    }

    @Override
    public void onReadings(List<ProximityReading> readingList) {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastSearchTime;

        // Readings within 3000 ms of the last search start or non-empty result are dropped. For
        // example, with the last one at t=10000, a batch at 12500 is ignored and one at 13100 is
        // passed on. Empty batches don't move the timer, so once the gap has passed, each empty
        // batch reaches the UI.
        if (timeDiff > 3000) {
            if (readingList.size() > 0) { // reset timer only in case of non empty list
                lastSearchTime = currentTime; // reset last search time
            }

            // update the UI on the main thread
            getActivity().runOnUiThread(new SearchResultsUpdater(this, readingList));
        }
    }

    /**
     * Shows search view.
     */
    public void showSearching() {
        // While scanning, startSearch has already armed the 20 s timeout. Only when not scanning
        // is it armed here.
        if (!isScanning) {
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, 20000L);
        }

        // Views are only updated while the fragment is added
        if (!isAdded()) {
            return;
        }

        searchingContainer.setVisibility(View.VISIBLE);
        searchingDescr.setVisibility(View.VISIBLE);
        watchFoundContainer.setVisibility(View.GONE);

        isShowingSearch = false;

        multipleNotFoundDesc.setVisibility(View.GONE);
    }

    public final void startSearch() {
        if (watchService != null) {
            // restart scanning
            WatchConfig defaultWatchConfig = WatchConfig.defaults;
            // The normalPrimaryServiceUuid in the default config must parse as a UUID, or fromString throws and no
            // scan starts.
            UUID filterUuid = UUID.fromString(defaultWatchConfig.normalPrimaryServiceUuid);
            short vendorId = defaultWatchConfig.vendorIdValue;
            BaseBleScanner scanner = watchService.scanManager;
            scanner.filterUuid = filterUuid;
            scanner.vendorId = vendorId;
            scanner.deviceFilter = null;
            scanner.runScannerCore(true, false);

            // Start monitoring devices
            ProximityTracker devMgr = this.watchService.connectionHelper;
            // Changed under the list's lock. The scan callback is registered with the service only
            // by the first listener and removed with the last, so all listeners share one
            // registration.
            synchronized (devMgr.listeners) {
                if (devMgr.listeners.size() == 0) {
                    devMgr.service.addScanResultListener(devMgr.scanCallback);
                }
                // Keeps repeated calls, such as resume after retry, from adding this fragment
                // twice.
                if (!devMgr.listeners.contains(this)) {
                    devMgr.listeners.add(this);
                }
            }

            // Begin timeout
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, 20000L);
            isScanning = true;
        }
    }

    public final void stopSearch() {
        if (watchService != null) {
            // Stop monitoring devices
            ProximityTracker devMgr = watchService.connectionHelper;
            synchronized (devMgr.listeners) {
                devMgr.listeners.remove(this);
                if (devMgr.listeners.size() == 0) {
                    devMgr.service.removeScanResultListener(devMgr.scanCallback);
                }
            }

            this.watchService.stopBleScan();

            // Stop timeout
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    /*
     * Button listeners
     */

    /**
     * Handles timeout. If timeout is triggered, start a new activity showing the "watch not found" page.
     */
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The host activity is finished after launching, so the search screen is not left
            // behind the not-found page.
            Intent resultIntent = new Intent();

            resultIntent.putExtra("SEARCH_ATTEMPTS", searchAttempts);
            resultIntent.setClass(getActivity(), WatchNotFoundActivity.class);
            getActivity().startActivity(resultIntent);
            getActivity().finish();
        }
    };

    public View.OnClickListener pairClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (watchService != null) {
                stopSearch();
            }

            listener.onPairRequested();
        }
    };

    public View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Restarting the clock makes onReadings drop batches for the next 3000 ms.
            lastSearchTime = System.currentTimeMillis(); // reset last search time

            showSearching();
            startSearch(); // it will automatically reset timer
        }
    };

    public interface WatchSearchListener {
        void onWatchSelected(final ProximityReading reading);

        void onPairRequested();
    }
}
