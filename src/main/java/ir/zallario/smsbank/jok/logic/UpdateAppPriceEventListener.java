/*
 * Listener for the price refresh that reports successful completion through onFinish with status
 * 1.
 */
package ir.zallario.smsbank.jok.logic;

public class UpdateAppPriceEventListener extends EventListener<UpdateAppPriceEventListener> {
    public void onUpdateAppPriceComplete() { onFinish(1, "update app_price complete"); }
}
