/*
 * Listener for finishing an in-app purchase and registering its key. Both completion overloads
 * report the same onFinish code 1.
 */
package ir.zallario.smsbank.jok.logic;

public class FinishInAppBuyAppRegisterKeyEventListener extends EventListener<FinishInAppBuyAppRegisterKeyEventListener> {

    public void onFinishInAppBuyAppRegisterKeyComplete(String username, String lock, String key) {
        onFinish(1, "Finish InApp Buy App RegisterKey complete");
    }

    public void onFinishInAppBuyAppRegisterKeyComplete(String username, String code) {
        onFinish(1, "Finish InApp Buy App RegisterKey complete");
    }
}
