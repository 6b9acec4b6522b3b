/*
 * Checks that FlurryApiAbsent's event calls log under the "Flurry" tag only while its switch is
 * on, and that each message is the event name followed by its parameter map. callEveryEvent makes
 * thirteen calls in a fixed order, so an index into the log picks out one event.
 */
package com.gardefen.absentflurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlurryApiAbsentTest {

    private static void callEveryEvent(Application app) {
        FlurryApiAbsent.judgeMcc(app);
        FlurryApiAbsent.reflowUser();
        FlurryApiAbsent.gotoGameLevels("jeep", 1, 2, 3);
        FlurryApiAbsent.getGoods("coin", 10, 2, 5);
        FlurryApiAbsent.consumeGoods("coin", 4, 2, 5);
        FlurryApiAbsent.buttonClick("start", 7);
        FlurryApiAbsent.userCar("jeep", 8);
        FlurryApiAbsent.userControl(3, "40%", "60%");
        FlurryApiAbsent.connectNum("abc");
        FlurryApiAbsent.doCharge(2, "1.99", "shop");
        FlurryApiAbsent.chargeSuccess(2, "1.99", "shop");
        FlurryApiAbsent.chargeRep("gem_1", 4, 9);
        FlurryApiAbsent.chargeSuc("gem_1", 4, 9);
    }

    @Test
    public void everyCallLogsItsEventWithValuesOnlyWhileSwitchedOn() {
        Application app = RuntimeEnvironment.getApplication();
        // With the switch off, the same thirteen calls must log nothing at all.
        FlurryApiAbsent.flurrySwitch(false);
        callEveryEvent(app);
        assertTrue(ShadowLog.getLogsForTag("Flurry").isEmpty());

        FlurryApiAbsent.flurrySwitch(true);
        callEveryEvent(app);
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("Flurry");
        assertEquals(13, events.size());
        // Parameters print sorted by key, not in argument order. gotoGameLevels("jeep", 1, 2, 3)
        // comes out as car=jeep, level=2, stage=3, type=1.
        assertEquals("goto_game_levels {car=jeep, level=2, stage=3, type=1}", events.get(2).msg);
        assertEquals("consume_goods {amount=4, level=5, name=coin, position=2}", events.get(4).msg);
        // String arguments pass through unchanged, percent signs included.
        assertEquals("user_control {acceleration=40%, click_amount=60%, level=3}", events.get(7).msg);
        assertEquals("charge_success {charge_point=2, charge_price=1.99, position=shop}", events.get(10).msg);
        // chargeSuc's two numbers land under position and level, and the product id stays a
        // string.
        assertEquals("charge_suc {level=9, position=4, product_id=gem_1}", events.get(12).msg);
    }
}
