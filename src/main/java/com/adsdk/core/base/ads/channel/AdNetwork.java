/*
 * Lists the ad networks and maps each to the singleton manager that loads and shows its ads. The
 * constant names are the lowercase network names that ParseType matches.
 */
package com.adsdk.core.base.ads.channel;

import com.adsdk.core.base.ads.channel.admob.AdmobManager;
import com.adsdk.core.base.ads.channel.facebook.FacebookManager;
import com.adsdk.core.base.ads.channel.sprinkle.SprinkleManager;
import com.adsdk.core.base.ads.channel.unity.UnityManager;
import com.adsdk.core.base.ads.channel.vungle.VungleManager;

import java.util.Locale;

public enum AdNetwork {
    /**
     * Null has an empty name and stands for no network in queues and parsing.
     */
    Null(""),
    vungle("vungle"),
    unity("unity"),
    sprinkle("sprinkle"),
    facebook("facebook"),
    admob("admob"),
    applovin("applovin"),
    mintegral("mintegral"),
    adcolony("adcolony"),
    mopub("mopub");

    private String _name = "";

    AdNetwork(String type) {
        this._name = type;
    }

    public AbstractAdManager Manager() {
        AbstractAdManager manager;
        // Five networks have their own manager; every other constant, Null included, gets the
        // fallback manager.
        switch (this) {
            case vungle:
                manager = VungleManager.getInstance();
                break;
            case unity:
                manager = UnityManager.getInstance();
                break;
            case sprinkle:
                manager = SprinkleManager.getInstance();
                break;
            case facebook:
                manager = FacebookManager.getInstance();
                break;
            case admob:
                manager = AdmobManager.getInstance();
                break;
            default:
                manager = FallbackManager.getInstance();
                break;
        }
        return manager;
    }

    public String GetName() {
        return this._name;
    }

    public static AdNetwork ParseType(String value) {
        // Example: "Unity" becomes "unity" and gives unity. "NULL" becomes "null", which matches
        // no constant because Null is capitalized, so it gives Null.
        AdNetwork result = Null;
        try {
            // Matching uses the locale-independent lowercase of the value against the constant
            // names; an unknown name or null input gives Null.
            result = valueOf(value.toLowerCase(Locale.ROOT));
        } catch (Exception e) {
            // Failures are printed and swallowed, so callers get Null instead of an exception.
            e.printStackTrace();
        }

        return result;
    }

    public void OnlineChannelTypeFail() {
        System.out.print("no no no n on o ");
    }

    public void OnlineChannelTypeInit() {
        int a = 0;

        for (int i = 0; i < 205; ++i) {
            a += i;
        }

        System.out.println(a);
    }

    public void OnlineChannelTypeError() {
        for (int i = 0; i < 60; ++i) {
            System.out.print("test");
        }

    }
}
