/*
 * Robolectric tests that drive the main menu and the simple information screens through the
 * Screens helpers. Each test starts the app fresh with main() or open(), clicks controls by their
 * visible text, and checks the intent the app started next or what the new screen shows. Started
 * intents are taken from the shadow application one at a time by nextStarted. So every click that
 * starts an activity must be matched by one nextStarted call before the next check, or a later
 * assertion would read an older intent.
 */
package ir.zallario.smsbank.jok;

import static ir.zallario.smsbank.jok.Screens.click;
import static ir.zallario.smsbank.jok.Screens.main;
import static ir.zallario.smsbank.jok.Screens.nextStarted;
import static ir.zallario.smsbank.jok.Screens.open;
import static ir.zallario.smsbank.jok.Screens.start;
import static ir.zallario.smsbank.jok.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ir.zallario.smsbank.jok.Activity.AboutActivity;
import ir.zallario.smsbank.jok.Activity.AppDeviceInfoActivity;
import ir.zallario.smsbank.jok.Activity.AppRegisterActivity;
import ir.zallario.smsbank.jok.Activity.BuyOnlineChargeActivity;
import ir.zallario.smsbank.jok.Activity.ConnectActivity;
import ir.zallario.smsbank.jok.Activity.HelpActivity;
import ir.zallario.smsbank.jok.Activity.LawActivity;
import ir.zallario.smsbank.jok.Activity.MessageCategoryListActivity;
import ir.zallario.smsbank.jok.Activity.MessageListActivity;
import ir.zallario.smsbank.jok.Activity.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /**
     * Takes the next started intent and checks it is an ACTION_VIEW whose data string equals the
     * address exactly, so a changed scheme or a missing trailing slash fails.
     */
    static void assertViewIntent(String address) {
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(address, view.getDataString());
    }

    @Test
    public void mainButtonsOpenTheirScreensAndBackAsksBeforeLeaving() {
        Activity main = main();
        // Pairs each visible label with the activity class its click must start; the loop relies
        // on each click starting exactly one activity, because nextStarted returns only the oldest
        // pending intent.
        Object[][] buttons = {{"پیام ها", MessageCategoryListActivity.class}, {"علاقه مندی ها", MessageListActivity.class},
                {"ثبت برنامه", AppRegisterActivity.class}, {"خرید شارژ", BuyOnlineChargeActivity.class}, {"درباره ما", AboutActivity.class},
                {"تنظیمات", SettingsActivity.class}, {"راهنما", HelpActivity.class}, {"تماس با ما", ConnectActivity.class}};
        for (Object[] button : buttons) {
            click(main, (String) button[0]);
            // The intent holds the component's class name, not a Class, so names are compared.
            assertEquals(((Class<?>) button[1]).getName(), nextStarted().getComponent().getClassName());
        }

        // The first back press raises a dialog whose positive button keeps the main screen open;
        // the second press's negative button starts a view intent and then finishes the activity.
        main.onBackPressed();
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        Screens.press(DialogInterface.BUTTON_NEGATIVE);
        assertViewIntent("http://blog.company.example/");
        assertTrue(main.isFinishing());
    }

    @Test
    public void deviceInfoShowsTheAppAndDevice() {
        // show takes the launching activity and starts the info screen by intent, so that intent
        // is pulled with nextStarted and created with start.
        AppDeviceInfoActivity.show(main());
        Activity info = start(nextStarted());
        // These are the values a fresh, unregistered install shows; they change if the app's
        // identifiers or the device code format change.
        assertEquals("8271 - 1404", text(info, R.id.txt_app_id));
        assertEquals("اینترنت", text(info, R.id.txt_publisher));
        assertEquals("ثبت نشده", text(info, R.id.txt_app_register_state));
        assertEquals("8271 - WF020 - 00000", text(info, R.id.txt_device_code));
        assertEquals("مادام العمر", text(info, R.id.txt_device_code_type));
        assertEquals(info.getString(R.string.app_name), text(info, R.id.txt_app_name));

        click(info, "ناشر");
        assertViewIntent("https://play.google.com/store/apps/developer?id=ExampleDev");
        click(info, "ثبت برنامه");
        assertEquals(AppRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void chargeLoadsItsPageAndBackAsksOnTheFirstPage() {
        Activity charge = open(main(), "خرید شارژ");
        // The shadow WebView records the last URL given to loadUrl, so this checks the page the
        // charge screen loads on create without any network.
        assertEquals("https://charge.payline.ir/CartSeller", shadowOf((WebView) charge.findViewById(R.id.webView)).getLastLoadedUrl());
        // On the first page back does not leave; it shows a confirmation alert, whose title is
        // checked.
        charge.onBackPressed();
        assertEquals("آیا شما می خواهید از این صفحه خارج شوید؟", shadowOf(Screens.alert()).getTitle().toString());
    }

    @Test
    public void aboutConnectHelpAndLawOpenTheirLinks() {
        Activity about = open(main(), "درباره ما");
        click(about, "وبلاگ");
        assertViewIntent("http://blog.exampledev.example/");
        Activity connect = open(about, "تماس با ما");
        click(connect, "ایمیل پشتیبانی");
        assertViewIntent("mailto:support@company.example");

        // Help and law are opened by their static show methods, from whichever activity is
        // current, not by a click.
        HelpActivity.show(about);
        Activity help = start(nextStarted());
        click(help, "توییتر");
        assertViewIntent("https://twitter.com/ExampleCompany/");

        LawActivity.show(help);
        assertTrue(start(nextStarted()) instanceof LawActivity);
    }

    @Test
    public void settingsSaysNotAddedYetAndCloses() {
        Activity settings = open(main(), "تنظیمات");
        // Settings toasts and finishes inside onCreate, so start never resumes it and it is
        // already finishing here.
        assertEquals("این قابلیت هنوز اضافه نشده", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
    }
}
