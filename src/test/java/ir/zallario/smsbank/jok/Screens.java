package ir.zallario.smsbank.jok;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import ir.zallario.smsbank.jok.app.Static;
import ir.zallario.smsbank.jok.db.___DatabaseHelper;
import standin.MakerServer;

/**
 * Test helper: starts screens the way the host does and waits for the app's background work.
 */
public final class Screens {
    private Screens() {}

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Class rule: the server stand-in runs, where the setting (surefire's smsbank.server.url) points
     * the app, from before the first start of the app to the end of the class.
     */
    public static final class ServerUp extends ExternalResource {
        private final String appPrice;
        public MakerServer server;

        public ServerUp(String appPrice) {
            this.appPrice = appPrice;
        }

        @Override
        protected void before() throws IOException {
            server = new MakerServer(URI.create(System.getProperty("smsbank.server.url")).getPort(), appPrice).start();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Idles the main looper, letting background work end, until the condition holds or 10 s pass. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Waits for an activity to be started, and returns its intent. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(context()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Starts the launcher activity the manifest names and returns the next activity it starts. The
     * sandbox keeps the app's statics between tests while each test gets new external storage, so
     * the database that an earlier test opened is let go first.
     */
    public static Intent startApp() {
        if (Static.i().getHelper() != null)
            OpenHelperManager.releaseHelper();
        clear(Static.i(), Static.class, "databaseHelper");
        clear(null, ___DatabaseHelper.class, "dbDir");
        clear(null, ___DatabaseHelper.class, "dbFile");
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        start(launch);
        return nextStarted();
    }

    /** Starts the app and opens the main screen the splash leads to. */
    public static Activity main() {
        return start(startApp());
    }

    /**
     * Creates the activity the intent names, then starts and resumes it unless it finished in
     * onCreate, as Android does.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        ResolveInfo info = context().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        try {
            ActivityController<T> controller = Robolectric.buildActivity((Class<T>) Class.forName(info.activityInfo.name), intent).create();
            if (!controller.get().isFinishing())
                controller.start().postCreate(null).resume().visible();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the control showing the word, as a user would. */
    public static void click(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found)
            if (view instanceof TextView && word.contentEquals(((TextView) view).getText()) && view.performClick())
                return;
        throw new AssertionError("no control says " + word);
    }

    /** Clicks the control showing the word and opens the screen it starts. */
    public static <T extends Activity> T open(Activity activity, String word) {
        click(activity, word);
        return start(nextStarted());
    }

    /** The alert dialog on screen. */
    public static AlertDialog alert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert != null && alert.isShowing());
        return alert;
    }

    /** Presses a button of the alert dialog on screen and lets its click run. */
    public static void press(int button) {
        alert().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void goOffline() {
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void clear(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
