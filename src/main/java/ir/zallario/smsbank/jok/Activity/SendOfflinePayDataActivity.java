/*
 * Collects an offline payment report in a form, shows it back on a confirmation panel, and submits
 * it either by SMS or over the network through the object returned by getServer(). The two panels
 * live in one layout and are swapped by visibility. clickButtonToAccept copies every form field
 * into the matching accept label and hides the form, and clickButtonEdit reverses that. Both send
 * methods read the accept labels and selectedWay, so clickButtonToAccept must run first to fill
 * them. The network path reports progress, errors and the tracking code through a
 * SendOfflinePayDataEventListener that owns its own progress dialog.
 */
package ir.zallario.smsbank.jok.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ir.zallario.libs.tools.widgets.AutoEditText;
import ir.zallario.libs.tools.widgets.AutoRadioButton;
import ir.zallario.libs.tools.widgets.AutoTextView;
import ir.zallario.smsbank.jok.R;
import ir.zallario.smsbank.jok.logic.SendOfflinePayDataEventListener;

/**
 * Activity for send Offline Pay Data to server by SMS or Internet
 */
public class SendOfflinePayDataActivity extends Activity<SendOfflinePayDataActivity> {
    /**
     * Starts this activity with an explicit intent that carries no extras, so the caller cannot
     * pre-fill anything.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, SendOfflinePayDataActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class sets up first, then the views are built; uiInit must run before any click
        // handler, because every handler dereferences the fields it assigns.
        super.onCreate(savedInstanceState, false, true);
        uiInit();
    }

    /**
     * Form panel: visible while editing, hidden by clickButtonToAccept and shown again by
     * clickButtonEdit.
     */
    private ViewGroup frame_form;
    /**
     * These two radio buttons decide selectedWay; when neither is checked the way is null.
     */
    private AutoRadioButton rb_form_way_cart_to_cart;
    private AutoRadioButton rb_form_way_bill;

    private AutoEditText txt_form_name;
    private AutoEditText txt_form_bank;
    private AutoEditText txt_form_price;
    private AutoEditText txt_form_payTime;
    private AutoEditText txt_form_trackingCode;
    private AutoEditText txt_form_phone;
    private AutoEditText txt_form_email;
    private AutoEditText txt_form_des;

    /**
     * Confirmation panel. Its labels are the only source the send methods read, so what is sent is
     * exactly what the user saw here.
     */
    private ViewGroup frame_accept;
    private AutoTextView txt_accept_way;
    private AutoTextView txt_accept_name;
    private AutoTextView txt_accept_bank;
    private AutoTextView txt_accept_price;
    private AutoTextView txt_accept_payTime;
    private AutoTextView txt_accept_trackingCode;
    private AutoTextView txt_accept_phone;
    private AutoTextView txt_accept_email;
    private AutoTextView txt_accept_des;

    private void uiInit() {
        // The layout must contain every id looked up below; findViewById returns null for a
        // missing id, and the first click that uses that field then throws a NullPointerException.
        setContentView(R.layout.activity_send_offline_pay_data);

        frame_form = (ViewGroup) findViewById(R.id.frame_form);

        rb_form_way_cart_to_cart = (AutoRadioButton) findViewById(R.id.rb_form_way_cart_to_cart);
        rb_form_way_bill = (AutoRadioButton) findViewById(R.id.rb_form_way_bill);

        txt_form_name = (AutoEditText) findViewById(R.id.txt_form_name);
        txt_form_bank = (AutoEditText) findViewById(R.id.txt_form_bank);
        txt_form_price = (AutoEditText) findViewById(R.id.txt_form_price);
        txt_form_payTime = (AutoEditText) findViewById(R.id.txt_form_payTime);
        txt_form_trackingCode = (AutoEditText) findViewById(R.id.txt_form_trackingCode);
        txt_form_phone = (AutoEditText) findViewById(R.id.txt_form_phone);
        txt_form_email = (AutoEditText) findViewById(R.id.txt_form_email);
        txt_form_des = (AutoEditText) findViewById(R.id.txt_form_des);

        frame_accept = (ViewGroup) findViewById(R.id.frame_accept);

        txt_accept_way = (AutoTextView) findViewById(R.id.txt_accept_way);
        txt_accept_name = (AutoTextView) findViewById(R.id.txt_accept_name);
        txt_accept_bank = (AutoTextView) findViewById(R.id.txt_accept_bank);
        txt_accept_price = (AutoTextView) findViewById(R.id.txt_accept_price);
        txt_accept_payTime = (AutoTextView) findViewById(R.id.txt_accept_payTime);
        txt_accept_trackingCode = (AutoTextView) findViewById(R.id.txt_accept_trackingCode);
        txt_accept_phone = (AutoTextView) findViewById(R.id.txt_accept_phone);
        txt_accept_email = (AutoTextView) findViewById(R.id.txt_accept_email);
        txt_accept_des = (AutoTextView) findViewById(R.id.txt_accept_des);

        uiRefresh();
    }

