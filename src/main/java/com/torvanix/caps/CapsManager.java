/*
 * Stores show counts in shared preferences, one counter per key, so they survive restarts. Each
 * key includes the current day or hour, so a new period starts reading fresh keys at zero and
 * nothing has to be reset. queryCaps reads the counts for a placement and its unit groups;
 * recordShow adds one to each of them. Both are synchronized on the one instance.
 */
package com.torvanix.caps;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Counts the shows of each placement and unit group by day and by hour.
 */
public class CapsManager {
    private static CapsManager instance = null;
    private final SharedPreferences prefs;

    private CapsManager(Context context) {
        // Uses the application context, so the singleton does not hold on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences("torvanix_caps", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; later calls return the same instance.
     */
    public static synchronized CapsManager getInstance(Context context) {
        if (instance == null) {
            instance = new CapsManager(context);
        }
        return instance;
    }

    /**
     * The show counts of the placement this day and hour, and of each unit group id given.
     */
    public static class CapsInfo {
        private int dayShowCount;
        private int hourShowCount;
        private final HashMap<String, Integer> unitGroupDay = new HashMap<String, Integer>();
        private final HashMap<String, Integer> unitGroupHour = new HashMap<String, Integer>();

        public int getDayShowCount() {
            return dayShowCount;
        }

        public int getHourShowCount() {
            return hourShowCount;
        }

        public int getUnitGroupDayShowCount(String ugId) {
            Integer count = unitGroupDay.get(ugId);
            return count == null ? 0 : count;
        }

        public int getUnitGroupHourShowCount(String ugId) {
            Integer count = unitGroupHour.get(ugId);
            return count == null ? 0 : count;
        }
    }

    /**
     * Formats the date in the device's default time zone, so a day runs from local midnight; for
     * placement "p1" the key is "d_" plus the eight date digits plus "_p1".
     */
    private static String dayKey(String id) {
        return "d_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_" + id;
    }

    /**
     * The same as dayKey but with the hour added, so each clock hour gets its own counter.
     */
    private static String hourKey(String id) {
        return "h_" + new SimpleDateFormat("yyyyMMddHH").format(new Date()) + "_" + id;
    }

    public synchronized CapsInfo queryCaps(String placeId, String[] ugIds) {
        CapsInfo info = new CapsInfo();
        info.dayShowCount = prefs.getInt(dayKey(placeId), 0);
        info.hourShowCount = prefs.getInt(hourKey(placeId), 0);
        // Null ids are skipped, and their counts read as zero through the getters.
        for (String ugId : ugIds) {
            if (ugId != null) {
                // Unit group counters are keyed by placement and group together, so the same group
                // under two placements is counted separately.
                info.unitGroupDay.put(ugId, prefs.getInt(dayKey(placeId + "_" + ugId), 0));
                info.unitGroupHour.put(ugId, prefs.getInt(hourKey(placeId + "_" + ugId), 0));
            }
        }
        return info;
    }

    public synchronized void recordShow(String placeId, String ugId) {
        SharedPreferences.Editor editor = prefs.edit();
        // A single show adds one to four counters: the placement's day and hour, and the unit
        // group's day and hour.
        for (String key : new String[] {dayKey(placeId), hourKey(placeId),
                dayKey(placeId + "_" + ugId), hourKey(placeId + "_" + ugId)}) {
            editor.putInt(key, prefs.getInt(key, 0) + 1);
        }
        // Writes synchronously, so a queryCaps that comes right after sees the new counts.
        editor.commit();
    }
}
