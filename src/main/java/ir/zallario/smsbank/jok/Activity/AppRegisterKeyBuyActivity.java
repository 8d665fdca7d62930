/*
 * Offers the ways to buy a registration key, but first sends the user elsewhere when the choice is
 * already settled. checkAppRegister closes the screen once the app is registered.
 * checkAppPublisher closes it and opens the matching purchase screen for the publishers it
 * recognises. Otherwise the layout is built in the base container with two collapsible frames,
 * in-app and offline, whose open flags live in this activity and are applied by showSubFrames. The
 * By handlers start the actual purchase screens.
 */
package ir.zallario.smsbank.jok.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ir.zallario.smsbank.jok.R;
import ir.zallario.smsbank.jok.app.Application;

public class AppRegisterKeyBuyActivity extends Activity<AppRegisterKeyBuyActivity> {

    private ViewGroup frame_inapp;
    private ViewGroup frame_offline;

    private boolean isInAppFrameOpen = false;
    private boolean isOfflineFrameOpen = false;

    public static void show(Context context) {
        Intent intent = new Intent(context, AppRegisterKeyBuyActivity.class);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base frame is deferred until both checks pass, so a redirected screen never inflates
        // its layout.
        super.onCreate(savedInstanceState, false, false);

        // && short-circuits here: a registered app finishes without reaching the publisher check,
        // so no purchase screen opens.
        if (checkAppRegister() && checkAppPublisher()) {
            uiMakeBase();
            uiInit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs again on resume, so a registration completed in a child screen closes this one on
        // return.
        if (checkAppRegister() && checkAppPublisher())
            uiRefresh();
    }

    private void uiInit() {
        setContentView(R.layout.activity_app_register_key_buy);

        frame_inapp = (ViewGroup) findViewById(R.id.frame_inapp);
        frame_offline = (ViewGroup) findViewById(R.id.frame_offline);

        // Both frames start closed each time the layout is built.
        isInAppFrameOpen = false;
        isOfflineFrameOpen = false;

        uiRefresh();
    }

    private void uiRefresh() {
        // The result is ignored here. If the app became registered, the screen is already
        // finishing and the frames are still updated.
        checkAppRegister();
        showSubFrames();
    }

    private boolean checkAppRegister() {
        boolean result = true;

        // A registered app has nothing to buy, so the screen closes and the callers skip building
        // or refreshing it.
        if (getServer().isAppBuyed(getContext())) {
            finish();
            result = false;
        }

        return result;
    }

    // Publishers with their own purchase flow are redirected there and this screen is closed
    private boolean checkAppPublisher() {
        boolean result = true;

        // Bazaar goes to the in-app screen with 1, Cando with 2, and Internet or Play to the
        // online screen; any other value keeps this screen.
        if (getPublisher() == Application.PUBLISHER_MARKET_BAZAAR) {
            finish();
            clickButtonBuyByBazaar(null);
            result = false;
        }

        else if (getPublisher() == Application.PUBLISHER_MARKET_CANDO) {
            finish();
            clickButtonBuyByCando(null);
            result = false;
        }

        else if (getPublisher() == Application.PUBLISHER_INTERNET || getPublisher() == Application.PUBLISHER_MARKET_PLAY) {
            finish();
            clickButtonBuyByOnline(null);
            result = false;
        }

        return result;
    }

    private void showSubFrames() {
        frame_inapp.setVisibility(isInAppFrameOpen ? View.VISIBLE : View.GONE);
        frame_offline.setVisibility(isOfflineFrameOpen ? View.VISIBLE : View.GONE);
    }

    public void clickButtonBuyOnline(View v) {
        // Closes both frames and opens nothing on its own.
        isInAppFrameOpen = false;
        isOfflineFrameOpen = false;

        showSubFrames();
    }

    public void clickButtonBuyInApp(View v) {
        // Toggles the in-app frame and always closes the other one, so at most one frame is
        // visible. For example, with offline open, one click leaves in-app open and offline
        // closed, and a second click closes both.
        isInAppFrameOpen = !isInAppFrameOpen;
        isOfflineFrameOpen = false;

        showSubFrames();
    }

    public void clickButtonBuyOffline(View v) {
        isInAppFrameOpen = false;
        isOfflineFrameOpen = !isOfflineFrameOpen;

        showSubFrames();
    }

    public void clickButtonBuyHelp(View v) {
        // Collapses both frames before leaving, so they are closed when the user returns.
        isInAppFrameOpen = false;
        isOfflineFrameOpen = false;

        showSubFrames();

        HelpActivity.show(getContext());
    }

    public void clickButtonBuyLaw(View v) {
        isInAppFrameOpen = false;
        isOfflineFrameOpen = false;

        showSubFrames();

        LawActivity.show(getContext());
    }

    public void clickButtonBuyByOnline(View v) {
        AppRegisterKeyBuyOnlineActivity.show(getContext());
    }

    public void clickButtonBuyByBazaar(View v) {
        // The second argument picks the flow inside AppRegisterKeyBuyInAppActivity: 1 here, 2 in
        // clickButtonBuyByCando.
        AppRegisterKeyBuyInAppActivity.show(getContext(), 1);
    }

    public void clickButtonBuyByCando(View v) {
        AppRegisterKeyBuyInAppActivity.show(getContext(), 2);
    }

    public void clickButtonBuyByCartToCart(View v) {
        AppRegisterKeyBuyOfflineActivity.show(getContext(), AppRegisterKeyBuyOfflineActivity.START_PAGE_CART_TO_CART);
    }

    public void clickButtonBuyByBill(View v) {
        AppRegisterKeyBuyOfflineActivity.show(getContext(), AppRegisterKeyBuyOfflineActivity.START_PAGE_BILL);
    }

    public void clickButtonBuyByHelpCharity(View v) {
        AppRegisterKeyBuyOfflineActivity.show(getContext(), AppRegisterKeyBuyOfflineActivity.START_PAGE_HELP_CHARITY);
    }

    public void clickButtonSendOfflinePayData(View v) {
        SendOfflinePayDataActivity.show(getContext());
    }

}
