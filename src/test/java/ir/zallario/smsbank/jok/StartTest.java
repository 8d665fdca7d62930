package ir.zallario.smsbank.jok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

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

    @Test
    public void aDatabaseCopyThatStorageRefusesIsReportedAsAFailure() {
        Screens.startApp();
        File database = ___DatabaseHelper.getDatabase(Screens.context());
        ___DatabaseHelper.deleteDataBase(Screens.context());
        // A folder where the file goes makes the copy fail, as a full or missing storage does.
        assertTrue(new File(database, "in-the-way").mkdirs());
        assertThrows(RuntimeException.class, () -> ___DatabaseHelper.makeDataBase(Screens.context()));
    }
}
