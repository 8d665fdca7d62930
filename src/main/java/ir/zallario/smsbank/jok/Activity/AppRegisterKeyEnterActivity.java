/*
 * Lets the user enter a username and activation code and checks them through the application's
 * server object; a match closes the screen. The purchase state is checked at create and at every
 * resume, so once the app counts as bought this screen finishes instead of accepting another
 * entry.
 */
package ir.zallario.smsbank.jok.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ir.zallario.libs.tools.widgets.AutoEditText;
import ir.zallario.smsbank.jok.R;
import ir.zallario.smsbank.jok.app.Application;

/**
 * enter username and register key to activate the app
 */
public class AppRegisterKeyEnterActivity extends Activity<AppRegisterKeyEnterActivity> {

    private AutoEditText txt_username;
    private AutoEditText txt_code;

    public static void show(Context context) {
        Intent myIntent = new Intent(context, AppRegisterKeyEnterActivity.class);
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
        setContentView(R.layout.activity_app_register_key_enter);
        txt_username = (AutoEditText) findViewById(R.id.txt_enter_username);
        txt_code = (AutoEditText) findViewById(R.id.txt_code);
        uiRefresh();
    }

    private void uiRefresh() {
    }

    /**
     * don't enter if app buyed
     */
    private void checkIsAppBuyed() {
        // If the server already reports the app as bought, a toast is shown and the activity
        // finishes.
        boolean isBuyed = getServer().isAppBuyed(getContext());
        if (isBuyed) {
            toast("شما این برنامه را ثیت کرده اید");
            finish();
        }
    }

    /**
     * ok clicked
     *
     * @param v
     */
    public void clickButtonAccept(View v) {
        String username = txt_username.getText().toString();
        String code = txt_code.getText().toString();

        // The username needs at least five characters: "abcd" is rejected with focus moved to that
        // field, while "abcde" passes on to the code check.
        if (username == null || username.length() < 5) {
            toast("نام کاربری را کامل کنید");
            txt_username.requestFocus();
            return;
        }
        // Any non-empty code passes this check; its correctness is decided only by the server call
        // below.
        if (code == null || code.length() <= 0) {
            toast("کد فعالسازی را کامل کنید");
            txt_code.requestFocus();
            return;
        }
        // Only a true result closes the screen; false keeps the entered text so the user can
        // correct it.
        boolean isBuyed = Application.getServer().isAppBuyed(getContext(), username, code);
        if (isBuyed) {
            toast("خرید شما تایید شد");
            finish();
        } else
            toast("کد وارد شده اشتباه است");
    }
}
