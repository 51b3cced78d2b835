/*
 * Drives the database screen as a user would: from a menu, through its add, edit and delete screen
 * dialogs, the clear-log button, the log list, and the menus that move between screens. Each
 * dialog test presses a button, fills fields by view id, ticks list rows, presses OK, and then
 * checks either the dialog's error text or rows read back from the provider. Screen ids are text,
 * so where clauses quote them.
 */
package org.veltelix.imagemap;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The database screen's buttons and dialogs, the log screen, and the menus that join them. */
@Config(qualifiers = "w360dp-h800dp")
public class DatabaseTest extends AppTest {

    /**
     * Reaches DataDatabase through SiteStart's menu, which also makes shown the DataDatabase
     * controller, so leaveAndReturn acts on it.
     */
    DataDatabase database() {
        SiteStart start = Robolectric.buildActivity(SiteStart.class).setup().get();
        shadowOf(start).clickMenuItem(R.id.databaseScreen);
        return nextActivity(start, DataDatabase.class);
    }

    @Test
    public void addScreenChecksItsFieldsThenSavesAndTheListShowsIt() throws Exception {
        image("hall.png", 40, 40);
        image("yard.jpg", 40, 40);
        // A non-image file in the same folder, which the file list must leave out.
        new java.io.File(dir, "notes.txt").createNewFile();
        addScreen("5", "Existing", "hall.png", 1);
        DataDatabase database = database();
        AlertDialog add = button(database, R.id.addScreenButton);
        java.util.List<String> files = rowTexts(list(add), R.id.file);
        // Sorted first so the check does not depend on the order the folder lists its files.
        Collections.sort(files);
        assertEquals(Arrays.asList("hall.png", "yard.jpg"), files);

        // Each OK press fixes one more field and gets the next error: no id gives invalidScreenId,
        // no file gives invalidScreenNo, no name gives invalidScreenDesc, and a taken id such as
        // "5" gives invalidDupScreenId, while the dialog stays open throughout.
        press(add, AlertDialog.BUTTON_POSITIVE);
        assertEquals(database.getString(R.string.invalidScreenId), text(add, R.id.errorMessage));
        type(add, R.id.screenIdInput, "5");
        press(add, AlertDialog.BUTTON_POSITIVE);
        assertEquals(database.getString(R.string.invalidScreenNo), text(add, R.id.errorMessage));
        tick(list(add), R.id.file, "yard.jpg");
        press(add, AlertDialog.BUTTON_POSITIVE);
        assertEquals(database.getString(R.string.invalidScreenDesc), text(add, R.id.errorMessage));
        type(add, R.id.screenName, "Yard");
        press(add, AlertDialog.BUTTON_POSITIVE);
        assertEquals(database.getString(R.string.invalidDupScreenId), text(add, R.id.errorMessage));
        assertTrue(add.isShowing());

        type(add, R.id.screenIdInput, "6");
        type(add, R.id.screenScale, "75");
        press(add, AlertDialog.BUTTON_POSITIVE);
        assertFalse(add.isShowing());
        assertEquals("yard.jpg", firstString(DataContentProvider.SCREEN_CONTENT_URI, "fileName", "screenId = '6'"));
        // A scale of 75 is saved as 50, and the later entry of 99999999999, which does not fit in
        // an int, is saved as 50 too.
        assertEquals("50", firstString(DataContentProvider.SCREEN_CONTENT_URI, "setupScale", "screenId = '6'"));

        AlertDialog again = button(database, R.id.addScreenButton);
        type(again, R.id.screenIdInput, "7");
        tick(list(again), R.id.file, "hall.png");
        type(again, R.id.screenName, "Hall");
        type(again, R.id.screenScale, "99999999999");
        press(again, AlertDialog.BUTTON_POSITIVE);
        assertEquals("50", firstString(DataContentProvider.SCREEN_CONTENT_URI, "setupScale", "screenId = '7'"));

        shadowOf(database).clickMenuItem(R.id.deskScreen);
        SiteStart start = nextActivity(database, SiteStart.class);
        idle();
        // All three screens were added with display 1, so the list shows all of them in id order.
        assertEquals(Arrays.asList("5", "6", "7"), rowTexts(start.getListView(), R.id.screenId));
    }

