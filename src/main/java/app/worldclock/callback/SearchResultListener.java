/*
 * Receives each finished city search's results, as an empty list when nothing matched.
 */
package app.worldclock.callback;

import com.hp.models.dtos.WorldClockDto;

import java.util.ArrayList;

public interface SearchResultListener {
    void onResults(ArrayList<WorldClockDto> clockDtoArrayList);
}
