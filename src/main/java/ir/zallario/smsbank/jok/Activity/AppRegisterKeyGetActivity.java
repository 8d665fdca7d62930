/*
 * Lets the user choose how to obtain a registration key: by internet, which loads a
 * server-supplied address into an embedded WebView, or by SMS, which shows an entry form. One int
 * field, step, selects which of three views is visible, and every screen change goes through
 * uiShowStep so the views and the field agree. The back key walks this state back toward the
 * selection view before closing. Like the entry screen, it closes itself whenever the server
 * already reports the app as bought.
 */
package ir.zallario.smsbank.jok.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ir.zallario.libs.tools.widgets.AutoEditText;
import ir.zallario.smsbank.jok.R;
import ir.zallario.smsbank.jok.logic.WebViews;

/**
 * get a register key online or by sms
 */
public class AppRegisterKeyGetActivity extends Activity<AppRegisterKeyGetActivity> {

    private ViewGroup frame_select;
    private ViewGroup frame_enter;
    private AutoEditText txt_enter_username;
    private AutoEditText txt_enter_password;
    private WebView webView;
    private WebViews.WebAppInterface webAppInterface;

    /**
     * Step values 0, 1 and 2 map one to one onto frame_select, frame_enter and webView.
     */
    private final int STEP_SELECT = 0;
    private final int STEP_ENTER = 1;
    private final int STEP_ONLINE = 2;
    /**
     * Current step; changed only through uiShowStep(int).
     */
    private int step = STEP_SELECT;

    public static void show(Context context) {
        Intent myIntent = new Intent(context, AppRegisterKeyGetActivity.class);
        context.startActivity(myIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        checkIsAppBuyed();
        super.onCreate(savedInstanceState, false, true);
        uiInit();
    }

    @Override
    protected void onResume() {
        checkIsAppBuyed();
        super.onResume();
        uiRefresh();
    }

    private void uiInit() {
        setContentView(R.layout.activity_app_register_key_get);
        frame_select = (ViewGroup) findViewById(R.id.frame_select);
        frame_enter = (ViewGroup) findViewById(R.id.frame_enter);
        txt_enter_username = (AutoEditText) findViewById(R.id.txt_enter_username);
        txt_enter_password = (AutoEditText) findViewById(R.id.txt_enter_password);

        webView = (WebView) findViewById(R.id.webView);
        webAppInterface = new WebViews.WebAppInterface(getActivity(), webView);
        // Uses the progress-dialog client instead of an inline listener; the same webAppInterface
        // is later consulted by onBackPressed.
        WebViews.setWebView(webView, new WebViews.WebViewClientProgressDialog(getActivity(), webAppInterface), webAppInterface);

        // Always starts on the selection view.
        uiShowStep(STEP_SELECT);
        uiRefresh();
    }

    private void uiRefresh() {
        // Re-applies visibility for the current step without changing it, so onResume keeps
        // whichever view was showing.
        uiShowStep();
    }

    /**
     * show layout of current step
     */
    private void uiShowStep() {
        // Each view is visible only for its own step, so for any of the three values exactly one
        // of the three is shown.
        frame_select.setVisibility(step == STEP_SELECT ? View.VISIBLE : View.GONE);
        frame_enter.setVisibility(step == STEP_ENTER ? View.VISIBLE : View.GONE);
        webView.setVisibility(step == STEP_ONLINE ? View.VISIBLE : View.GONE);
    }

    /**
     * show layout of given step
     *
     * @param _step
     */
    private void uiShowStep(int _step) {
        // Setting the field before redrawing keeps later reads of step in onBackPressed and
        // uiRefresh consistent with the screen.
        step = _step;
        uiShowStep();
    }

    /**
     * don't enter if app buyed
     */
    private void checkIsAppBuyed() {
        boolean isBuyed = getServer().isAppBuyed(getContext());
        if (isBuyed) {
            toast("شما این برنامه را ثیت کرده اید");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Example: in the web step, back first goes to the page interface; if that does not
        // consume the key, the screen returns to selection rather than stepping through web
        // history.
        if (step == STEP_ENTER)
            uiShowStep(STEP_SELECT);
        else if (step == STEP_ONLINE) {
            if (!webAppInterface.onHandleBackKey())
                uiShowStep(STEP_SELECT);
        } else if (step == STEP_SELECT)
            finish();
        else
            super.onBackPressed();
    }

    /**
     * Online clicked
     *
     * @param v
     */
    public void clickButtonByInternet(final View v) {
        // A null or empty link counts as failure; the web step is shown only once a usable link
        // exists.
        String link = getServer().getOnlineGetAppRegisterKeyLink(getContext());
        if (link != null && link.length() > 0) {
            uiShowStep(STEP_ONLINE);
            webView.loadUrl(link);
        } else {
            new AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .setTitle("خطا در ارتباط با سرور")
                    .setMessage("لطفا ارتباط اینترنت خود را بررسی کنید")
                    .setNegativeButton("بازگشت", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing to go back from the failure dialog resets the screen to the
                            // selection view.
                            uiShowStep(STEP_SELECT);
                        }
                    })
                    .setPositiveButton("تکرار ارسال", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Retry reuses the original view argument, which is why v is final;
                            // each failed retry opens a fresh dialog.
                            clickButtonByInternet(v);
                        }
                    })
                    .show();
        }
    }

    /**
     * SMS clicked
     *
     * @param v
     */
    public void clickButtonBySms(View v) {
        // Only switches views; nothing is sent until the send button is pressed.
        uiShowStep(STEP_ENTER);
    }

    /**
     * send sms clicked; sending by sms is not available yet
     *
     * @param v
     */
    public void clickButtonSendSms(View v) {
        new AlertDialog.Builder(getContext())
                .setCancelable(true)
                .setTitle("این امکان هنوز فراهم نشده است")
                .setMessage("امکان ارسال با پیامک در این ورژن فعال نیست")
                .setNeutralButton("خروج", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
