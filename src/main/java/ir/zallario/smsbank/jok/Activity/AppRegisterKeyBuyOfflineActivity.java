/*
 * Explains offline ways to pay for a key, using a selection page plus an info frame with one
 * sub-frame per method. show can jump straight to a method by passing a START_PAGE_* value as an
 * extra, and uiInit replays that value through the matching click handler. where tracks the
 * current page, so the back key goes from an info page to the selection page before closing the
 * screen. The help charity option only shows a dialog.
 */
package ir.zallario.smsbank.jok.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ir.zallario.smsbank.jok.R;

public class AppRegisterKeyBuyOfflineActivity extends Activity<AppRegisterKeyBuyOfflineActivity> {

    public static final int START_PAGE_CART_TO_CART = 1;
    public static final int START_PAGE_BILL = 2;
    public static final int START_PAGE_HELP_CHARITY = 3;

    private static final String EXTRA_START_PAGE = "EXTRA_START_PAGE";

    private ViewGroup frame_select;
    private ViewGroup frame_info;
    private ViewGroup frame_info_payByCartToCart;
    private ViewGroup frame_info_payByBill;
    private ViewGroup frame_info_payByHelpCharity;

    // currently shown page: 0 for the selection page, otherwise a START_PAGE_* value
    private int where = 0;

    public static void show(Context context, int where) {
        Intent intent = new Intent(context, AppRegisterKeyBuyOfflineActivity.class);

        // A value of 0 or below adds no extra, so the reader falls back to 0 and the layout keeps
        // its default visibility.
        if (where > 0)
            intent.putExtra(EXTRA_START_PAGE, where);

        context.startActivity(intent);
    }

    public static void show(Context context) {
        // Passes 0, which adds no extra and opens the selection page.
        AppRegisterKeyBuyOfflineActivity.show(context, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false, true);

        uiInit();
    }

    private void uiInit() {
        setContentView(R.layout.activity_app_register_key_buy_offline);

        frame_select = (ViewGroup) findViewById(R.id.frame_select);
        frame_info = (ViewGroup) findViewById(R.id.frame_info);
        frame_info_payByCartToCart = (ViewGroup) findViewById(R.id.frame_info_payByCartToCart);
        frame_info_payByBill = (ViewGroup) findViewById(R.id.frame_info_payByBill);
        frame_info_payByHelpCharity = (ViewGroup) findViewById(R.id.frame_info_payByHelpCharity);

        if (getIntent() != null) {
            // Values that match no START_PAGE_* constant, including 0, take no branch, so no page
            // is switched and where stays 0.
            int start = getIntent().getIntExtra(EXTRA_START_PAGE, 0);

            if (start == START_PAGE_CART_TO_CART)
                clickButtonPayByCartToCart(null);

            else if (start == START_PAGE_BILL)
                clickButtonPayByBill(null);

            else if (start == START_PAGE_HELP_CHARITY)
                clickButtonPayByHelpCharity(null);
        }

        uiRefresh();
    }

    private void uiRefresh() {

    }

    public void clickButtonSelect(View v) {
        // Only the two outer frames change. The sub-frame shown last stays set inside the now
        // hidden info frame.
        frame_select.setVisibility(View.VISIBLE);
        frame_info.setVisibility(View.GONE);
        where = 0;
    }

    public void clickButtonSelectReturn(View v) {
        finish();
    }

    public void clickButtonPayByCartToCart(View v) {
        // Sets both outer frames and all three sub-frames, so the result doesn't depend on what
        // was shown before.
        frame_select.setVisibility(View.GONE);
        frame_info.setVisibility(View.VISIBLE);
        frame_info_payByCartToCart.setVisibility(View.VISIBLE);
        frame_info_payByBill.setVisibility(View.GONE);
        frame_info_payByHelpCharity.setVisibility(View.GONE);
        where = START_PAGE_CART_TO_CART;
    }

    public void clickButtonPayByBill(View v) {
        frame_select.setVisibility(View.GONE);
        frame_info.setVisibility(View.VISIBLE);
        frame_info_payByCartToCart.setVisibility(View.GONE);
        frame_info_payByBill.setVisibility(View.VISIBLE);
        frame_info_payByHelpCharity.setVisibility(View.GONE);
        where = START_PAGE_BILL;
    }

    public void clickButtonPayByHelpCharity(View v) {
        // Leaves the frames and where unchanged. A start with START_PAGE_HELP_CHARITY therefore
        // keeps where at 0 and only shows this dialog.
        new AlertDialog.Builder(getContext())
                .setCancelable(true)
                .setTitle("این قابلیت هنوز اضافه نشده")
                .setMessage("هنوز این امکان به برنامه اضافه نشده")
                .setNeutralButton("خروج", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling: the selection page closes the screen, and an info
        // page returns to selection. For example, a start with START_PAGE_BILL needs two presses
        // to leave.
        if (where == 0)
            clickButtonSelectReturn(null);

        else if (where == START_PAGE_CART_TO_CART || where == START_PAGE_BILL || where == START_PAGE_HELP_CHARITY)
            clickButtonSelect(null);
    }

}
