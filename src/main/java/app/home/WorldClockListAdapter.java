/*
 * Feeds a RecyclerView of world clocks in which row 0 is a local-time entry built on the fly and
 * every later row shows cities at index position minus one. Binding builds the location label,
 * shifts the current time by each city's offset, and shows the remove and reorder controls only in
 * edit mode. Drag moves and dismissals arrive through ItemActionListener. They reorder the shared
 * cities list in place, notify the view with the shifted position, and then refresh the host
 * activity's add button and options menu.
 */
package app.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.hp.models.dtos.WorldClockDto;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.WorldClockListActivity;

import app.location.LocaleHelper;
import app.model.config.WatchPrefs;
import app.worldclock.list.touch.DragStartListener;
import app.worldclock.list.touch.ItemActionListener;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WorldClockListAdapter extends RecyclerView.Adapter
        implements ItemActionListener {

    public Context context;
    /**
     * Read only while binding, so a change shows up as rows are rebound.
     */
    public boolean editMode;
    /**
     * Not set by the constructor; while it is null the list shows only the local-time row.
     */
    public List<WorldClockDto> cities;
    public WorldClockHost host;
    public DragStartListener dragListener;
    public WatchPrefs settings;
    /**
     * Local zone offset in milliseconds; subtracted from now for every row's time and converted to
     * seconds for the row 0 entry.
     */
    public int localOffsetMillis;

    public static class WorldClockViewHolder extends RecyclerView.ViewHolder {

        public final TextView timeText;
        public final TextView locationText;
        public final ImageView removeButton;
        public final ImageView reorderButton;

        public WorldClockViewHolder(View view) {
            super(view);

            timeText = view.findViewById(R.id.text_view_time);
            locationText = view.findViewById(R.id.text_view_location_name);
            removeButton = view.findViewById(R.id.image_view_remove);
            reorderButton = view.findViewById(R.id.image_view_reorder);
        }
    }

    public WorldClockListAdapter(Context context,
                              WorldClockHost host,
                              DragStartListener dragListener, int localOffsetMillis) {
        this.host = host;
        this.dragListener = dragListener;
        this.localOffsetMillis = localOffsetMillis;
        // Preferences are loaded once here, and binding reads clockFormat24H from this snapshot.
        WatchPrefs settings = new WatchPrefs(context.getApplicationContext());
        settings.loadPreferences();
        this.settings = settings;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WorldClockViewHolder vh = (WorldClockViewHolder) holder;

        final WorldClockDto city;
        // Row 0 has no backing list entry; its DTO carries the local offset truncated to whole
        // seconds, so the time shift below cancels out to the current local time.
        if (position == 0) {
            city = new WorldClockDto("", context.getString(R.string.world_clock_edit_local_time_item), "", "", (int) TimeUnit.MILLISECONDS.toSeconds(localOffsetMillis), 0, 0, 0);
        } else {
            city = cities.get(position - 1);
        }


        String cityName = city.getCity();

        String state = city.getState() != null ? city.getState() : "";
        String country = city.getCountry();

        StringBuilder locationBuilder = new StringBuilder().append(cityName);

        // A state is added only when it is non-empty and not the literal text "null". For example,
        // city "Austin", state "TX", country "US" gives "Austin, TX, US", while state "null" gives
        // "Austin, US".
        if (!state.isEmpty() && !city.getState().equals("null")) {
            locationBuilder.append(", " + state);
        }

        if (!country.isEmpty()) {
            locationBuilder.append(", " + country);
        }

        vh.locationText.setText(locationBuilder.toString());

        long cityOffsetMillis;
        // DTO offsets are in seconds; in daylight time the DST offset is added to the raw one
        // before the conversion to milliseconds.
        if (city.inDaylightTime()) {
            cityOffsetMillis = TimeUnit.SECONDS.toMillis(city.getRawOffset() + city.getDstOffset());
        } else {
            cityOffsetMillis = TimeUnit.SECONDS.toMillis(city.getRawOffset());
        }

        final Calendar localTime = Calendar.getInstance();
        // Shifts now by the city offset minus localOffsetMillis. Example: a local offset of
        // 3,600,000 ms and a city raw offset of -18,000 s without DST gives -18,000,000 -
        // 3,600,000 = -21,600,000 ms, six hours behind local time.
        localTime.setTimeInMillis(System.currentTimeMillis() - localOffsetMillis + cityOffsetMillis);
        Date localDate = localTime.getTime();
        LocaleHelper lh = LocaleHelper.getInstance();
        String formattedTime = lh.formatTime(localDate, settings.clockFormat24H);
        vh.timeText.setText(formattedTime);

        if (position == 0) {
            // Row 0 never offers removal; in edit mode it is INVISIBLE rather than GONE, so it
            // still reserves the button's space like the other rows.
            vh.removeButton.setVisibility(editMode ? View.INVISIBLE : View.GONE);
        } else {
            vh.removeButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }

        vh.reorderButton.setVisibility(!editMode || position == 0 ? View.INVISIBLE : View.VISIBLE);

        // Listeners are set again on every bind because holders are recycled across positions; the
        // delete listener captures this row's DTO, not its position.
        vh.reorderButton.setOnTouchListener(new ReorderTouchListener(this, vh));

        vh.removeButton.setOnClickListener(new WorldClockDeleteListener(this, city));
    }

    @Override
    public int getItemCount() {
        // One extra slot for the local-time row, which gives 1 when cities is null.
        return cities != null ? cities.size() + 1 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_world_clock, parent, false);
        return new WorldClockViewHolder(view);
    }

    public final void removeCity(WorldClockDto city) {
        // indexOf relies on WorldClockDto equality, and a city not in the list is ignored.
        int deletePosition = cities.indexOf(city);
        if (deletePosition != -1) {
            cities.remove(city);
            // List index i is adapter position i + 1. host is then cast to WorldClockListActivity,
            // so any other WorldClockHost throws ClassCastException.
            notifyItemRemoved(deletePosition + 1);
            ((WorldClockListActivity) host).updateAddButtonState(cities);
            ((WorldClockListActivity) host).invalidateOptionsMenu();
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // position is already a list index, so no shift is applied here.
        removeCity(cities.get(position));
    }


    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // adapter position 0 is the local time row, so list indices are shifted by one
        if (fromPosition < toPosition) {
            // Moving down bubbles the item one list slot at a time. Adapter 1 to 3 swaps list
            // indices (0,1) and then (1,2), so index 0 ends at 2.
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(cities, i - 1, i);
            }
        } else if (toPosition != 0) {
            // Moving up bubbles the other way: adapter 3 to 1 swaps (1,2) and then (0,1). A target
            // of 0, the local-time row, moves nothing.
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(cities, i - 2, i - 1);
            }
        }

        // The view is notified and the rearrangement logged to Firebase Analytics only when the
        // target is not the local-time row.
        if (toPosition != 0) {
            notifyItemMoved(fromPosition, toPosition);
            Bundle bundle = new Bundle();
            bundle.putString("description", "Location_Rearranged");
            com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent("World_Clock", bundle);
        }

        ((WorldClockListActivity) host).updateAddButtonState(cities);

        ((WorldClockListActivity) host).invalidateOptionsMenu();
    }

    /**
     * Declares no methods; the adapter casts the host to WorldClockListActivity, so the object
     * passed in must be one.
     */
    public interface WorldClockHost {
    }
}
