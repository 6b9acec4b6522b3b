/*
 * Every public method builds a map of string parameters, converting numbers with String.valueOf,
 * and passes it with a fixed event name to logEvent, the single gate that checks the static
 * isSendFlurry flag. Events raised before flurrySwitch(true) are dropped, not kept. goods, charge
 * and product give the shared parameter layouts of the pairs getGoods/consumeGoods,
 * doCharge/chargeSuccess and chargeRep/chargeSuc, so each pair sends the same keys under different
 * event names.
 */
package com.gardefen.absentflurry;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Flurry statistics, the twin of FacebookAbsent: each call logs one Flurry event with its
 * values as parameters while sending is switched on (HostConfig does that for channel 03).
 */
public class FlurryApiAbsent {

    /**
     * Off by default. flurrySwitch sets it, and the setting applies to every later event.
     */
    private static boolean isSendFlurry = false;
    /**
     * Holds the last country read by judgeMcc and keeps that value when a later read fails.
     */
    private static String simCountry = "";

    public static void flurrySwitch(boolean t) {
        isSendFlurry = t;
    }

    /**
     * Reads the SIM's country code and logs it.
     */
    public static String judgeMcc(Context ctx) {
        // A missing service or a failed lookup is printed and swallowed. The event still goes out
        // with the previous value.
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            simCountry = tm.getSimCountryIso();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("country", simCountry);
        logEvent("judge_mcc", params);
        return simCountry;
    }

    public static void reflowUser() {
        // An empty map is sent with the event name, so the event has no parameters.
        logEvent("reflow_user", new HashMap<String, String>());
    }

    /**
     * All four values go out as strings, so level 3 becomes "3".
     */
    public static void gotoGameLevels(String car, int type, int level, int stage) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("car", car);
        params.put("type", String.valueOf(type));
        params.put("level", String.valueOf(level));
        params.put("stage", String.valueOf(stage));
        logEvent("goto_game_levels", params);
    }

    public static void getGoods(String label, int count, int type, int level) {
        logEvent("get_goods", goods(label, count, type, level));
    }

    public static void consumeGoods(String label, int count, int type, int level) {
        logEvent("consume_goods", goods(label, count, type, level));
    }

    public static void buttonClick(String label, int position) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", label);
        params.put("position", String.valueOf(position));
        logEvent("button_click", params);
    }

    public static void userCar(String car, int level) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("car", car);
        params.put("user_level", String.valueOf(level));
        logEvent("user_car", params);
    }

    public static void userControl(int level, String acceleration, String clickAmount) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("level", String.valueOf(level));
        params.put("acceleration", acceleration);
        params.put("click_amount", clickAmount);
        logEvent("user_control", params);
    }

    public static void connectNum(String androidId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u_id", androidId);
        logEvent("connect_num", params);
    }

    public static void doCharge(int chargePoint, String price, String position) {
        logEvent("do_charge", charge(chargePoint, price, position));
    }

    public static void chargeSuccess(int chargePoint, String price, String position) {
        logEvent("charge_success", charge(chargePoint, price, position));
    }

    public static void chargeRep(String productId, int position, int level) {
        logEvent("charge_rep", product(productId, position, level));
    }

    public static void chargeSuc(String productId, int position, int level) {
        logEvent("charge_suc", product(productId, position, level));
    }

    /**
     * The type argument is sent under the key position, not type. For example, type 2 and level 7
     * give position "2" and level "7".
     */
    private static Map<String, String> goods(String label, int count, int type, int level) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", label);
        params.put("amount", String.valueOf(count));
        params.put("position", String.valueOf(type));
        params.put("level", String.valueOf(level));
        return params;
    }

    /**
     * Price and position come in as strings and are sent unchanged; only the charge point is
     * converted.
     */
    private static Map<String, String> charge(int chargePoint, String price, String position) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("charge_point", String.valueOf(chargePoint));
        params.put("charge_price", price);
        params.put("position", position);
        return params;
    }

    /**
     * Unlike charge, position here is a number that is converted to text.
     */
    private static Map<String, String> product(String productId, int position, int level) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("product_id", productId);
        params.put("position", String.valueOf(position));
        params.put("level", String.valueOf(level));
        return params;
    }

    /**
     * The only place that reaches FlurryAgent, so the switch check here covers every event.
     */
    private static void logEvent(String event, Map<String, String> params) {
        if (isSendFlurry) {
            // Each sent event is also written to logcat at error level under the tag Logger, as
            // the event name followed by the map's text form.
            Log.e("Logger", event + " --> " + params);
            FlurryAgent.logEvent(event, params);
        }
    }
}
