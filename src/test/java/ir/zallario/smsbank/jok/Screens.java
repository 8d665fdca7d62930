package ir.zallario.smsbank.jok;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: starts screens the way the host does and waits for the app's background work.
 */
public final class Screens {
    private Screens() {}

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until an activity is started, and returns its intent. */
    public static Intent nextStarted() {
        long end = System.currentTimeMillis() + 10000;
        Intent next;
        while ((next = shadowOf(context()).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        return next;
    }

    /** Starts the launcher activity the manifest names and returns the next activity it starts. */
    public static Intent startApp() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        start(launch);
        return nextStarted();
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        ResolveInfo info = context().getPackageManager().resolveActivity(intent, 0);
        try {
            Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
