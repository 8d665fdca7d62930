/*
 * Helpers for hosting web pages in a WebView whose script calls back into an Activity. setWebView
 * installs a WebViewClient, registers a WebAppInterface under the script name "Android", and turns
 * on JavaScript, file access and storage settings. Pages use that interface to show toasts and
 * transaction result dialogs, and to register a back-key callback that onHandleBackKey runs.
 * WebViewClientEvent clears that callback on each navigation passed to shouldOverrideUrlLoading.
 * WebViewClientEvent forwards page events to an optional WebViewEventListener, and
 * WebViewClientProgressDialog supplies one that shows a blocking loading dialog per page and a
 * retry-or-exit dialog on load errors.
 */
package ir.zallario.smsbank.jok.logic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.io.BaseEncoding;
import com.google.common.io.ByteStreams;

import ir.zallario.smsbank.jok.Activity.Activity;
import ir.zallario.smsbank.jok.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provides easy-to-use utility static-methods for {@link WebView}.
 */
public final class WebViews {

    /**
     * Sets a {@link WebViewClient} and a JavaScript interface on a {@link WebView} and configures its settings.
     *
     * @param webView         the target {@link WebView}.
     * @param client          the target {@link WebViewClient}.
     * @param webAppInterface the interface exposed to JavaScript as "Android".
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setWebView(final WebView webView, final WebViewClient client, final WebAppInterface webAppInterface) {
        webView.setWebViewClient(client);
        // Page script reaches this object as window.Android; on API 17 and later only its
        // @JavascriptInterface methods are callable from the page.
        webView.addJavascriptInterface(webAppInterface, "Android");
        webView.setScrollContainer(false);
        // The overlay style draws scrollbars on top of the content instead of reserving padding
        // for them.
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        final WebSettings webSettings = webView.getSettings();
        // Pages that declare no charset are decoded as UTF-8.
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true); // Tell the WebView to enable JavaScript execution.
        webSettings.setAllowFileAccess(true); // Tell the WebView to enable file access.
        // Form data, geolocation and database storage are enabled for every page loaded into this
        // WebView.
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDatabaseEnabled(true);

    }

    /**
     * Bridge object handed to page script: it opens dialogs and toasts on the given Activity and
     * runs page-registered callbacks in the given WebView.
     */
    public static class WebAppInterface {

        private final Activity<?> activity;
        /**
         * Used only by onHandleBackKey to run the page's back-key callback.
         */
        private final WebView webView;

        public WebAppInterface(Activity<?> activity, WebView webView) {
            this.activity = activity;
            this.webView = webView;
        }

        /**
         * Exposed to script; getContext returns the same Activity, and the Java methods here use
         * either interchangeably.
         */
        @JavascriptInterface
        public Activity<?> getActivity() {
            return activity;
        }

        @JavascriptInterface
        public Activity<?> getContext() {
            return getActivity();
        }

        /**
         * Returns the application-wide Server held by Application, not one tied to this Activity.
         */
        @JavascriptInterface
        public Server getServer() {
            return Application.getServer();
        }

        // The bridge methods run on WebView's own thread, so their dialogs are shown on the main one.
        private void showOnUiThread(final AlertDialog.Builder dialog) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }

