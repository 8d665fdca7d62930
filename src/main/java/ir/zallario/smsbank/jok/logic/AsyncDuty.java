/*
 * Fixes the AsyncWork result type to ServerUtils.Return, the reply object that
 * EventListener.checkResultCode inspects, and returns itself with that type.
 */
package ir.zallario.smsbank.jok.logic;

import android.content.Context;

class AsyncDuty<CustomEventListener extends EventListener<?>> extends AsyncWork<ServerUtils.Return, CustomEventListener> {

    public AsyncDuty(Context context, CustomEventListener eventListener) {
        super(context, eventListener);
    }

    public AsyncDuty<CustomEventListener> getAsyncDuty() {
        return this;
    }

}
