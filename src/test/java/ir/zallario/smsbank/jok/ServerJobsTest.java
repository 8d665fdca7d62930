/*
 * Robolectric tests of the app's calls to the local server that the ServerUp class rule runs, at
 * the port named by the smsbank.server.url property, from before the first test to after the last.
 * Tests start the app, fill forms and click through screens, then poll with waitFor, because
 * server replies arrive on background threads and reach the screen through the main looper. The
 * server records what it received, so a test can compare it with what the app shows. SMS sends are
 * read back from the shadow SmsManager.
 */
package ir.zallario.smsbank.jok;

import static ir.zallario.smsbank.jok.Screens.click;
import static ir.zallario.smsbank.jok.Screens.context;
import static ir.zallario.smsbank.jok.Screens.main;
import static ir.zallario.smsbank.jok.Screens.nextStarted;
import static ir.zallario.smsbank.jok.Screens.shown;
import static ir.zallario.smsbank.jok.Screens.start;
import static ir.zallario.smsbank.jok.Screens.text;
import static ir.zallario.smsbank.jok.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.EditText;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import ir.zallario.smsbank.jok.Activity.AppRegisterKeyBuyInAppActivity;
import ir.zallario.smsbank.jok.Activity.SendOfflinePayDataActivity;
import ir.zallario.smsbank.jok.app.Application;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * The price the server answers with; the start test expects the app to save it unchanged.
     */
    private static final String PRICE = "2500 تومان";

    @ClassRule
    public static final Screens.ServerUp serverUp = new Screens.ServerUp(PRICE);

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns an empty string when no dialog is showing, so waitFor conditions can call contains
     * or startsWith without a null check.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? "" : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void startSavesTheServersPrice() {
        Screens.startApp();
        // The price is fetched in the background at start, so the saved value is polled.
        waitFor(() -> PRICE.equals(Application.getServer().getSavedAppPrice(context())));
        assertEquals(PRICE, Application.getServer().getSavedAppPrice(context()));
    }

    @Test
    public void offlinePayDataGoesByInternetAndBySms() {
        SendOfflinePayDataActivity.show(main());
        Activity form = start(nextStarted());
        type(form, R.id.txt_form_name, "Sara");
        type(form, R.id.txt_form_bank, "Melli");
        type(form, R.id.txt_form_price, "2500");
        type(form, R.id.txt_form_trackingCode, "123456");
        click(form, "تایید");
        // Confirming switches to the accept frame, which repeats the entered values and holds both
        // send buttons.
        assertTrue(shown(form, R.id.frame_accept));
        assertEquals("Melli", text(form, R.id.txt_accept_bank));

        click(form, "ارسال با اینترنت");
        // The internet send is asynchronous; once the dialog mentions the tracking code, the
        // server's first recorded submission is compared with the form, and the dialog must end
        // with the code the server answered.
        waitFor(() -> dialogMessage().contains("شماره پیگیری"));
        Map<String, String> received = serverUp.server.getOfflinePayData().get(0);
        assertEquals("Sara", received.get("name"));
        assertEquals("carttocart", received.get("gateCode"));
        assertTrue(dialogMessage().endsWith(received.get("answeredTrackingCode")));

        click(form, "ارسال با پیامک");
        // The shadow already holds the SMS after the click; its text carries the gate code and the
        // form fields joined by asterisks.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10001234567890", sms.getDestinationAddress());
        assertTrue(sms.getText().contains("*carttocart*Sara*Melli*2500*"));
        assertEquals("پیامک ارسال شد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inAppPurchaseOpensATransactionAndBazaarAnswersUnpaid() {
        AppRegisterKeyBuyInAppActivity.show(main(), AppRegisterKeyBuyInAppActivity.WITH_BAZAAR);
        Activity buy = start(nextStarted());
        assertTrue(text(buy, R.id.txt_title).endsWith("'بازار'"));

        type(buy, R.id.txt_enter_username, "sara");
        click(buy, "ثبت نام");
        // A username under six characters is refused before any server call.
        assertEquals("نام کاربری حداقل 6 حرف باید داشته باشد", ShadowToast.getTextOfLatestToast());

        type(buy, R.id.txt_enter_username, "sara_k");
        type(buy, R.id.txt_enter_password, "secret1");
        type(buy, R.id.txt_enter_repassword, "secret1");
        click(buy, "ثبت نام");
        // Sign-up waits on the server; the accept frame then shows a five-digit transaction id
        // starting with 5, the app id, and the entered username.
        waitFor(() -> shown(buy, R.id.frame_accept));
        assertTrue(shown(buy, R.id.frame_accept));
        assertTrue(text(buy, R.id.txt_accept_transaction_id).matches("5\\d{4}"));
        assertEquals("8271 - 1404", text(buy, R.id.txt_accept_app));
        assertEquals("sara_k", text(buy, R.id.txt_accept_username));

        // The payment attempt ends in an error alert, and the accept frame stays shown.
        click(buy, "پرداخت");
        assertEquals("خطا در پرداخت برنامه از طریق بازار", shadowOf(Screens.alert()).getTitle().toString());
        assertTrue(shown(buy, R.id.frame_accept));

        type(buy, R.id.txt_enter_username, "stranger");
        type(buy, R.id.txt_enter_password, "nopass1");
        // Back returns to the entry form; logging in with an unknown user makes the server answer
        // an error whose dialog message starts with -80, and that dialog stays showing.
        click(buy, "بازگشت");
        click(buy, "ورود");
        waitFor(() -> dialogMessage().startsWith("-80"));
        assertTrue(dialogMessage().startsWith("-80"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
