/*
 * Hosts an in-app browser for buying the registration key. onCreate builds the layout and wires
 * the WebView to a WebViews.WebViewClientEvent whose listener shows the progress bar while a page
 * loads. It then asks the server object for the purchase address, and if none comes back, a dialog
 * offers leaving or retrying the same lookup. The webView and webAppInterface fields are set once
 * in uiInit and then shared by the navigation buttons and the back-key handler, so those handlers
 * rely on onCreate having run first.
 */
package ir.zallario.smsbank.jok.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import ir.zallario.smsbank.jok.R;
import ir.zallario.smsbank.jok.logic.WebViews;

/**
 * WebView Browser Activity for online Buy
 */
public class AppRegisterKeyBuyOnlineActivity extends Activity<AppRegisterKeyBuyOnlineActivity> {

    /**
     * Set in uiInit; the navigation buttons and onBackPressed assume it is non-null.
     */
    private WebView webView;
    /**
     * Made visible when a page starts and hidden again when it finishes or fails to load.
     */
    private View progressBar;
    /**
     * Shared between the WebView setup and onBackPressed, which asks it first whether it consumed
     * the back key.
     */
    private WebViews.WebAppInterface webAppInterface;

    public static void show(Context context) {
        Intent myIntent = new Intent(context, AppRegisterKeyBuyOnlineActivity.class);
        context.startActivity(myIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false, true);
        uiInit();
    }

    private void uiInit() {
        setContentView(R.layout.activity_app_register_key_buy_online);
        webView = (WebView) findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);

        // The same interface instance is passed both to the client event and to setWebView, so
        // both sides act on one object.
        webAppInterface = new WebViews.WebAppInterface(getActivity(), webView);
        WebViews.setWebView(webView, new WebViews.WebViewClientEvent(getActivity(), webAppInterface, new WebViews.WebViewClientEvent.WebViewEventListener(getActivity()) {
            @Override
            public boolean handleUrlLoading(WebView view, String url) {
                // Returns false for every address; what false means is decided inside
                // WebViews.WebViewClientEvent.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The listener's base method runs first so its own page-start handling is kept
                // before the bar is toggled.
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The bar is hidden here too so a failed load does not leave it showing under the
                // error dialog, which is cancelable and whose only button just dismisses it.
                progressBar.setVisibility(View.GONE);
                // show error
                new AlertDialog.Builder(getActivity())
                        .setTitle("خطا در بارگذاری صفحه رخ داده است")
                        .setMessage("لطفا اتصال اینترنتی خود را چک نمایید")
                        .setCancelable(true)
                        .setNeutralButton("پنهان شو", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }), webAppInterface);
        uiRefresh();
        // Runs after the WebView is configured so the first loadUrl already goes through the
        // client and interface set up above.
        setWebViewLink();
    }

    private void uiRefresh() {
    }

    /**
     * set target link in webView
     */
    private void setWebViewLink() {
        // A null or empty link is treated as a failed server lookup rather than loaded.
        String link = getServer().getOnlineBuyAppRegisterKeyLink(getContext());
        if (link != null && link.length() > 0) {
            webView.loadUrl(link);
        } else {
            // The dialog is not cancelable, so the user must choose between leaving (finish) and
            // retrying; retry calls this method again, and each further failure opens a fresh
            // dialog.
            new AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .setTitle("خطا در ارتباط با سرور")
                    .setMessage("لطفا ارتباط اینترنت خود را بررسی کنید")
                    .setNegativeButton("بازگشت", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setPositiveButton("تکرار ارسال", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setWebViewLink();
                        }
                    })
                    .show();
        }
    }

    /**
     * webView go back
     *
     * @param v
     */
    public void clickButtonBackward(View v) {
        if (webView.canGoBack())
            webView.goBack();
    }

    /**
     * webView reload
     *
     * @param v
     */
    public void clickButtonRefresh(View v) {
        webView.reload();
    }

    /**
     * webView go forward
     *
     * @param v
     */
    public void clickButtonForward(View v) {
        if (webView.canGoForward())
            webView.goForward();
    }

    @Override
    public void onBackPressed() {
        // Back handling has three tiers: the page interface may consume the key; otherwise the
        // WebView steps back through its history; only on the first page is the exit confirmation
        // shown.
        if (!webAppInterface.onHandleBackKey()) {
            if (webView.canGoBack())
                webView.goBack();
            else {
                new AlertDialog.Builder(getContext())
                        .setCancelable(true)
                        .setTitle("آیا شما می خواهید از این صفحه خارج شوید؟")
                        .setMessage("برای بازگشت در صفحه ها از دکمه های زیر استفاده کنید")
                        .setNegativeButton("خارج شو", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The qualified super call skips this override; a plain
                                // onBackPressed() here would land back in this method and reopen
                                // the dialog instead of closing the screen.
                                AppRegisterKeyBuyOnlineActivity.super.onBackPressed();
                            }
                        })
                        .setPositiveButton("بمان", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }
}