    private void uiRefresh() {
    }

    /**
     * Selected payment way ("carttocart", "bill" or null)
     */
    private String selectedWay = null;

    /**
     * Click Button for accept entered information
     */
    public void clickButtonToAccept(View v) {
        // Cart-to-cart wins if both buttons report checked. With only the bill button checked, the
        // first test fails and selectedWay becomes "bill". With none checked it stays null and is
        // sent as null.
        selectedWay = rb_form_way_cart_to_cart.isChecked() ? "carttocart" : rb_form_way_bill.isChecked() ? "bill" : null;

        // Shows the checked button's own label rather than the internal code, and falls back to
        // "?" when no way is chosen.
        txt_accept_way.setText(rb_form_way_cart_to_cart.isChecked() ? rb_form_way_cart_to_cart.getText() : rb_form_way_bill.isChecked() ? rb_form_way_bill.getText() : "?");
        // Copies the text as it stands at this moment; later edits to the form are not seen until
        // this method runs again.
        txt_accept_name.setText(txt_form_name.getText());
        txt_accept_bank.setText(txt_form_bank.getText());
        txt_accept_price.setText(txt_form_price.getText());
        txt_accept_payTime.setText(txt_form_payTime.getText());
        txt_accept_trackingCode.setText(txt_form_trackingCode.getText());
        txt_accept_phone.setText(txt_form_phone.getText());
        txt_accept_email.setText(txt_form_email.getText());
        txt_accept_des.setText(txt_form_des.getText());

        // Swaps the panels instead of starting a new activity, so the form keeps its contents for
        // clickButtonEdit.
        frame_form.setVisibility(View.GONE);
        frame_accept.setVisibility(View.VISIBLE);
    }

    /**
     * Click Button for show help about feature
     */
    public void clickButtonHelp(View v) {
        HelpActivity.show(getContext());
    }

    /**
     * Click Button for closing this page
     */
    public void clickButtonEnterReturn(View v) {
        // Finishing discards both panels and all entered data; nothing here saves it.
        finish();
    }

    /**
     * Click Button for return to Form page from Accept page
     */
    public void clickButtonEdit(View v) {
        // Only visibility changes; the accept labels keep their old text until the next accept
        // click overwrites them.
        frame_form.setVisibility(View.VISIBLE);
        frame_accept.setVisibility(View.GONE);
    }

    /**
     * Click Button at Accept page for send information by SMS
     */
    public void clickButtonSendBySms(View v) {
        try {
            // Passes the same nine values in the same order as the network path; selectedWay may
            // be null here if no way was chosen.
            getServer().sendSmsSendOfflinePayData(getContext(), selectedWay,
                    txt_accept_name.getText().toString(),
                    txt_accept_bank.getText().toString(),
                    txt_accept_price.getText().toString(),
                    txt_accept_payTime.getText().toString(),
                    txt_accept_trackingCode.getText().toString(),
                    txt_accept_phone.getText().toString(),
                    txt_accept_email.getText().toString(),
                    txt_accept_des.getText().toString()
            );
        } catch (Throwable t) {
            // Any Throwable from the send ends here, including runtime errors, and the return
            // keeps the success toast from also appearing.
            toast("خطایی در ارسال پیامک رخ داده است");
            return;
        }
        // Shown whenever the send call returned without throwing.
        toast("پیامک ارسال شد");
    }

