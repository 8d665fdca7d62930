/*
 * Works as a dispatcher to the registration screens. uiCheckAppBuyed closes this activity and
 * opens either the key show screen or the key buy screen, depending on isAppBuyed. The
 * registration layout, with its title, price and state-dependent buttons, is only built when that
 * check returns true. clickButtonUpdateAppPrice asks the Server for the price through a listener
 * that keeps a progress dialog up during the request, redraws the screen when the request
 * finishes, and shows an alert on error.
 */
package ir.zallario.smsbank.jok.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ir.zallario.libs.tools.widgets.AutoTextView;
import ir.zallario.smsbank.jok.R;
import ir.zallario.smsbank.jok.logic.UpdateAppPriceEventListener;

public class AppRegisterActivity extends Activity<AppRegisterActivity> {

    private AutoTextView txt_title;
    private AutoTextView txt_text;
    private AutoTextView txt_app_price;
    private View btn_show;
    private View btn_buy;
    private View btn_enter;
    private View btn_get;

    public static void show(Context context) {
        Intent intent = new Intent(context, AppRegisterActivity.class);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created without the base frame. uiMakeBase runs later, and only when the layout is
        // actually to be shown.
        super.onCreate(savedInstanceState, false, false);

        if (uiCheckAppBuyed()) {
            uiMakeBase();
            uiInit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (uiCheckAppBuyed())
            uiRefresh();
    }

    private void uiInit() {
        setContentView(R.layout.activity_app_register);

        txt_title = (AutoTextView) findViewById(R.id.txt_title);
        txt_text = (AutoTextView) findViewById(R.id.txt_text);
        txt_app_price = (AutoTextView) findViewById(R.id.txt_app_price);
        btn_show = findViewById(R.id.btn_show);
        btn_buy = findViewById(R.id.btn_buy);
        btn_enter = findViewById(R.id.btn_enter);
        btn_get = findViewById(R.id.btn_get);

        uiRefresh();
    }

    private void uiRefresh() {
        // A single read of the registration state drives every text and button, so they can't
        // disagree within one refresh.
        boolean buyed = getServer().isAppBuyed(getContext());

        txt_title.setText(buyed ? "این برنامه ثبت شده است" : "این برنامه ثبت نشده است");
        txt_text.setText(buyed ? "شما می توانید از تمامی امکانات ویژه برنامه استفاده نمایید" : "برای استفاده از امکانات اصلی این برنامه باید آن را ثبت کنید");
        // Shows the value from getSavedAppPrice and makes no request. clickButtonUpdateAppPrice is
        // what asks the server.
        txt_app_price.setText(getServer().getSavedAppPrice(getContext()));
        // Unregistered shows the buy, enter and get buttons and hides show. Registered shows only
        // the show button.
        btn_buy.setVisibility(!buyed ? View.VISIBLE : View.GONE);
        btn_show.setVisibility(buyed ? View.VISIBLE : View.GONE);
        btn_buy.setVisibility(!buyed ? View.VISIBLE : View.GONE);
        btn_enter.setVisibility(!buyed ? View.VISIBLE : View.GONE);
        btn_get.setVisibility(buyed ? View.GONE : View.VISIBLE);
    }

    // Closes this screen and opens the key show or key buy screen instead; always returns false
    private boolean uiCheckAppBuyed() {
        boolean buyed = getServer().isAppBuyed(getContext());

        // finish only marks the activity to close, so the screen started below still launches from
        // this context.
        finish();

        if (buyed)
            clickButtonAppRegisterKeyShow(null);

        else
            clickButtonAppRegisterKeyBuy(null);

        return false;
    }

    public void clickButtonUpdateAppPrice(View v) {
        getServer().updateAppPrice(getContext(), new UpdateAppPriceEventListener() {

            // Kept on the listener so that onFinish or a repeated onStartProcess can close the
            // same dialog.
            ProgressDialog dialog = null;

            @Override
            public void onStartProcess() {
                super.onStartProcess();

                // Dismisses any dialog left from an earlier start, so only one is on screen.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                dialog = new ProgressDialog(AppRegisterActivity.this.getContext());
                // The back key and outside touches can't close it, which leaves the neutral button
                // as the way out before the request ends.
                dialog.setCancelable(false);
                dialog.setTitle("در حال دریافت قیمت برنامه از سرور");
                dialog.setMessage("لطفا منتظر بمانید");
                dialog.setIndeterminate(true);
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "انصراف", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        // Calls cancel on getEventListener() once the dialog is closed, then
                        // redraws the screen.
                        getEventListener().cancel();
                        AppRegisterActivity.this.uiRefresh();
                    }
                });
                dialog.show();
            }

            @Override
            public void onFinish(int id, String message) {
                super.onFinish(id, message);

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                // Redraws from getSavedAppPrice after the dialog is gone, so the price view shows
                // whatever value is saved at that point.
                AppRegisterActivity.this.uiRefresh();
            }

            @Override
            public void onError(int errCode, String errMessage) {
                super.onError(errCode, errMessage);

                // The message puts the numeric code in parentheses, then a line break and the text
                // getErrorMessage returns. For example, code 3 gives "(3)" followed by
                // getErrorMessage(3).
                new AlertDialog.Builder(AppRegisterActivity.this.getContext())
                        .setCancelable(true)
                        .setTitle("خطایی هنگام بروزرسانی قیمت برنامه رخ داده است")
                        .setMessage("خطا (" + errCode + ")\n" + getErrorMessage(errCode))
                        .setNeutralButton("انصراف", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    public void clickButtonAppRegisterKeyShow(View v) {
        AppRegisterKeyShowActivity.show(getContext());
    }

    public void clickButtonAppRegisterKeyBuy(View v) {
        AppRegisterKeyBuyActivity.show(getContext());
    }

    public void clickButtonAppRegisterKeyEnter(View v) {
        AppRegisterKeyEnterActivity.show(getContext());
    }

    public void clickButtonAppRegisterKeyGet(View v) {
        AppRegisterKeyGetActivity.show(getContext());
    }

    public void clickButtonAppDeviceInfo(View v) {
        AppDeviceInfoActivity.show(getContext());
    }

    public void clickButtonHelp(View v) {
        HelpActivity.show(getContext());
    }

}
