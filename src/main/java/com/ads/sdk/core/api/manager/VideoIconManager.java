/*
 * Keeps one list of first icons, which grows with each show or showSecond call, and at most one
 * double icon, which showDouble replaces. Each icon is a colored TextView added over the content,
 * with the given pixel rectangle as its margins and size, and its tag holds the ad id. The click
 * tests read back those layout params rather than the drawn bounds, so they use the same
 * coordinates the caller used to place the icon. hide takes every icon off its parent and empties
 * this state.
 */
package com.ads.sdk.core.api.manager;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Draws the video icons over the activity at the rectangles the game gives, and tells whether a
 * point falls in one: the first icons (show, showSecond) and the double icon (showDouble).
 */
public class VideoIconManager {
    private static VideoIconManager instance = null;

    private final Activity activity;
    private final ArrayList<TextView> icons = new ArrayList<TextView>();
    private TextView doubleIcon = null;

    private VideoIconManager(Activity activity) {
        this.activity = activity;
    }

    public static synchronized VideoIconManager getInstance(Activity activity) {
        // A call with a different activity builds a fresh instance with empty state, and that
        // instance does not track icons placed by the previous one.
        if (instance == null || instance.activity != activity) {
            instance = new VideoIconManager(activity);
        }
        return instance;
    }

    /**
     * Offsets and sizes are pixels within the content frame. The color is the only thing that
     * tells the three kinds of icon apart on screen.
     */
    private TextView place(String extra, String adId, int x, int y, int width, int height, int color) {
        TextView icon = new TextView(activity);
        icon.setTag(adId);
        icon.setText(extra);
        icon.setTextColor(Color.WHITE);
        icon.setGravity(Gravity.CENTER);
        icon.setBackgroundColor(color);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        activity.addContentView(icon, params);
        return icon;
    }

    /**
     * Adds an orange icon to the first-icon list. Earlier icons stay in place.
     */
    public void show(String extra, String adId, int x, int y, int width, int height, boolean second) {
        icons.add(place(extra, adId, x, y, width, height, Color.rgb(230, 120, 0)));
    }

    /**
     * Uses the same list as show and differs only by its blue color, so isClicked cannot tell the
     * two apart.
     */
    public void showSecond(String extra, String adId, int x, int y, int width, int height, boolean second) {
        icons.add(place(extra, adId, x, y, width, height, Color.rgb(30, 90, 200)));
    }

    public void showDouble(String extra, String adId, int x, int y, int width, int height, boolean second) {
        // Only one double icon exists at a time: the previous one is taken off its parent before
        // the green one is placed.
        remove(doubleIcon);
        doubleIcon = place(extra, adId, x, y, width, height, Color.rgb(20, 140, 60));
    }

    private static boolean contains(View icon, float x, float y) {
        if (icon == null) {
            return false;
        }
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) icon.getLayoutParams();
        // Left and top edges are inside the icon, right and bottom edges outside. For margins
        // 10,20 and size 100x50, x from 10 up to but not including 110 hits, and y from 20 up to
        // but not including 70 hits.
        return x >= p.leftMargin && x < p.leftMargin + p.width && y >= p.topMargin && y < p.topMargin + p.height;
    }

    /**
     * Returns true when the point hits any first icon, whatever its ad id. The double icon is not
     * checked.
     */
    public boolean isClicked(float x, float y) {
        for (TextView icon : icons) {
            if (contains(icon, x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the point falls in a first icon shown for this ad id.
     */
    public boolean isClicked(float x, float y, String id) {
        for (TextView icon : icons) {
            // A null id matches nothing. The tag is compared with equals, so the id must exactly
            // match the ad id given when the icon was placed.
            if (id != null && id.equals(icon.getTag()) && contains(icon, x, y)) {
                return true;
            }
        }
        return false;
    }

    public boolean isClickedDouble(float x, float y) {
        return contains(doubleIcon, x, y);
    }

    private static void remove(View icon) {
        // An icon that is already detached, or was never attached, is skipped, so removing it
        // twice does nothing.
        if (icon != null && icon.getParent() != null) {
            ((ViewGroup) icon.getParent()).removeView(icon);
        }
    }

    public void hide() {
        for (TextView icon : icons) {
            remove(icon);
        }
        // Cleared after removal so that later click tests return false until new icons are shown.
        icons.clear();
        remove(doubleIcon);
        doubleIcon = null;
    }
}