    @Test
    public void editScreenFillsFieldsAndSavesDisplayFlagAndClampedScale() {
        addScreen("1", "One", "a.png", 1);
        addScreen("2", "Two", "b.png", 1);
        DataDatabase database = database();
        AlertDialog edit = button(database, R.id.editScreenButton);
        tick(list(edit), R.id.screenId, "2");
        assertEquals("Two", text(edit, R.id.screenName));
        assertEquals("b.png", text(edit, R.id.fileName));
        // The fields are filled from the ticked row: screen 2's name and file, and the default
        // setupScale of 10.
        assertEquals("10", text(edit, R.id.screenScale));
        assertTrue(((CheckBox) edit.findViewById(R.id.checked)).isChecked());

        ((CheckBox) edit.findViewById(R.id.checked)).setChecked(false);
        type(edit, R.id.screenScale, "0");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals("0", firstString(DataContentProvider.SCREEN_CONTENT_URI, "display", "screenId = '2'"));
        // Unticking saves display as 0, and a scale of 0 is saved as 1; taken with the 50 below,
        // the saved scale stays between 1 and 50.
        assertEquals("1", firstString(DataContentProvider.SCREEN_CONTENT_URI, "setupScale", "screenId = '2'"));

        AlertDialog again = button(database, R.id.editScreenButton);
        tick(list(again), R.id.screenId, "1");
        type(again, R.id.screenScale, "");
        press(again, AlertDialog.BUTTON_POSITIVE);
        // An empty scale leaves the stored value at 10.
        assertEquals("10", firstString(DataContentProvider.SCREEN_CONTENT_URI, "setupScale", "screenId = '1'"));

        AlertDialog large = button(database, R.id.editScreenButton);
        tick(list(large), R.id.screenId, "1");
        type(large, R.id.screenScale, "99999999999");
        press(large, AlertDialog.BUTTON_POSITIVE);
        assertEquals("50", firstString(DataContentProvider.SCREEN_CONTENT_URI, "setupScale", "screenId = '1'"));

        SiteStart start = Robolectric.buildActivity(SiteStart.class).setup().get();
        idle();
        // Screen 2 now has display 0, so the screen list shows only screen 1.
        assertEquals(Collections.singletonList("1"), rowTexts(start.getListView(), R.id.screenId));
    }

    @Test
    public void deleteScreensRemovesTickedScreensWithTheirPointsAndLogs() {
        addScreen("1", "One", "a.png", 1);
        addScreen("2", "Two", "b.png", 1);
        addScreen("3", "Three", "c.png", 1);
        addPoint("1", "E", "Ann", "Lee", 10, 10, 0);
        addPoint("2", "P", "", "Printer", 10, 10, 0);
        addPoint("3", "P", "", "Plotter", 10, 10, 0);
        DataDatabase database = database();

        AlertDialog delete = button(database, R.id.deleteButton);
        tick(list(delete), R.id.screenId, "1");
        tick(list(delete), R.id.screenId, "3");
        press(delete, AlertDialog.BUTTON_POSITIVE);
        // Ticking screens 1 and 3 removes both screens along with their points, which leaves one
        // screen and Printer, the point on screen 2.
        assertEquals(database.getString(R.string.message38), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(DataContentProvider.SCREEN_CONTENT_URI, null));
        assertEquals("Printer", firstString(DataContentProvider.CONTENT_URI, "surname", null));
        assertEquals(1, count(DataContentProvider.CONTENT_URI, null));
        assertTrue(logMessages().contains(String.format(database.getString(R.string.message4), 2)));
        // Two screens and two points were removed, and both log messages are formatted with the
        // count 2.
        assertTrue(logMessages().contains(String.format(database.getString(R.string.message2), 2)));

        // Confirming with no row ticked shows message39 and deletes nothing.
        press(button(database, R.id.deleteButton), AlertDialog.BUTTON_POSITIVE);
        assertEquals(database.getString(R.string.message39), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(DataContentProvider.SCREEN_CONTENT_URI, null));
    }

    @Test
    public void screenDialogsKeepTheirListsAfterTheUserLeavesAndReturns() throws Exception {
        image("hall.png", 40, 40);
        addScreen("1", "One", "a.png", 1);
        addScreen("2", "Two", "b.png", 1);
        DataDatabase database = database();
        AlertDialog add = button(database, R.id.addScreenButton);
        // The dialog stays open while the activity goes through pause and resume; its file list
        // must still accept a tick afterwards, and OK must still save.
        leaveAndReturn();
        type(add, R.id.screenIdInput, "3");
        tick(list(add), R.id.file, "hall.png");
        type(add, R.id.screenName, "Hall");
        press(add, AlertDialog.BUTTON_POSITIVE);
        assertEquals("hall.png", firstString(DataContentProvider.SCREEN_CONTENT_URI, "fileName", "screenId = '3'"));

        AlertDialog edit = button(database, R.id.editScreenButton);
        leaveAndReturn();
        tick(list(edit), R.id.screenId, "2");
        type(edit, R.id.screenScale, "20");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals("20", firstString(DataContentProvider.SCREEN_CONTENT_URI, "setupScale", "screenId = '2'"));

        AlertDialog delete = button(database, R.id.deleteButton);
        tick(list(delete), R.id.screenId, "1");
        leaveAndReturn();
        press(delete, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, count(DataContentProvider.SCREEN_CONTENT_URI, "screenId = '1'"));
    }

