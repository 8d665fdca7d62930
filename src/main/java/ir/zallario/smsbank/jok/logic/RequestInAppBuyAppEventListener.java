/*
 * In-app purchase request listener; completion reports code 1 without the transaction values.
 */
package ir.zallario.smsbank.jok.logic;

public class RequestInAppBuyAppEventListener extends EventListener<RequestInAppBuyAppEventListener> {

    public void onRequestInAppBuyAppComplete(String transId, String transCode) {
        onFinish(1, "Request InApp Buy App complete");
    }
}
