package ir.zallario.smsbank.jok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.zallario.smsbank.jok.Activity.MainActivity;
import ir.zallario.smsbank.jok.app.Static;
import ir.zallario.smsbank.jok.db.MessageCategory;
import ir.zallario.smsbank.jok.db.___DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherSplashCopiesAndOpensDatabaseThenShowsMain() {
        Intent next = Screens.startApp();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(___DatabaseHelper.getDatabase(Screens.context()).length() > 0);
        assertNotNull(Static.i().getHelper());
        assertEquals(2, MessageCategory.getMain().size());
    }
}
