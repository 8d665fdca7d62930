/*
 * Narrows AsyncJob to tasks that take no parameters and report no progress, leaving only the
 * result and listener types open.
 */
package ir.zallario.smsbank.jok.logic;

import android.content.Context;

class AsyncWork<Result, CustomEventListener extends EventListener<?>> extends
        AsyncJob<Void, Void, Result, CustomEventListener> {

    public AsyncWork(Context context, CustomEventListener eventListener) {
        super(context, eventListener);
    }

    public AsyncWork<Result, CustomEventListener> getAsyncWork() {
        return this;
    }

}
