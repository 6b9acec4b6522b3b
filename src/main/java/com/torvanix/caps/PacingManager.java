/*
 * Tracks the last show time of placements and unit groups in memory and answers whether each is
 * still inside its pacing window. Placement times are in a static map; unit group times are in the
 * singleton's instance map. Nothing is stored, so pacing restarts empty when the process starts.
 */
package com.torvanix.caps;

import com.torvanix.config.PlacementConfig;

import java.util.HashMap;

/**
 * Pacing: a placement, or a unit group of it, shown less than its pacing (milliseconds; -1 for
 * none) ago is in pacing.
 */
public class PacingManager {
    private static PacingManager instance = null;
    /**
     * Static, unlike the unit group map, so the static placement methods can use it without an
     * instance.
     */
    private static final HashMap<String, Long> placementShowTimes = new HashMap<String, Long>();
    private final HashMap<String, Long> unitGroupShowTimes = new HashMap<String, Long>();

    public static synchronized PacingManager getInstance() {
        if (instance == null) {
            instance = new PacingManager();
        }
        return instance;
    }

    private static boolean inPacing(Long lastShow, long pacing) {
        // A pacing of zero or less, or no recorded show, is never in pacing. With a pacing of
        // 30000 and a show 10000 ms ago, 10000 < 30000, so it is in pacing.
        return pacing > 0 && lastShow != null && System.currentTimeMillis() - lastShow < pacing;
    }

    public static synchronized boolean isPlacementInPacing(String placeId, PlacementConfig config) {
        return inPacing(placementShowTimes.get(placeId), config.getUnitPacing());
    }

    public static synchronized void updatePlacementShowTime(String placeId) {
        placementShowTimes.put(placeId, System.currentTimeMillis());
    }

    public synchronized boolean isUnitGroupInPacing(String placeId, PlacementConfig.UnitGroup unitGroup) {
        // Keyed as placement id, "_", then unit group id, the same form as
        // updateUnitGroupShowTime, so the two must stay in step.
        return inPacing(unitGroupShowTimes.get(placeId + "_" + unitGroup.ugId), unitGroup.pacing);
    }

    public synchronized void updateUnitGroupShowTime(String placeId, String ugId) {
        unitGroupShowTimes.put(placeId + "_" + ugId, System.currentTimeMillis());
    }
}
