/*
 * Robolectric tests of the registration flow while the app is unregistered. The register menu
 * forwards through a chooser to the online buy page; key entry checks its input; the show-key,
 * get-key, offline payment info and in-app gate screens each take their own path. WebView screens
 * are checked through the shadow's last loaded URL and through the JavaScript interface registered
 * under the name Android, which the tests call directly as the page would. Screens.goOffline
 * clears the active network so the same screens take their error paths, which is why the online
 * checks in a test come before it.
 */
package ir.zallario.smsbank.jok;

import static ir.zallario.smsbank.jok.Screens.click;
import static ir.zallario.smsbank.jok.Screens.context;
import static ir.zallario.smsbank.jok.Screens.main;
import static ir.zallario.smsbank.jok.Screens.nextStarted;
import static ir.zallario.smsbank.jok.Screens.open;
import static ir.zallario.smsbank.jok.Screens.shown;
import static ir.zallario.smsbank.jok.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ir.zallario.smsbank.jok.Activity.AppRegisterKeyBuyActivity;
import ir.zallario.smsbank.jok.Activity.AppRegisterKeyBuyInAppActivity;
import ir.zallario.smsbank.jok.Activity.AppRegisterKeyBuyOfflineActivity;
import ir.zallario.smsbank.jok.Activity.AppRegisterKeyBuyOnlineActivity;
import ir.zallario.smsbank.jok.Activity.AppRegisterKeyEnterActivity;
import ir.zallario.smsbank.jok.Activity.AppRegisterKeyGetActivity;
import ir.zallario.smsbank.jok.Activity.AppRegisterKeyShowActivity;
import ir.zallario.smsbank.jok.app.Application;
import ir.zallario.smsbank.jok.logic.WebViews;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Rebuilds the URL the app must load: the server base from the system property, the API path
     * for the call, then query parameters with the app id, the package and the device code. The
     * device code is read from the app's own server object, so the check follows whatever device
     * the test runs on.
     */
    private static String serverLink(String call) {
        return System.getProperty("smsbank.server.url") + "inapp2/api/" + call + "?apiVersion=1&appId=82711404&appPackage="
                + context().getPackageName() + "&deviceCode=" + Application.getServer().getDeviceCode(context());
    }

    private static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * The interface object the activity registered with its WebView under the name Android.
     */
    private static WebViews.WebAppInterface bridge(Activity activity) {
        return (WebViews.WebAppInterface) shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("Android");
    }

    private static String alertTitle() {
        return shadowOf(Screens.alert()).getTitle().toString();
    }

    @Test
    public void registerLeadsAnUnregisteredAppToTheOnlineBuyPage() throws InterruptedException {
        Activity register = open(main(), "ثبت برنامه");
        // Register finishes in onCreate after starting the chooser, which does the same after
        // starting the online buy page; each hop is taken with nextStarted.
        assertTrue(register.isFinishing());
        Activity chooser = start(nextStarted());
        assertTrue(chooser instanceof AppRegisterKeyBuyActivity);
        assertTrue(chooser.isFinishing());
        Activity online = start(nextStarted());
        assertTrue(online instanceof AppRegisterKeyBuyOnlineActivity);
        assertEquals(serverLink("requestOnlineBuyAppRegisterKey"), loaded(online));

        // The page calls the bridge on WebView's own thread, not the main one.
        WebViews.WebAppInterface page = bridge(online);
        // With these arguments the page reports a transaction that did not complete, as the alert
        // title below shows; the bridge hands its work to the main looper, so the thread is joined
        // and the looper idled before the alert exists.
        Thread bridgeThread = new Thread(() -> page.showTransaction(0, "50001", "0", "sara_k", ""));
        bridgeThread.start();
        bridgeThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("تراکنش شما انجام نشده است", alertTitle());
        // The neutral button closes the online buy page.
        Screens.press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(online.isFinishing());

        // With no active network the online buy page shows a server-error alert as it starts, and
        // the negative button finishes it.
        Screens.goOffline();
        AppRegisterKeyBuyOnlineActivity.show(main());
        Activity offline = start(nextStarted());
        assertEquals("خطا در ارتباط با سرور", alertTitle());
        Screens.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void enterKeyRefusesAShortUsernameAnEmptyCodeAndAWrongCode() {
        AppRegisterKeyEnterActivity.show(main());
        Activity enter = start(nextStarted());
        EditText username = enter.findViewById(R.id.txt_enter_username);
        EditText code = enter.findViewById(R.id.txt_code);

        // Each attempt fixes one field: a four-letter username is refused as too short, then an
        // empty code, then a well-formed but wrong code; the screen stays open throughout.
        username.setText("sara");
        code.setText("1234");
        click(enter, "تایید");
        assertEquals("نام کاربری را کامل کنید", ShadowToast.getTextOfLatestToast());
        username.setText("sara_k");
        code.setText("");
        click(enter, "تایید");
        assertEquals("کد فعالسازی را کامل کنید", ShadowToast.getTextOfLatestToast());
        code.setText("1234-5678-1234-5678");
        click(enter, "تایید");
        assertEquals("کد وارد شده اشتباه است", ShadowToast.getTextOfLatestToast());
        assertFalse(enter.isFinishing());
    }

    @Test
    public void showKeyClosesWhileUnregistered() {
        // With no key stored, the show-key screen toasts and finishes during onCreate.
        AppRegisterKeyShowActivity.show(main());
        Activity show = start(nextStarted());
        assertEquals("شما هنوز این برنامه را ثبت نکرده اید", ShadowToast.getTextOfLatestToast());
        assertTrue(show.isFinishing());
    }

    @Test
    public void getKeyOnlineOrBySmsAndBackStepsBack() {
        AppRegisterKeyGetActivity.show(main());
        Activity get = start(nextStarted());
        // Choosing internet shows the WebView loading the get-key call; back then returns to the
        // selection frame instead of closing.
        click(get, "از طریق اینترنت");
        assertTrue(shown(get, R.id.webView));
        assertEquals(serverLink("requestOnlineGetAppRegisterKey"), loaded(get));
        get.onBackPressed();
        assertTrue(shown(get, R.id.frame_select));

        // The SMS path shows the entry frame; back from there steps to the selection, and only a
        // back at the selection closes the screen.
        click(get, "از طریق پیامک");
        assertTrue(shown(get, R.id.frame_enter));
        click(get, "ارسال پیامک");
        assertEquals("این امکان هنوز فراهم نشده است", alertTitle());
        get.onBackPressed();
        assertTrue(shown(get, R.id.frame_select));
        assertFalse(get.isFinishing());
        get.onBackPressed();
        assertTrue(get.isFinishing());
    }

    @Test
    public void offlinePaymentInfoShowsTheMethodAndBackReturnsToTheSelection() {
        // START_PAGE_BILL opens straight on the bill info; back returns to the selection and hides
        // the info frame.
        AppRegisterKeyBuyOfflineActivity.show(main(), AppRegisterKeyBuyOfflineActivity.START_PAGE_BILL);
        Activity info = start(nextStarted());
        assertTrue(shown(info, R.id.frame_info_payByBill));
        assertFalse(shown(info, R.id.frame_info_payByCartToCart));
        assertFalse(shown(info, R.id.frame_select));
        info.onBackPressed();
        assertTrue(shown(info, R.id.frame_select));
        assertFalse(shown(info, R.id.frame_info));

        click(info, "کمک به خیریه");
        assertEquals("این قابلیت هنوز اضافه نشده", alertTitle());
        // Back at the selection finishes the screen.
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }

    @Test
    public void offlineOrUnknownGatesCloseAndWebBackGoesToThePageFirst() {
        Activity main = main();
        // This gate finishes during onCreate, so start never resumes it.
        AppRegisterKeyBuyInAppActivity.show(main, AppRegisterKeyBuyInAppActivity.WITH_CANDO);
        assertTrue(start(nextStarted()).isFinishing());

        Activity online = start(new Intent(main, AppRegisterKeyBuyOnlineActivity.class));
        // Once the page names a back handler through the bridge, back runs that function in the
        // page with a javascript: URL instead of leaving.
        bridge(online).onBackKey("goBack");
        online.onBackPressed();
        assertEquals("javascript:(goBack)();", loaded(online));

        Screens.goOffline();
        // Offline, this gate finishes at once with a toast to check the connection.
        AppRegisterKeyBuyInAppActivity.show(main, AppRegisterKeyBuyInAppActivity.WITH_BAZAAR);
        assertTrue(start(nextStarted()).isFinishing());
        assertEquals("لطفا اتصال اینترنت خود را بررسی کنید", ShadowToast.getTextOfLatestToast());

        AppRegisterKeyGetActivity.show(main);
        Activity get = start(nextStarted());
        // Offline, the internet path shows a server-error alert; its negative button returns to
        // the selection frame.
        click(get, "از طریق اینترنت");
        assertEquals("خطا در ارتباط با سرور", alertTitle());
        Screens.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shown(get, R.id.frame_select));
    }
}
