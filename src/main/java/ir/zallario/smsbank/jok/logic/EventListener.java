/*
 * Base for the callbacks a background job reports to. It holds the cancel hook that AsyncJob
 * installs, maps numeric server result codes to named error callbacks, and turns error codes into
 * user-facing messages. By default every error callback passes through onError to onFinish, so
 * overriding onFinish alone sees each outcome. The subclasses report success the same way with
 * code 1, and cancel reports 0. The type parameter is the subclass itself, so getEventListener
 * returns the concrete type.
 */
package ir.zallario.smsbank.jok.logic;

abstract class EventListener<CustomEventListener extends EventListener<CustomEventListener>> {

    /**
     * Stays null until an AsyncJob is built with this listener; while it is null, cancel only
     * reports onFinish.
     */
    private CancelRequestListener cancelRequestListener = null;

    /**
     * These are named error values; the callbacks below pass their own codes to onError instead,
     * such as -2 for Offline and -20 for AppBuyedBefore.
     */
    public static final int ERROR_UNKNOWN = -10;
    public static final int ERROR_OFFLINE = -20;
    public static final int ERROR_AppBuyedBefore = -30;
    public static final int ERROR_AppIsBlocked = -40;
    public static final int ERROR_AppNotFounded = -50;
    public static final int ERROR_AppOldVersion = -60;
    public static final int ERROR_UserFounded = -70;
    public static final int ERROR_UserIsBlocked = -80;
    public static final int ERROR_UserNotFounded = -90;

    /**
     * The unchecked cast is valid only while each subclass passes its own class as the type
     * argument, as the subclasses shown do.
     */
    public CustomEventListener getEventListener() {
        return (CustomEventListener) this;
    }

    CancelRequestListener getCancelRequestListener() {
        return cancelRequestListener;
    }

    public final void setCancelRequestListener(CancelRequestListener cancelRequestListener) {
        this.cancelRequestListener = cancelRequestListener;
    }

    /**
     * onFinish runs before the task is told to stop, so the listener reports code 0 even when no
     * task is attached. The hook receives true here.
     */
    public final void cancel() {
        onFinish(0, "cancel");
        if (getCancelRequestListener() != null)
            getCancelRequestListener().onRequestCancel();
    }

    /**
     * Same order as cancel(), with the caller's interrupt choice passed through.
     */
    public final void cancel(boolean mayInterruptIfRunning) {
        onFinish(0, "cancel");
        if (getCancelRequestListener() != null)
            getCancelRequestListener().onRequestCancel(mayInterruptIfRunning);
    }

    public void onStartProcess() {
    }

    /**
     * Single sink for outcomes: 1 for success, 0 for cancel, and negative codes for errors.
     */
    public void onFinish(int res, String title) {
    }

    /**
     * A null result gives a null code, which the two-argument form treats as unknown. For example,
     * checkResultCode(null) calls onErrorUnknown and returns false.
     */
    public boolean checkResultCode(ServerUtils.Return result) {
        return checkResultCode((result == null ? null : result.res), result);
    }

    // Dispatches server error codes to the matching callback; returns true when the code is not an error.
    public boolean checkResultCode(final Integer res, final ServerUtils.Return result) {
        // Any code not listed below, such as 0 or a positive value, leaves isOk true and fires no
        // callback. For example, -500 calls onErrorOffline, which reaches onFinish(-2, "Offline"),
        // and the method returns false.
        boolean isOk = true;
        if (res == null || result == null) {
            onErrorUnknown();
            isOk = false;
        } else {
            switch (res) {
                case -510:
                case -505:
                case -400:
                    onErrorUnknown();
                    isOk = false;
                    break;
                case -500:
                    onErrorOffline();
                    isOk = false;
                    break;
                case -1000:
                    onErrorAppNotFounded();
                    isOk = false;
                    break;
                case -1010:
                    onErrorAppOldVersion();
                    isOk = false;
                    break;
                case -1005:
                    onErrorAppIsBlocked();
                    isOk = false;
                    break;
                case -2000:
                    onErrorUserNotFounded();
                    isOk = false;
                    break;
                case -2005:
                    onErrorUserFounded();
                    isOk = false;
                    break;
                case -2010:
                    onErrorUserIsBlocked();
                    isOk = false;
                    break;
                case -5000:
                    // Only this case reads the result's extra fields, passing tag3 and tag4 to the
                    // two-argument overload.
                    onErrorAppBuyedBefore((String) result.tag3, (String) result.tag4);
                    isOk = false;
                    break;
            }
        }
        return isOk;
    }

