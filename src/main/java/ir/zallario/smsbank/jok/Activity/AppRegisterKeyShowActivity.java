/*
 * Displays the username and code saved for a bought app, reading them from the server object on
 * every refresh so the fields match stored values after each resume. Its guard is the inverse of
 * the other registration screens: it closes when the app is not yet bought.
 */
package ir.zallario.smsbank.jok.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ir.zallario.libs.tools.widgets.AutoTextView;
import ir.zallario.smsbank.jok.R;

/**
 * show old registered key
 */
public class AppRegisterKeyShowActivity extends Activity<AppRegisterKeyShowActivity> {

    private AutoTextView txt_username;
    private AutoTextView txt_code;

    public static void show(Context context) {
        Intent myIntent = new Intent(context, AppRegisterKeyShowActivity.class);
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
        // Refreshing on resume reloads the saved values, so changes made while another screen was
        // open are shown.
        uiRefresh();
    }

    private void uiInit() {
        setContentView(R.layout.activity_app_register_key_show);
        txt_username = (AutoTextView) findViewById(R.id.txt_enter_username);
        txt_code = (AutoTextView) findViewById(R.id.txt_code);
        uiRefresh();
    }

    private void uiRefresh() {
        txt_username.setText(getServer().getSavedUsername(getContext()));
        txt_code.setText(getServer().getSavedCodeParted(getContext()));
    }

    /**
     * don't enter if app not buyed
     */
    private void checkIsAppBuyed() {
        boolean isBuyed = getServer().isAppBuyed(getContext());
        // Without a purchase there is nothing to show, so a toast is raised and the screen
        // finishes.
        if (!isBuyed) {
            toast("شما هنوز این برنامه را ثبت نکرده اید");
            finish();
        }
    }

    /**
     * return clicked
     *
     * @param v
     */
    public void clickButtonReturn(View v) {
        finish();
    }
}
