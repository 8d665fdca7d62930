/*
 * Robolectric tests for browsing message categories and reading messages as an unregistered user.
 * The helpers walk from the main screen into the category list, click tiles built by the list
 * adapter, and start each next activity from its intent. The tests then check the page counter,
 * which frames are visible, text alignment, favourites, search and share. While the app is
 * unregistered, locked messages show the buy frame instead of text, and favourites and share raise
 * a register alert instead of acting.
 */
package ir.zallario.smsbank.jok;

import static ir.zallario.smsbank.jok.Screens.click;
import static ir.zallario.smsbank.jok.Screens.main;
import static ir.zallario.smsbank.jok.Screens.nextStarted;
import static ir.zallario.smsbank.jok.Screens.open;
import static ir.zallario.smsbank.jok.Screens.shown;
import static ir.zallario.smsbank.jok.Screens.start;
import static ir.zallario.smsbank.jok.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ir.zallario.smsbank.jok.Activity.AppRegisterActivity;
import ir.zallario.smsbank.jok.Activity.MessageListActivity;
import ir.zallario.smsbank.jok.widget.MessageCategoryItem;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * The tile comes from the adapter, not from a laid-out row of the list, so each call builds a
     * new view.
     */
    private static MessageCategoryItem tile(Activity categories, int index) {
        ListView list = categories.findViewById(R.id.listView);
        return (MessageCategoryItem) list.getAdapter().getView(index, null, list);
    }

    /** From the main screen, opens the category list and clicks the tiles at the given places. */
    private static Activity browse(int... tiles) {
        Activity screen = open(main(), "پیام ها");
        for (int index : tiles) {
            // Each tile click starts one activity; it is pulled and created, and becomes the
            // screen whose tiles the next index picks from.
            tile(screen, index).performClick();
            screen = start(nextStarted());
        }
        return screen;
    }

    private static Activity teachers() {
        // Top-level tile 0 is category 1, and tile 0 inside it is category 3, whose seven messages
        // the reading test pages through.
        return browse(0, 0);
    }

    @Test
    public void browseOpensChildrenThenTheMessagesOfALeaf() {
        Activity top = browse();
        assertEquals("دسته های پیام", text(top, R.id.txt_title));
        // Two top-level categories, matching the parent query in the rules test.
        assertEquals(2, ((ListView) top.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("School jokes", ((TextView) tile(top, 0).findViewById(R.id.autoTextView)).getText().toString());

        Activity school = browse(0);
        assertEquals("School jokes", text(school, R.id.txt_title));
        // Tile 1 under category 1 is category 4, which has no children, so its click opens a
        // message list rather than another category list.
        MessageCategoryItem exams = tile(school, 1);
        assertEquals("Exams", ((TextView) exams.findViewById(R.id.autoTextView)).getText().toString());
        assertNotNull(((ImageView) exams.findViewById(R.id.imageView)).getDrawable());

        exams.performClick();
        Activity messages = start(nextStarted());
        assertTrue(messages instanceof MessageListActivity);
        assertEquals("Exams", text(messages, R.id.txt_title));
    }

    @Test
    public void readPagesWithWrapAndLocksFromTheSixthWhileUnregistered() {
        Activity list = teachers();
        // The counter reads current index, then total.
        assertEquals("1 / 7", text(list, R.id.txt_index));
        assertTrue(text(list, R.id.txt_text).startsWith("The teacher asked"));

        // Previous from the first message wraps to the last, 7 / 7; the seventh is locked while
        // unregistered, so the buy frame shows and the text is blank.
        click(list, "قبلی");
        assertEquals("7 / 7", text(list, R.id.txt_index));
        assertTrue(shown(list, R.id.frame_buy));
        assertFalse(shown(list, R.id.frame_show));
        assertEquals("", text(list, R.id.txt_text));

        // Next from the last wraps back to 1; four more steps reach 5, still readable, and one
        // more reaches the locked sixth.
        click(list, "بعدی");
        assertEquals("1 / 7", text(list, R.id.txt_index));
        for (int i = 0; i < 4; i++)
            click(list, "بعدی");
        assertEquals("5 / 7", text(list, R.id.txt_index));
        assertTrue(shown(list, R.id.frame_show));
        click(list, "بعدی");
        assertTrue(shown(list, R.id.frame_buy));

        TextView body = list.findViewById(R.id.txt_text);
        // Each click of the alignment control moves to the next step of this cycle; the mask drops
        // vertical bits so only horizontal alignment is compared.
        int[] cycle = {Gravity.CENTER_HORIZONTAL, Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};
        for (int gravity : cycle) {
            click(list, "چینش");
            assertEquals(gravity, body.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }

        // Top-level tile 1, category 2, opens a message list with nothing in it: 0 / 0, the
        // no-messages frame, and no buy frame.
        Activity empty = browse(1);
        assertEquals("0 / 0", text(empty, R.id.txt_index));
        assertTrue(shown(empty, R.id.frame_no));
        assertFalse(shown(empty, R.id.frame_buy));
    }

    @Test
    public void favouritesAreLockedAndTheAlertLeadsToRegister() {
        Activity favourites = open(main(), "علاقه مندی ها");
        assertEquals("لیست علاقه مندی", text(favourites, R.id.txt_title));
        assertTrue(shown(favourites, R.id.frame_buy));

        // The favourite control toasts that registration is needed and also shows an alert, whose
        // positive button starts the register screen.
        click(favourites, "علاقه");
        assertEquals("برای استفاده از این امکان باید برنامه را ثبت کنید", ShadowToast.getTextOfLatestToast());
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(AppRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void searchScansAllMessagesAndEndsOnTheBuyFrameWhileUnregistered() {
        Activity main = main();
        click(main, "جستجو");
        // Android's search hands the query to the searchable activity that the manifest names.
        Intent fromAndroid = new Intent(Intent.ACTION_SEARCH).setPackage(main.getPackageName()).putExtra(SearchManager.QUERY, "rain");
        // The app's own show method builds a second search intent; the loop starts both and
        // expects the same result from each.
        MessageListActivity.show(main, "rain");
        for (Intent query : new Intent[] {fromAndroid, nextStarted()}) {
            Activity found = start(query);
            // The search runs in the background, so the main looper is idled until the counter
            // reaches 1 / 2 before the asserts.
            Screens.waitFor(() -> text(found, R.id.txt_index).equals("1 / 2"));
            assertEquals("1 / 2", text(found, R.id.txt_index));
            assertEquals("جستجو", text(found, R.id.txt_title));
            assertTrue(shown(found, R.id.frame_buy));
        }
    }

    @Test
    public void shareRaisesTheRegisterAlertWhileUnregistered() {
        Activity list = teachers();
        click(list, "اشتراک");
        // alert() asserts a dialog is showing; no activity may have been started, so nothing was
        // shared.
        Screens.alert();
        assertNull(shadowOf(Screens.context()).getNextStartedActivity());
    }
}