    @Test
    public void scrolledListsShowTheTickOnTheTickedRowOnly() throws Exception {
        // Thirty screens with ids 10 to 39 and thirty files, enough rows that scrolling pushes
        // some out of view.
        for (int i = 10; i < 40; i++) {
            addScreen(Integer.toString(i), "Screen " + i, "s.png", 1);
            new java.io.File(dir, "f" + i + ".png").createNewFile();
        }
        DataDatabase database = database();
        ListView screens = list(button(database, R.id.editScreenButton));
        tickAfterScrolling(screens, R.id.screenId);
        // After the first row is ticked, then the second, only "11" is ticked, so ticking one row
        // clears the other and a recycled row keeps no tick.
        assertEquals(Collections.singletonList("11"), ticked(screens, R.id.screenId));

        ListView files = list(button(database, R.id.addScreenButton));
        tickAfterScrolling(files, R.id.file);
        assertEquals(Collections.singletonList(rowTexts(files, R.id.file).get(1)), ticked(files, R.id.file));
    }

    @Test
    public void clearLogLeavesOneRowThatCountsTheOthers() {
        DataDatabase database = database();
        // Deleting an empty list of screens followed by idle() leaves exactly two log rows to
        // clear.
        database.deleteData(new String[0]);
        idle();
        assertEquals(2, logMessages().size());
        database.findViewById(R.id.deleteLogButton).performClick();
        // Clearing leaves a single row, message3 formatted with 2, the number of rows that were
        // there before the clear.
        assertEquals(Collections.singletonList(String.format(database.getString(R.string.message3), 2)), logMessages());
        assertEquals(database.getString(R.string.message13), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logScreenListsRowsNewestFirst() {
        // Inserted out of date order (1st, 3rd, 2nd) so the check shows the list sorts by
        // dateCreated, newest first.
        String[][] rows = {{"2026-12-01 09:00", "InputData", "first"}, {"2026-12-03 10:30", "DeleteData", "third"},
                {"2026-12-02 08:15", "OutputData", "second"}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("dateCreated", row[0]);
            values.put("process", row[1]);
            values.put("message", row[2]);
            cr.insert(DataContentProvider.LOG_CONTENT_URI, values);
        }
        DataLog log = Robolectric.buildActivity(DataLog.class).setup().get();
        idle();
        ListView list = (ListView) log.findViewById(R.id.listAssetLog);
        assertEquals(Arrays.asList("third", "second", "first"), rowTexts(list, R.id.message));
        assertEquals(Arrays.asList("2026-12-03 10:30", "2026-12-02 08:15", "2026-12-01 09:00"), rowTexts(list, R.id.dateCreated));
        assertEquals(Arrays.asList("DeleteData", "OutputData", "InputData"), rowTexts(list, R.id.process));
    }

    /**
     * Each nextActivity call uses up one started intent, so the clicks and checks must stay paired
     * in this order.
     */
    @Test
    public void menusJoinScreenListDatabaseAndLog() {
        SiteStart start = Robolectric.buildActivity(SiteStart.class).setup().get();
        shadowOf(start).clickMenuItem(R.id.logScreen);
        DataLog log = nextActivity(start, DataLog.class);
        shadowOf(log).clickMenuItem(R.id.databaseScreen);
        DataDatabase database = nextActivity(log, DataDatabase.class);
        shadowOf(database).clickMenuItem(R.id.logScreen);
        log = nextActivity(database, DataLog.class);
        shadowOf(log).clickMenuItem(R.id.deskScreen);
        nextActivity(log, SiteStart.class);
        shadowOf(database).clickMenuItem(R.id.deskScreen);
        nextActivity(database, SiteStart.class);
        shadowOf(start).clickMenuItem(R.id.databaseScreen);
        nextActivity(start, DataDatabase.class);
    }
}