    /**
     * Overriding this catches every error callback before it reaches onFinish.
     */
    public void onError(int code, String title) {
        onFinish(code, title);
    }

    public void onErrorUnknown() {
        onError(-1, "Unknown");
    }

    public void onErrorOffline() {
        onError(-2, "Offline");
    }

    /**
     * The three-argument overload is not reached from checkResultCode, which uses the two-argument
     * one.
     */
    public void onErrorAppBuyedBefore(String username, String lock, String key) {
        onError(-20, "AppBuyedBefore");
    }

    public void onErrorAppBuyedBefore(String username, String code) {
        onError(-20, "AppBuyedBefore");
    }

    public void onErrorAppIsBlocked() {
        onError(-30, "AppIsBlocked");
    }

    public void onErrorAppNotFounded() {
        onError(-40, "AppNotFounded");
    }

    public void onErrorAppOldVersion() {
        onError(-50, "AppOldVersion");
    }

    public void onErrorUserFounded() {
        onError(-60, "UserFounded");
    }

    public void onErrorUserIsBlocked() {
        onError(-70, "UserIsBlocked");
    }

    public void onErrorUserNotFounded() {
        onError(-80, "UserNotFounded");
    }

    /**
     * Chooses the message by the onError code, so -2 and -20 to -80 each get their own text. Every
     * other code, including -1 from onErrorUnknown, keeps the default string. The locale argument
     * is not consulted.
     */
    public String getErrorMessage(String locale, int error) {
        String msg = "\u0646\u0627\u0645\u0634\u062e\u0635";
        if (error == -20)
            msg = "\u0634\u0645\u0627 \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u0627 \u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647 \u0648 \u0646\u0627\u0645 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0642\u0628\u0644\u0627 \u062e\u0631\u06cc\u062f\u0647 \u0627\u06cc\u062f";
        else if (error == -30)
            msg = "\u0627\u0645\u06a9\u0627\u0646 \u062e\u0631\u06cc\u062f \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0627\u0632 \u0637\u0631\u0641 \u0633\u0631\u0648\u0631 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a";
        else if (error == -40)
            msg = "\u0628\u0631\u0646\u0627\u0645\u0647 \u062f\u0631 \u0633\u0631\u0648\u0631 \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f";
        else if (error == -50)
            msg = "\u0634\u0645\u0627 \u0627\u0632 \u0648\u0631\u0698\u0646 \u067e\u0627\u06cc\u06cc\u0646 \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0645\u06cc \u06a9\u0646\u06cc\u062f\n\u0644\u0637\u0641\u0627 \u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u0627 \u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u06a9\u0646\u06cc\u062f";
        else if (error == -60)
            msg = "\u0627\u06cc\u0646 \u0646\u0627\u0645 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0642\u0628\u0644\u0627 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0634\u062f\u0647 \u0627\u0633\u062a";
        else if (error == -70)
            msg = "\u0627\u06cc\u0646 \u0646\u0627\u0645 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a";
        else if (error == -80)
            msg = "\u06a9\u0627\u0631\u0628\u0631\u06cc \u0628\u0627 \u0627\u06cc\u0646 \u0646\u0627\u0645 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0648 \u06a9\u0644\u0645\u0647 \u0639\u0628\u0648\u0631 \u0645\u0648\u062c\u0648\u062f \u0646\u06cc\u0633\u062a";
        else if (error == -2)
            msg = "\u0634\u0645\u0627 \u0622\u0646\u0644\u0627\u06cc\u0646 \u0646\u06cc\u0633\u062a\u06cc\u062f";
        return msg;
    }

    /**
     * Calls the two-argument form with "fa" as the locale.
     */
    public String getErrorMessage(int error) {
        return getErrorMessage("fa", error);
    }
}
