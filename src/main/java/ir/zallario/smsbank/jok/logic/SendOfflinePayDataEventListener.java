/*
 * Offline payment listener; completion reports onFinish code 1 without the tracking code.
 */
package ir.zallario.smsbank.jok.logic;

public class SendOfflinePayDataEventListener extends EventListener<SendOfflinePayDataEventListener> {

    public void onSendOfflinePayDataComplete(String trackingCode) {
        onFinish(1, "SendOfflinePayData complete");
    }
}
