/*
 * Callback that receives a whole batch of ProximityReading objects in one call.
 */
package app.sync;

import java.util.List;

public interface ProximityListener {
    void onReadings(List<ProximityReading> readings);
}