    /**
     * Click Button at Accept page for send information by Internet connection directly
     */
    public void clickButtonSendByInternet(final View v) {
        // Results are handled only in the listener callbacks below. v is final so that the retry
        // button in onError can call this method again with it.
        getServer().sendOfflinePayData(getContext(), selectedWay,
                txt_accept_name.getText().toString(),
                txt_accept_bank.getText().toString(),
                txt_accept_price.getText().toString(),
                txt_accept_payTime.getText().toString(),
                txt_accept_trackingCode.getText().toString(),
                txt_accept_phone.getText().toString(),
                txt_accept_email.getText().toString(),
                txt_accept_des.getText().toString(),
                new SendOfflinePayDataEventListener() {
                    // Per-request progress dialog. Each call of this method builds a new listener,
                    // so a retry gets its own field.
                    ProgressDialog dialog = null;

                    @Override
                    public void onStartProcess() {
                        super.onStartProcess();
                        // Dismisses a dialog left by an earlier start on this same listener, so a
                        // second start does not stack a second spinner.
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }

                        dialog = new ProgressDialog(SendOfflinePayDataActivity.this.getContext());
                        dialog.setTitle("لطفا صبر کنید");
                        dialog.setMessage("درحال ارسال اطلاعات به سرور");
                        dialog.setIndeterminate(true);
                        // Back and outside touches cannot cancel the dialog, so the negative
                        // button below is the user's only way to close it early.
                        dialog.setCancelable(false);
                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "انصراف", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The parameter named dialog shadows the field, so the field
                                // itself is not cleared here. After dismissing, the request is
                                // cancelled through getEventListener().
                                getEventListener().cancel();
                            }
                        });
                        dialog.show();
                    }

                    @Override
                    public void onFinish(int mode, String result) {
                        super.onFinish(mode, result);
                        // The null check covers onFinish arriving when onStartProcess never
                        // created a dialog.
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }

                    @Override
                    public void onError(int error, String message) {
                        super.onError(error, message);
                        // The message puts the numeric code in parentheses, then a line break,
                        // then the text from getErrorMessage(error). For error 5 it reads "(5)" on
                        // the first line.
                        new AlertDialog.Builder(SendOfflinePayDataActivity.this.getContext())
                                .setCancelable(false)
                                .setTitle("خطایی رخ داده است")
                                .setMessage("خطا (" + error + ")\n" + getErrorMessage(error))
                                .setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("ارسال دوباره", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Retry re-runs the whole network send with the same view
                                        // and the current accept labels and selectedWay, and so
                                        // creates a fresh listener.
                                        SendOfflinePayDataActivity.this.clickButtonSendByInternet(v);
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onSendOfflinePayDataComplete(String trackingCode) {
                        super.onSendOfflinePayDataComplete(trackingCode);
                        // The dialog cannot be cancelled, and its single button also finishes the
                        // activity, so leaving the dialog after a completed send always closes
                        // this screen.
                        new AlertDialog.Builder(SendOfflinePayDataActivity.this.getContext())
                                .setCancelable(false)
                                .setTitle("ارسال اطلاعات تکمیل شد")
                                .setMessage("اطلاعات پرداخت شما دریافت شد و به زودی ازطریق موبایل و ایمیل ارسالی پاسخ فرستاده خواهد شد\nشماره پیگیری شما: " + trackingCode)
                                .setNeutralButton("خروج", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        SendOfflinePayDataActivity.this.finish();
                                    }
                                })
                                .show();
                    }
                });

    }

}
