/*
 * Binds each world clock city to a row showing its location as the city followed by optional state
 * and country parts.
 */
package app.home;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import app.event.adapter.ItemListAdapter;
import app.util.Logger;

import com.hp.models.dtos.WorldClockDto;
import com.hp.wearable.tommy.R;

import java.util.Collection;

public class WorldClockAdapter extends ItemListAdapter<WorldClockDto> {
    public WorldClockAdapter(@NonNull Context context, @NonNull Collection<WorldClockDto> clockCities, @LayoutRes int id)
    {
        super(context, clockCities, id);
    }

    @Override
    public void bindView(int position, View view) {
        ClockViewHolder holder = (ClockViewHolder) view.getTag();
        // The holder kept in the view's tag caches the label lookup for recycled rows.
        if (holder == null) {
            holder = new ClockViewHolder();
            holder.locationName = view.findViewById(R.id.text_location_name);
            view.setTag(holder);
        }
        WorldClockDto worldClockDto = this.items.get(position);
        // If the layout has no text_location_name view, the row is left unbound.
        if (holder.locationName != null) {
            // The state part is added only when getState() is non-null, non-empty and not the
            // literal text "null". The country part is added only when getCountry() is non-empty,
            // which requires a non-null country. Each part comes from Logger.concat given ", " and
            // the value.
            String locationName = Logger.builder(worldClockDto.getCity()).append(
                !(worldClockDto.getState() != null ? worldClockDto.getState() : "").isEmpty() && !worldClockDto.getState().equals("null")
                    ? Logger.concat(", ", worldClockDto.getState())
                    : "")
                .append(
                    !worldClockDto.getCountry().isEmpty()
                        ? Logger.concat(", ", worldClockDto.getCountry())
                        : "").toString();
            holder.locationName.setText(locationName);
        }
    }

    public static class ClockViewHolder {
        public TextView locationName;
    }
}
