package com.urlabsent;

/**
 * Singleton holding the three backend hosts and the URLs built from them: host 1 is the ad
 * host, host 2 the game host, host 3 the "add" host. HostConfig sets the hosts for a channel
 * and then calls urlHostManager; until then the default channel's hosts are in force.
 */
public class ConfigAbsent {
    private static ConfigAbsent instance = null;

    private String URL_HOST_1 = "ad.echo-host.example";
    private String URL_HOST_2 = "game.echo-host.example";
    private String URL_HOST_3 = "add.echo-host.example";

    private String URL_SEND_GAME_MESSAGE;
    private String URL_SEND_ADLOG;
    private String URL_AD_SHOW;
    private String URL_CHECK_CONNECT;
    private String URL_STAT_ADPLAY_TIMEINTERVEL;
    private String URL_PAY_LOG;
    private String URL_START_REPORT;
    private String URL_AD_CONFIG;
    private String URL_AD_DATA;

    /**
     * The constructor builds the URLs from the default hosts, so the getters never return null.
     */
    private ConfigAbsent() {
        urlHostManager();
    }

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized ConfigAbsent getInstance() {
        if (instance == null) {
            instance = new ConfigAbsent();
        }
        return instance;
    }

    /**
     * Changes only the host. URLs keep the old host until urlHostManager runs again.
     */
    public void setURL_HOST_1(String host) {
        URL_HOST_1 = host;
    }

    public void setURL_HOST_2(String host) {
        URL_HOST_2 = host;
    }

    public void setURL_HOST_3(String host) {
        URL_HOST_3 = host;
    }

    /**
     * Builds every URL from the hosts now set.
     */
    public void urlHostManager() {
        URL_SEND_ADLOG = "http://" + URL_HOST_1 + "/ad/log";
        URL_AD_SHOW = "http://" + URL_HOST_1 + "/ad/show";
        URL_STAT_ADPLAY_TIMEINTERVEL = "http://" + URL_HOST_1 + "/ad/playtime";
        URL_SEND_GAME_MESSAGE = "http://" + URL_HOST_2 + "/game/message";
        URL_PAY_LOG = "http://" + URL_HOST_2 + "/pay/log";
        // Only the connection check uses host 3. The start report, message and pay log use host 2.
        URL_CHECK_CONNECT = "http://" + URL_HOST_3 + "/connect/check";
        URL_START_REPORT = "http://" + URL_HOST_2 + "/game/start";
        URL_AD_CONFIG = "http://" + URL_HOST_1 + "/ad/config";
        URL_AD_DATA = "http://" + URL_HOST_1 + "/ad/data";
    }

    public String getURL_SEND_GAME_MESSAGE() {
        return URL_SEND_GAME_MESSAGE;
    }

    public String getURL_SEND_ADLOG() {
        return URL_SEND_ADLOG;
    }

    public String getURL_AD_SHOW() {
        return URL_AD_SHOW;
    }

    public String getURL_CHECK_CONNECT() {
        return URL_CHECK_CONNECT;
    }

    public String getURL_STAT_ADPLAY_TIMEINTERVEL() {
        return URL_STAT_ADPLAY_TIMEINTERVEL;
    }

    public String getURL_PAY_LOG() {
        return URL_PAY_LOG;
    }

    public String getURL_START_REPORT() {
        return URL_START_REPORT;
    }

    public String getURL_AD_CONFIG() {
        return URL_AD_CONFIG;
    }

    public String getURL_AD_DATA() {
        return URL_AD_DATA;
    }
}