        /**
         * Any state other than 0 takes the success branch, so both 1 and -1 show the success
         * dialog. Either branch ends by finishing the Activity once the user leaves the dialog.
         * inTime is accepted but not shown.
         */
        @JavascriptInterface
        public void showTransaction(int state, String transactionId, String inTime, String username, String code) {
            // The failure dialog is cancelable, so the back key also reaches finish() through the
            // cancel listener.
            if (state == 0) {
                showOnUiThread(new AlertDialog.Builder(getContext()).setCancelable(true)
                        .setTitle("تراکنش شما انجام نشده است")
                        .setMessage("در صورت اینکه از شما مبلغی کسر شده و در طول مدت 24ساعت بازگردانده نشده با پشتیبانی تماس بگیرید")
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                getActivity().finish();
                            }
                        })
                        .setNeutralButton("خروج", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        }));
            } else {
                // Runs directly on the bridge thread, before the success dialog is queued on the
                // UI thread.
                getActivity().getServer().isAppBuyed(getContext(), username, code);
                // Not cancelable, so the dialog listing the transaction id, username and code
                // stays until the exit button finishes the Activity.
                showOnUiThread(new AlertDialog.Builder(getContext()).setCancelable(false)
                        .setTitle("تراکنش شما انجام شد")
                        .setMessage("این کد ها نشانه خرید شماست آن را درجایی مناسب ذخیره کنید\n" +
                                "شماره تراکنش: " + transactionId + "\n" +
                                "نام کاربری: " + username + "\n" +
                                "کد فعال سازی: " + code)
                        .setNeutralButton("خروج", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        }));
            }
        }

        /**
         * Same flow as showTransaction, but the success path passes lock and key to isAppBuyed2
         * and lists both in the dialog in place of a single code.
         */
        @JavascriptInterface
        public void showTransaction2(int state, String transactionId, String inTime, String username, String lock, String key) {
            if (state == 0) {
                showOnUiThread(new AlertDialog.Builder(getContext()).setCancelable(true)
                        .setTitle("تراکنش شما انجام نشده است")
                        .setMessage("در صورت اینکه از شما مبلغی کسر شده و در طول مدت 24ساعت بازگردانده نشده با پشتیبانی تماس بگیرید")
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                getActivity().finish();
                            }
                        })
                        .setNeutralButton("خروج", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        }));
            } else {
                getActivity().getServer().isAppBuyed2(getContext(), username, lock, key);
                showOnUiThread(new AlertDialog.Builder(getContext()).setCancelable(false)
                        .setTitle("تراکنش شما انجام شد")
                        .setMessage("این کد ها نشانه خرید شماست آن را درجایی مناسب ذخیره کنید\n" +
                                "شماره تراکنش: " + transactionId + "\n" +
                                "نام کاربری: " + username + "\n" +
                                "عبارت قفل: " + lock + "\n" +
                                "عبارت کلید: " + key)
                        .setNeutralButton("خروج", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        }));
            }
        }

        /**
         * Three overloads forward to the Activity's matching toast overloads; the int and boolean
         * length forms are passed through unchanged.
         */
        @JavascriptInterface
        public void toast(final String message, final int length) {
            getActivity().toast(message, length);
        }

        @JavascriptInterface
        public void toast(final String message, final boolean length) {
            getActivity().toast(message, length);
        }

        @JavascriptInterface
        public void toast(final String message) {
            getActivity().toast(message);
        }

        // Reads a drawable resource ("res") or an asset ("asset"/"assets") fully; any other base gives null.
        public synchronized byte[] getData(String base, String path) throws IOException {
            InputStream is;
            if ("res".equalsIgnoreCase(base)) {
                // getIdentifier takes a drawable entry name without extension and returns 0 if
                // none matches; openRawResource then throws Resources.NotFoundException instead of
                // returning null.
                int resId = getContext().getResources().getIdentifier(path, "drawable", getContext().getPackageName());
                is = getContext().getResources().openRawResource(resId);
            } else if (!"asset".equalsIgnoreCase(base) && !"assets".equalsIgnoreCase(base)) {
                is = null;
            } else {
                is = getContext().getAssets().open(path);
            }
            // Reached only when base is neither "res" nor an asset prefix.
            if (is == null) {
                return null;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The finally closes the stream even when the copy throws, and the IOException still
            // reaches the caller.
            try {
                ByteStreams.copy(is, baos);
            } finally {
                is.close();
            }
            return baos.toByteArray();
        }

        public synchronized String getDataBase64String(String base, String path) throws IOException {
            return BaseEncoding.base64().encode(getData(base, path));
        }

        /**
         * Source text of a script function set by the page, or null; it is reset on each
         * navigation seen by WebViewClientEvent.shouldOverrideUrlLoading.
         */
        private String backKeyCallBack = null;

        /**
         * Passing null, an empty string or the text "null" in any case leaves onHandleBackKey with
         * nothing to run.
         */
        @JavascriptInterface
        public void onBackKey(final String callback) {
            this.backKeyCallBack = callback;
        }

        /**
         * Returns true when a callback was run, so the caller can treat the back key as consumed.
         * For example, callback "function(){go()}" loads "javascript:(function(){go()})();", which
         * calls the function with no arguments.
         */
        public boolean onHandleBackKey() {
            if (this.backKeyCallBack != null && this.backKeyCallBack.length() > 0 && !this.backKeyCallBack.equalsIgnoreCase("null")) {
                webView.loadUrl("javascript:(" + this.backKeyCallBack + ")();");
                return true;
            }
            return false;
        }
    }


    /**
     * WebViewClient that forwards page events to an optional listener and clears the page's
     * back-key callback on navigation.
     */
    public static class WebViewClientEvent extends WebViewClient {

        private final Activity<?> activity;
        private final WebAppInterface webAppInterface;
        private final WebViewEventListener listener;

        public Activity<?> getActivity() {
            return activity;
        }

        public Activity<?> getContext() {
            return activity;
        }

        public WebAppInterface getWebAppInterface() {
            return webAppInterface;
        }

        /**
         * With no interface and no listener, it behaves like a plain WebViewClient apart from
         * skipping the back-key reset.
         */
        public WebViewClientEvent(Activity<?> activity) {
            this(activity, null, null);
        }

        public WebViewClientEvent(Activity<?> activity, WebAppInterface webAppInterface, WebViewEventListener listener) {
            this.activity = activity;
            this.webAppInterface = webAppInterface;
            this.listener = listener;
        }

        /**
         * The callback is cleared first so a handler registered by the old page does not run after
         * the new one loads. Without a listener, false lets the WebView load the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (getWebAppInterface() != null) {
                getWebAppInterface().onBackKey(null);
            }
            return listener == null ? false : listener.handleUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each event calls the base WebViewClient first, then the listener if one was given.
            super.onPageStarted(view, url, favicon);
            if (listener != null) {
                listener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (listener != null) {
                listener.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (listener != null) {
                listener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        /**
         * Listener with no-op defaults, so subclasses override only the events they need; the
         * Activity is kept for building dialogs.
         */
        public static class WebViewEventListener {
            private final Activity<?> activity;

            public WebViewEventListener(Activity<?> activity) {
                this.activity = activity;
            }

            public Activity<?> getActivity() {
                return activity;
            }

            public Activity<?> getContext() {
                return activity;
            }

            /**
             * Returning false lets the WebView load the URL itself.
             */
            public boolean handleUrlLoading(WebView view, String url) {
                return false;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            public void onPageFinished(WebView view, String url) {
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        }
    }


    /**
     * Client whose built-in listener shows a non-cancelable loading dialog for each page start and
     * an error dialog on load failure.
     */
    public static class WebViewClientProgressDialog extends WebViewClientEvent {

        public WebViewClientProgressDialog(Activity<?> activity) {
            this(activity, null);
        }

        /**
         * The interface may be null; then shouldOverrideUrlLoading has no back-key callback to
         * reset.
         */
        public WebViewClientProgressDialog(Activity<?> activity, WebAppInterface webAppInterface) {
            super(activity, webAppInterface, new WebViewEventListener(activity) {

                // At most one loading dialog is kept; every path that drops it dismisses it first
                // so no dialog is left on screen.
                private ProgressDialog dialog;

                @Override
                public boolean handleUrlLoading(WebView view, String url) {
                    return false;
                }

                @Override
                @SuppressWarnings("deprecation")
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    // remove previous progress dialog
                    if (dialog != null) {
                        // A page can start again before the last one finished, for example on a
                        // redirect, so the older dialog is closed before a new one is made.
                        dialog.dismiss();
                    }
                    dialog = null;


                    // create progress dialog
                    dialog = new ProgressDialog(getActivity());
                    dialog.setIndeterminate(true);
                    dialog.setTitle("در حال بارگذاری صفحه");
                    dialog.setMessage("لطفا صبر کنید");
                    // With cancel disabled, the back key cannot close it; only a page finish, a
                    // load error or the exit button, which also finishes the Activity, removes it.
                    dialog.setCancelable(false);
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "خارج شو", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            getActivity().finish();
                        }
                    });

                    // show progress dialog
                    dialog.show();

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // The loading dialog is cleared here so the next onPageStarted builds a fresh
                    // one.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }

                @Override
                public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // The loading dialog is dropped before the error dialog so both are never
                    // shown together.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = null;
                    // The error dialog is not cancelable: the user must choose reload or exit.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("خطا در بارگذاری صفحه رخ داده است")
                            .setMessage("لطفا اتصال اینترنتی خود را چک نمایید\nآیا مایلید دوباره تکرار شود").setCancelable(false)
                            .setPositiveButton("تکرار شود", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // Reload restarts the current page, which fires onPageStarted
                                    // again and brings back the loading dialog.
                                    view.reload();
                                }
                            })
                            .setNegativeButton("خارج شو", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // Exit closes the hosting Activity, the same end as the
                                    // loading dialog's exit button.
                                    getActivity().finish();
                                }
                            }).show();
                }
            });

        }
    }


}
