/*
 * Reads AdsController.channelCode, which must be set first. It uses the code to choose three
 * server hosts for the shared URL configuration and whether Flurry is switched on.
 */
package com.adsdk.core.base.ads;

import android.content.Context;

import com.adsdk.core.base.AppLog;
import com.gardefen.absentflurry.FlurryApiAbsent;
import com.urlabsent.ConfigAbsent;

public class HostConfig {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static HostConfig instance = new HostConfig();

    private HostConfig() {
    }

    public static HostConfig getInstance() {
        return instance;
    }

    public boolean isDefaultChannel() {
        // Compares against the code AdsController starts with, so this stays true until
        // channelCode is changed.
        return "06".equals(AdsController.channelCode);

    }

    public static void initFlurry(Context activity) {
        // Only code "03" turns Flurry on; any other code leaves it untouched.
        if ("03".equals(AdsController.channelCode)) {
            FlurryApiAbsent.flurrySwitch(true);
            FlurryApiAbsent.judgeMcc(activity);
            AppLog.logMessage("flurrySwitch  true");
        }
    }

    public static void applyHostConfig() {
        // A null channelCode makes this string switch throw a NullPointerException. An unknown
        // code matches no case and leaves the hosts as they were.
        switch (AdsController.channelCode) {

            case "06":
                ConfigAbsent.getInstance().setURL_HOST_1("ad.echo-host.example");
                ConfigAbsent.getInstance().setURL_HOST_2("game.echo-host.example");
                ConfigAbsent.getInstance().setURL_HOST_3("add.echo-host.example");
                break;
            case "02":
                ConfigAbsent.getInstance().setURL_HOST_1("ad.bravo-host.example");
                ConfigAbsent.getInstance().setURL_HOST_2("game.bravo-host.example");
                ConfigAbsent.getInstance().setURL_HOST_3("add.bravo-host.example");
                break;
            case "03":
                ConfigAbsent.getInstance().setURL_HOST_1("ad.charlie-host.example");
                ConfigAbsent.getInstance().setURL_HOST_2("game.charlie-host.example");
                ConfigAbsent.getInstance().setURL_HOST_3("add.charlie-host.example");
                break;
            case "04":
                ConfigAbsent.getInstance().setURL_HOST_1("ad.delta-host.example");
                ConfigAbsent.getInstance().setURL_HOST_2("game.delta-host.example");
                ConfigAbsent.getInstance().setURL_HOST_3("add.delta-host.example");
                break;
            case "01":
                ConfigAbsent.getInstance().setURL_HOST_1("ad.alpha-host.example");
                ConfigAbsent.getInstance().setURL_HOST_2("game.alpha-host.example");
                ConfigAbsent.getInstance().setURL_HOST_3("add.alpha-host.example");
                break;

        }
        // Runs for every code, known or not, after any host change above.
        ConfigAbsent.getInstance().urlHostManager();
    }
}
