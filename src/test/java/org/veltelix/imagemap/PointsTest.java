/*
 * Each test opens screen "1", drives an options-menu item through menu(), fills in the dialog with
 * type() or tick() and presses one of its buttons. It then checks the point row through
 * DataContentProvider and the in-memory point list of MyImageMap, so a change has to reach both.
 * Cancel and No buttons are checked to leave both unchanged. Other tests check the dialogs' width,
 * the call intents and that link dialogs keep their screen list after the user leaves and returns.
 */
package org.veltelix.imagemap;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding, showing, calling, editing and deleting points from the map screen and its dialogs. */
public class PointsTest extends MapScreenTest {

    /**
     * Clicks the options item and returns the most recent dialog, which is the one the item
     * opened.
     */
    AlertDialog menu(int item) {
        shadowOf(maps).clickMenuItem(item);
        return latestDialog();
    }

    @Test
    public void addEmployeeSavesRowAndPointAndDrawsIt() {
        open("1");
        // Before the add, (20, 20) shows only the image.
        assertEquals(IMAGE_LEFT, pixel(20, 20));
        AlertDialog add = menu(R.id.addEmployee);
        type(add, R.id.firstNameId, "Cy");
        type(add, R.id.nameId, "Dunn");
        type(add, R.id.telNoId, "555");
        ((CheckBox) add.findViewById(R.id.checked)).setChecked(true);
        press(add, AlertDialog.BUTTON_POSITIVE);

        String where = "screenId = '1' AND firstName = 'Cy'";
        // The dialog's nameId field is stored in the surname column, and the point gets type E on
        // the screen it was added from.
        assertEquals("Dunn", firstString(DataContentProvider.CONTENT_URI, "surname", where));
        assertEquals("E", firstString(DataContentProvider.CONTENT_URI, "screenType", where));
        assertEquals("1", firstString(DataContentProvider.CONTENT_URI, "displayName", where));
        // The count is the fixture's four points plus the new one.
        assertEquals(5, MyImageMap.getPointsCount());
        // a new point starts at (20, 20)
        assertEquals(E_NORMAL, pixel(20, 20));
    }

    @Test
    public void addItemAndLinkSaveTheirRowsAndCancelAddsNothing() {
        open("1");
        AlertDialog add = menu(R.id.addItem);
        // For an item, itemId goes to deskCode, titleId to surname and notesId to notes; the type
        // is P and the screen is the one shown.
        type(add, R.id.itemId, "PR-7");
        type(add, R.id.titleId, "Plotter");
        type(add, R.id.notesId, "A0 paper");
        press(add, AlertDialog.BUTTON_POSITIVE);
        String where = "screenType = 'P' AND deskCode = 'PR-7'";
        assertEquals("Plotter", firstString(DataContentProvider.CONTENT_URI, "surname", where));
        assertEquals("A0 paper", firstString(DataContentProvider.CONTENT_URI, "notes", where));
        assertEquals("1", firstString(DataContentProvider.CONTENT_URI, "screenId", where));

        AlertDialog link = menu(R.id.addLink);
        type(link, R.id.screenDesc, "Back down");
        // For a link, the description is stored as firstName and the ticked screen id as surname.
        tick(list(link), R.id.screenId, "2");
        press(link, AlertDialog.BUTTON_POSITIVE);
        assertEquals("2", firstString(DataContentProvider.CONTENT_URI, "surname", "firstName = 'Back down'"));
        // The count is four plus the item and the link.
        assertEquals(6, MyImageMap.getPointsCount());

        AlertDialog cancelled = menu(R.id.addEmployee);
        type(cancelled, R.id.firstNameId, "Nobody");
        press(cancelled, AlertDialog.BUTTON_NEGATIVE);
        // Cancelling adds neither a row nor a point.
        assertEquals(0, count(DataContentProvider.CONTENT_URI, "firstName = 'Nobody'"));
        assertEquals(6, MyImageMap.getPointsCount());
    }

