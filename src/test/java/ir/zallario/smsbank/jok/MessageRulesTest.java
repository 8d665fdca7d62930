/*
 * Checks the database queries behind the message screens against the data the app ships: category
 * lists and counts by parent, messages by category and by search, and the image fallback for
 * categories. The @Before step runs startApp so the splash opens a fresh database for each test.
 * The expected ids and counts all depend on that shipped data, so they change with it.
 */
package ir.zallario.smsbank.jok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ir.zallario.smsbank.jok.db.Message;
import ir.zallario.smsbank.jok.db.MessageCategory;

@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

    @Before
    public void openDatabaseThroughTheSplash() {
        Screens.startApp();
    }

    /**
     * Keeps list order, so comparing with List.of also checks the order the query returns.
     */
    private static List<Integer> ids(List<MessageCategory> categories) {
        List<Integer> ids = new ArrayList<>();
        for (MessageCategory category : categories)
            ids.add(category.getId());
        return ids;
    }

    @Test
    public void categoriesAtTopLevelAndUnderAParent() {
        // null, 0 and -1 all select the top-level rows, categories 1 and 2.
        for (Integer top : new Integer[] {null, 0, -1})
            assertEquals(List.of(1, 2), ids(MessageCategory.getByParentId(top)));
        assertEquals(List.of(3, 4), ids(MessageCategory.getByParentId(1)));
        assertEquals(List.of(), ids(MessageCategory.getByParentId(3)));

        // The null count matches the two top-level rows listed above; category 4 has no children,
        // so its count is 0.
        assertEquals(2, MessageCategory.countByParentId(null));
        assertEquals(2, MessageCategory.countByParentId(1));
        assertEquals(0, MessageCategory.countByParentId(4));

        // A parent of 0 marks a top-level row too, in the count as in the list.
        MessageCategory.getDAO().updateRaw("UPDATE tbl_messagecategory SET parent_id = ? WHERE _id = ?", "0", "2");
        assertEquals(List.of(1, 2), ids(MessageCategory.getByParentId(null)));
        assertEquals(2, MessageCategory.countByParentId(null));
    }

    @Test
    public void messagesByCategoryAndWithNone() {
        assertEquals(7, Message.getByCategoryId(3).size());
        // A null category yields an empty list rather than null.
        List<Message> uncategorised = Message.getByCategoryId(null);
        assertNotNull(uncategorised);
        assertTrue(uncategorised.isEmpty());
        // Search matches message text; two messages in the shipped data contain this word.
        assertEquals(2, Message.searchMessage("rain").size());
    }

    @Test
    public void imageFallsBackToTheNearestAncestor() {
        // Category 2 has its own image, 40 wide; category 3 has none and gets the 48-wide image of
        // its parent, category 1.
        Bitmap own = MessageCategory.getById(2).loadAndGetBitmap(Screens.context());
        Bitmap school = MessageCategory.getById(1).loadAndGetBitmap(Screens.context());
        Bitmap teachers = MessageCategory.getById(3).loadAndGetBitmap(Screens.context());
        assertEquals(40, own.getWidth());
        assertEquals(48, school.getWidth());
        assertEquals(48, teachers.getWidth());
    }
}
