/*
 * Purchase-check listener; completion reports onFinish code 1, not the boolean itself.
 */
package ir.zallario.smsbank.jok.logic;

public class CheckIsAppBuyedEventListener extends EventListener<CheckIsAppBuyedEventListener> {

    public void onIsAppBuyedComplete(boolean isAppBuyed) {
        onFinish(1, "IsAppBuyed complete");
    }

}
