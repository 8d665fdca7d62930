/*
 * Base for background tasks that report to an EventListener. Construction hooks the listener's
 * cancel requests to AsyncTask.cancel, and onPreExecute tells the listener the process has
 * started. The work itself and the result handling are left to doInBackground and onPostExecute.
 */
package ir.zallario.smsbank.jok.logic;

import android.content.Context;
import android.os.AsyncTask;

class AsyncJob<Params, Progress, Result, CustomEventListener extends EventListener<?>> extends
        AsyncTask<Params, Progress, Result> {

    private final Context context;
    private final CustomEventListener eventListener;

    public AsyncJob(Context context, CustomEventListener eventListener) {
        this.context = context;
        this.eventListener = eventListener;
        // Registering here lets cancel() on the listener stop this task as soon as it exists, even
        // before execute.
        handleCancleRequset();
    }

    public AsyncJob<Params, Progress, Result, CustomEventListener> getAsyncJob() {
        return this;
    }

    public AsyncTask<Params, Progress, Result> getAsyncTask() {
        return this;
    }

    public Context getContext() {
        return context;
    }

    public CustomEventListener getEventListener() {
        return eventListener;
    }

    /**
     * Replaces any cancel hook already on the listener, so the task built most recently is the one
     * cancelled.
     */
    public void handleCancleRequset(CustomEventListener listener) {
        if (listener != null) {
            listener.setCancelRequestListener(new CancelRequestListener() {

                @Override
                public void onRequestCancel(boolean mayInterruptIfRunning) {
                    super.onRequestCancel(mayInterruptIfRunning);
                    // EventListener.cancel has already called onFinish by this point, so a failure
                    // here is only printed.
                    try {
                        getAsyncJob().cancel(mayInterruptIfRunning);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    public void handleCancleRequset() {
        handleCancleRequset(getEventListener());
    }

    @Override
    protected Result doInBackground(Params... params) {
        // The base does no work, so a run without an override hands null to onPostExecute.
        return null;
    }

    @Override
    protected void onPreExecute() {
        getEventListener().onStartProcess();
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
    }
}
