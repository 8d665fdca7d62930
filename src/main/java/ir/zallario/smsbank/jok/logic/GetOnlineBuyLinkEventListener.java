/*
 * Listener for fetching a purchase link; completion reports onFinish code 1.
 */
package ir.zallario.smsbank.jok.logic;

public class GetOnlineBuyLinkEventListener extends EventListener<GetOnlineBuyLinkEventListener> {

    public void onGetOnlineBuyLinkComplete(String link) {
        onFinish(1, "get online buyLink complete");
    }
}
