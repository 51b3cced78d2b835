/*
 * Robolectric tests of the map screen, run against the screen "1" fixture from MapScreenTest: Ann
 * the employee at (100, 100), the Printer item at (200, 100), a link to screen "2" at (100, 200),
 * and the menu point. Each test opens a screen, sends taps, drags or a pinch to the view, and then
 * checks drawn pixels, the static state of MyImageMap and the screen and point rows read back
 * through DataContentProvider. Together they cover opening screens from SiteStart, panning, zoom,
 * selection, details dialogs, following links, dragging points and the menu icon.
 */
package org.veltelix.imagemap;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends MapScreenTest {

    @Test
    public void tapOnListedScreenOpensItsMapWithItsPoints() {
        open("1");
        // The screen being shown is held in the static MyImageMap.mScreen, and its image file name
        // is resolved against the test directory.
        assertEquals("1", MyImageMap.mScreen.getScreenId());
        assertEquals(new java.io.File(dir, "map.png").getPath(), MyImageMap.mScreen.getFileName());
        // three points of screen 1 and the menu point
        assertEquals(4, MyImageMap.getPointsCount());
        assertEquals("Ann", MyImageMap.getItemSelected(employee).getFirstName());
    }

    @Test
    public void screenWhoseIdHoldsLettersOpensWithItsPoints() {
        // The last argument is the screen's displayed flag; SiteStartTest shows that a screen with
        // 0 is left off the list.
        addScreen("B2", "Annex", "map2.png", 1);
        addPoint("B2", "E", "Cy", "Dunn", 50, 50, 0);
        open("B2");
        // The count is Cy plus the menu point, which is why Cy sits at index 1 rather than 0.
        assertEquals(2, MyImageMap.getPointsCount());
        assertEquals("Cy", MyImageMap.getPoint(1).getFirstName());
    }

    @Test
    public void screenWithoutImageFileOrWithMissingImageStaysOnTheList() {
        // Screen 3 names no file at all, while screen 4 names a file that was never written to the
        // directory.
        addScreen("3", "No file", "", 1);
        addScreen("4", "Gone", "gone.png", 1);
        start = Robolectric.buildActivity(SiteStart.class).setup().get();
        idle();
        ListView list = start.getListView();
        // Rows 0 and 1 hold fixture screens 1 and 2, so screens 3 and 4 come at rows 2 and 3; each
        // click shows its own toast.
        list.performItemClick(list.getChildAt(2), 2, list.getAdapter().getItemId(2));
        assertEquals(start.getString(R.string.message20), ShadowToast.getTextOfLatestToast());
        list.performItemClick(list.getChildAt(3), 3, list.getAdapter().getItemId(3));
        assertEquals(start.getString(R.string.message21), ShadowToast.getTextOfLatestToast());
        // Neither click starts the map activity.
        assertEquals(null, shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void screenWhoseImageCannotBeReadOpensWithItsPointsOnly() throws Exception {
        // The file exists but holds plain text, so it cannot be decoded as an image.
        java.nio.file.Files.write(new java.io.File(dir, "broken.png").toPath(), "not an image".getBytes());
        addScreen("5", "Broken", "broken.png", 1);
        addPoint("5", "E", "Cy", "Dunn", 100, 100, 0);
        open("5");
        // The screen still opens, and the point's icon is drawn where the image would have been.
        assertEquals(E_NORMAL, pixel(100, 100));
    }

    @Test
    public void drawsImageIconsOfEachTypeNameLabelAndMenuIcon() {
        open("1");
        assertEquals(IMAGE_LEFT, pixel(10, 10));
        assertEquals(IMAGE_RIGHT, pixel(300, 10));
        // Each point type has its own icon colour: E for Ann, P for the printer, and D for the
        // link at (100, 200).
        assertEquals(E_NORMAL, pixel(100, 100));
        assertEquals(P_NORMAL, pixel(200, 100));
        assertEquals(D_NORMAL, pixel(100, 200));
        // The menu point's icon is drawn at (264, 410), the spot the menu-icon test taps.
        assertEquals(MENU, pixel(264, 410));
        // Ann's label (displayName 1) lies below her icon; the link has none (displayName 0)
        assertNotEquals(IMAGE_LEFT, pixel(90, 140));
        assertEquals(IMAGE_LEFT, pixel(90, 240));
    }

    @Test
    public void dragAwayFromPointsPansAndTheScreenReopensThere() {
        open("1");
        assertEquals(IMAGE_LEFT, pixel(10, 295));
        // The drag starts more than 60 px from every point, so it pans instead of selecting: it
        // moves by (-20, -10), and that offset is written to the screen row.
        drag(300, 250, 280, 240);
        assertEquals("-20", firstString(DataContentProvider.SCREEN_CONTENT_URI, "xPoint", "screenId = '1'"));
        assertEquals("-10", firstString(DataContentProvider.SCREEN_CONTENT_URI, "yPoint", "screenId = '1'"));
        // the image's lower edge has moved up with the finger, by 10 px, and Ann's icon with it
        assertNotEquals(IMAGE_LEFT, pixel(10, 295));
        assertEquals(IMAGE_LEFT, pixel(10, 285));
        // Ann's icon has moved from (100, 100) to (80, 90), and the tap there selects her, so hit
        // testing uses the panned positions.
        assertEquals(E_NORMAL, pixel(80, 90));
        tap(80, 90);
        assertEquals(employee, MyImageMap.getItemSelected().getId());

        // Leaving for the list and reopening reads the offset back from the screen row.
        shadowOf(maps).clickMenuItem(R.id.homeScreen);
        open("1");
        assertEquals(-20, MyImageMap.mScreen.getXPoint());
        assertEquals(-10, MyImageMap.mScreen.getYPoint());
        assertNotEquals(IMAGE_LEFT, pixel(10, 295));
    }

    @Test
    public void pinchZoomsTheDrawingAndStoresTheScale() {
        open("1");
        // Before the zoom, the image's lower edge lies above y = 350.
        assertNotEquals(IMAGE_LEFT, pixel(10, 350));
        // pinchEvent stamps each event with clock and clock + 10, so moving the clock on gives
        // this gesture its own times.
        clock += 1000;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        float[] second = {260, 300, 340, 380};
        view.dispatchTouchEvent(pinchEvent(MotionEvent.ACTION_DOWN, 1, props, second[0]));
        // The pointer index 1 is carried in the action's index bits, telling the view that the
        // second finger went down.
        view.dispatchTouchEvent(pinchEvent(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, second[0]));
        // Only the second finger moves, to x = 300, 340 and 380, while the first stays at (60,
        // 400).
        for (int i = 1; i < second.length; i++) {
            view.dispatchTouchEvent(pinchEvent(MotionEvent.ACTION_MOVE, 2, props, second[i]));
        }
        view.dispatchTouchEvent(pinchEvent(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, second[3]));
        view.dispatchTouchEvent(pinchEvent(MotionEvent.ACTION_UP, 1, props, second[3]));
        // Work queued by the gesture runs here, including storing the scale in the screen row.
        idle();

        // spans 200, 240, 280, 320: the scale grows from 10 by 320 / 240
        assertEquals(13.33f, MyImageMap.mScreen.getScale(), 0.01f);
        assertEquals(13.33, Double.parseDouble(firstString(DataContentProvider.SCREEN_CONTENT_URI, "scale", "screenId = '1'")), 0.01);
        // At the larger scale, the image now reaches down past y = 350.
        assertEquals(IMAGE_LEFT, pixel(10, 350));
        // Ann's icon is now 64 px wide around her point, (133, 133)
        assertEquals(E_NORMAL, pixel(133, 133));
    }

    /**
     * Builds a one- or two-finger event with both fingers on y = 400, so the span is just secondX
     * - 60; pointers decides how many of the two coordinates the event carries.
     */
    MotionEvent pinchEvent(int action, int pointers, MotionEvent.PointerProperties[] props, float secondX) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 60;
        coords[0].y = 400;
        coords[1].x = secondX;
        coords[1].y = 400;
        return MotionEvent.obtain(clock, clock + 10, action, pointers, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void firstTapSelectsSecondTapOpensDetails() {
        open("1");
        Menu menu = shadowOf(maps).getOptionsMenu();
        // With nothing selected, the edit item starts out disabled.
        assertFalse(menu.findItem(R.id.editNode).isEnabled());
        // The tap at (76, 76) is 24 px from Ann on each axis, so it selects her and enables the
        // point items.
        tap(76, 76);
        assertEquals(E_SELECTED, pixel(100, 100));
        assertTrue(menu.findItem(R.id.deleteNode).isEnabled());
        assertTrue(menu.findItem(R.id.editNode).isEnabled());

        // A second tap on the point that is already selected opens its details dialog instead of
        // selecting again.
        tap(76, 76);
        AlertDialog details = latestDialog();
        assertEquals("Ann", text(details, R.id.nameId));
        assertEquals("Lee", text(details, R.id.surnameId));
        press(details, AlertDialog.BUTTON_NEGATIVE);

        // (176, 76) lies 24 px from the printer on each axis; the first tap selects it and the
        // second opens its item dialog.
        tap(176, 76);
        tap(176, 76);
        AlertDialog itemDetails = latestDialog();
        assertEquals("Printer", text(itemDetails, R.id.nameId));
        assertEquals("Notes ", text(itemDetails, R.id.notesId));
    }

    @Test
    public void tapBetweenTwoPointsSelectsTheNearerAndOffAnyPointSelectsNone() {
        addPoint("1", "P", "", "Scanner", 140, 100, 0);
        open("1");
        // Ann (100, 100) and the scanner (140, 100) are both within 60 px of these taps
        tap(110, 100);
        assertEquals(employee, MyImageMap.getItemSelected().getId());
        tap(130, 100);
        assertEquals("Scanner", MyImageMap.getItemSelected().getSurname());
        // (300, 300) is more than 60 px from every point, so the selection is cleared: the item id
        // becomes -1 and Ann's selected flag becomes 0.
        tap(300, 300);
        assertEquals(-1, MyImageMap.getItemId());
        assertEquals(0, MyImageMap.getItemSelected(employee).getSelected());
    }

    @Test
    public void secondTapOnLinkOpensLinkedScreenAndBackReturns() {
        open("1");
        // Two taps on the link at (100, 200) open screen 2, whose two points are Bob and the menu
        // point.
        tap(76, 176);
        tap(76, 176);
        assertEquals("2", MyImageMap.mScreen.getScreenId());
        assertEquals(2, MyImageMap.getPointsCount());
        assertEquals("Bob", MyImageMap.getPoint(1).getFirstName());

        // The first back press returns to screen 1 with its four points; the second leaves the map
        // for SiteStart.
        maps.onBackPressed();
        idle();
        assertEquals("1", MyImageMap.mScreen.getScreenId());
        assertEquals(4, MyImageMap.getPointsCount());

        maps.onBackPressed();
        nextActivity(maps, SiteStart.class);
    }

    @Test
    public void longPressDragsPointAndDropStoresItsPlace() {
        open("1");
        // A long press puts Ann into dragging, shown by her dragged icon colour.
        longPress(76, 76);
        assertEquals(E_DRAGGED, pixel(100, 100));

        // The drag moves her by (+30, +20), from (100, 100) to (130, 120), and the drop writes the
        // new place to her row.
        drag(76, 76, 106, 96);
        assertEquals("130", pointValue(employee, "xPoint"));
        assertEquals("120", pointValue(employee, "yPoint"));
        // the dropped point is then selected
        assertEquals(E_SELECTED, pixel(130, 120));
        assertEquals(130, MyImageMap.getItemSelected(employee).getXPoint());
    }

    @Test
    public void tapOnMenuIconOpensOptionsMenuAndHomeReturnsToList() {
        // a phone without a menu key, as today's phones are
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        open("1");
        // Tapping the menu icon opens the overflow menu, because the phone has no menu key.
        tap(264, 410);
        assertTrue(overflow((ViewGroup) maps.getWindow().getDecorView()).isOverflowMenuShowing());

        shadowOf(maps).clickMenuItem(R.id.homeScreen);
        nextActivity(maps, SiteStart.class);
    }

    /**
     * Searches the view tree depth first and returns the first ActionMenuView it finds, or null if
     * there is none.
     */
    ActionMenuView overflow(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ActionMenuView) {
                return (ActionMenuView) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                ActionMenuView found = overflow((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
