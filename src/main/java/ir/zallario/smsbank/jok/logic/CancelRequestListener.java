/*
 * Cancel hook whose no-argument form always passes true to the overridable one.
 */
package ir.zallario.smsbank.jok.logic;

class CancelRequestListener {

    public void onRequestCancel(boolean mayInterruptIfRunning) {

    }

    public final void onRequestCancel() {
        onRequestCancel(true);
    }
}