    @Test
    public void linkDialogsKeepTheirScreenListAfterTheUserLeavesAndReturns() {
        open("1");
        AlertDialog add = menu(R.id.addLink);
        type(add, R.id.screenDesc, "Lift");
        // After the user leaves and returns, the open dialog's screen list can still be ticked and
        // saved.
        leaveAndReturn();
        tick(list(add), R.id.screenId, "2");
        press(add, AlertDialog.BUTTON_POSITIVE);
        assertEquals("2", firstString(DataContentProvider.CONTENT_URI, "surname", "firstName = 'Lift'"));

        // Selects the link at (100, 200) so that the edit item opens the link's edit dialog.
        tap(76, 176);
        AlertDialog edit = menu(R.id.editNode);
        leaveAndReturn();
        tick(list(edit), R.id.screenId, "1");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        // Saving the edit retargets the link to screen 1.
        assertEquals("1", pointValue(link, "surname"));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dialogsAre380DpWideCappedUnderTheScreenWidth() {
        open("1");
        // 380 dp at density 1.5 is 570 px, capped 40 px under the 480 px wide screen
        for (int item : new int[] {R.id.addEmployee, R.id.addItem, R.id.addLink}) {
            AlertDialog add = menu(item);
            assertEquals(440, add.getWindow().getAttributes().width);
            press(add, AlertDialog.BUTTON_NEGATIVE);
        }
        // Two taps on Ann open her details dialog, which is held to the same 440 px width.
        tap(100, 100);
        tap(100, 100);
        assertEquals(440, latestDialog().getWindow().getAttributes().width);
    }

    @Test
    public void employeeDetailsShowFieldsAndCallButtonsDial() {
        open("1");
        tap(76, 76);
        tap(76, 76);
        AlertDialog details = latestDialog();
        // The dialog shows the fixture's values for Ann.
        assertEquals("Title Ann", text(details, R.id.titleId));
        assertEquals("0123", text(details, R.id.telNoId));
        assertEquals("Ann@example.org", text(details, R.id.emailId));
        assertTrue(((CheckBox) details.findViewById(R.id.checked)).isChecked());

        // Each call button starts ACTION_CALL with a tel: URI: the phone button uses telNo (0123)
        // and the mobile button uses mobileNo (0456).
        details.findViewById(R.id.telButton).performClick();
        Intent call = shadowOf(maps).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0123", call.getDataString());
        details.findViewById(R.id.mobileButton).performClick();
        assertEquals("tel:0456", shadowOf(maps).getNextStartedActivity().getDataString());

        // The details dialog's positive button opens the edit dialog, already filled in.
        press(details, AlertDialog.BUTTON_POSITIVE);
        AlertDialog edit = latestDialog();
        assertEquals("Lee", text(edit, R.id.nameId));
    }

    @Test
    public void editFromDetailsSavesToRowAndPointAndCancelChangesNothing() {
        open("1");
        tap(76, 76);
        tap(76, 76);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog edit = latestDialog();
        type(edit, R.id.nameId, "Long");
        type(edit, R.id.mobileNoId, "0999");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        // The edit reaches both the row and the in-memory point.
        assertEquals("Long", pointValue(employee, "surname"));
        assertEquals("0999", pointValue(employee, "mobileNo"));
        assertEquals("Long", MyImageMap.getItemSelected(employee).getSurname());

        // Ann is still selected after the save, so a single tap opens her details again.
        tap(76, 76);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog cancelled = latestDialog();
        type(cancelled, R.id.nameId, "Short");
        press(cancelled, AlertDialog.BUTTON_NEGATIVE);
        // Cancelling leaves both the row and the point at their saved value.
        assertEquals("Long", pointValue(employee, "surname"));
        assertEquals("Long", MyImageMap.getItemSelected(employee).getSurname());
    }

    @Test
    public void itemDetailsEditSavesDescription() {
        open("1");
        tap(176, 76);
        tap(176, 76);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog edit = latestDialog();
        // The edit dialog's title field shows the item's surname column.
        assertEquals("Printer", text(edit, R.id.titleId));
        type(edit, R.id.titleId, "Copier");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Copier", pointValue(item, "surname"));
        assertEquals("Copier", MyImageMap.getItemSelected(item).getSurname());
    }

    @Test
    public void renamedLabelIsDrawnAfresh() {
        open("1");
        // The label for the short name "Ann" ends to the left of x 190.
        assertEquals(IMAGE_LEFT, pixel(190, 130));
        // A single tap selects Ann, so the edit item opens her dialog.
        tap(76, 76);
        AlertDialog edit = menu(R.id.editNode);
        type(edit, R.id.firstNameId, "Annabelle-Marie");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Annabelle-Marie", MyImageMap.getItemSelected(employee).getFirstName());
        // the longer name widens the grey label under Ann's icon past its old right edge
        assertNotEquals(IMAGE_LEFT, pixel(190, 130));
    }

    @Test
    public void linkWithOnlyItsDescriptionEditedStillOpensItsScreen() {
        open("1");
        tap(76, 176);
        AlertDialog edit = menu(R.id.editNode);
        ListView screens = list(edit);
        // Row 1 of the screen list is screen 2, the link's current target, and it comes up already
        // ticked.
        assertTrue(((CheckBox) screens.getChildAt(1).findViewById(R.id.checked)).isChecked());
        type(edit, R.id.screenDesc, "Stairs");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Stairs", pointValue(link, "firstName"));
        // With only the description changed, the target screen stays "2", so two taps still open
        // screen 2.
        assertEquals("2", pointValue(link, "surname"));

        tap(76, 176);
        tap(76, 176);
        assertEquals("2", MyImageMap.mScreen.getScreenId());
    }

    @Test
    public void deleteAsksThenRemovesRowAndPointOrKeepsBoth() {
        open("1");
        // The link is followed to screen 2 before delete is tried there.
        tap(76, 176);
        tap(76, 176);
        tap(26, 26);
        press(menu(R.id.deleteNode), AlertDialog.BUTTON_NEGATIVE);
        // Declining keeps both of screen 2's points, its own point and the menu point.
        assertEquals(2, MyImageMap.getPointsCount());
        maps.onBackPressed();
        idle();
        assertEquals("1", MyImageMap.mScreen.getScreenId());

        // Back on screen 1, a single tap selects the printer as the point to delete.
        tap(176, 76);
        AlertDialog cancelled = menu(R.id.deleteNode);
        assertEquals("D-", text(cancelled, R.id.dialogDeleteId));
        press(cancelled, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Printer", pointValue(item, "surname"));
        // Answering No keeps the printer's row and all four points.
        assertEquals(4, MyImageMap.getPointsCount());

        press(menu(R.id.deleteNode), AlertDialog.BUTTON_POSITIVE);
        // Answering Yes removes the row, drops the count from 4 to 3, and the image shows again
        // where the printer was drawn.
        assertNull(pointValue(item, "surname"));
        assertEquals(3, MyImageMap.getPointsCount());
        assertEquals(IMAGE_LEFT, pixel(190, 100));
    }
}
