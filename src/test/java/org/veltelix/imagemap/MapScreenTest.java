package org.veltelix.imagemap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Set-up for the map screen tests: two screens with real images and points, reached as a user
 * does, by a tap on a row of the screen list. The host screen is 320 x 470 px at density 1, so the
 * menu point sits at (240, 390). Icons are 48 px and are drawn centred on their point: point
 * (100, 100) shows its icon from (76, 76) to (124, 124), and a tap within 60 px of it reaches it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class MapScreenTest extends AppTest {

    static final int E_NORMAL = 0xFF1E88E5, E_SELECTED = 0xFF0D47A1, E_DRAGGED = 0xFF90CAF9;
    static final int P_NORMAL = 0xFF43A047, D_NORMAL = 0xFFFB8C00, MENU = 0xFF424242;
    static final int IMAGE_LEFT = 0xFFF0E0C0, IMAGE_RIGHT = 0xFFC0D0F0;

    SiteStart start;
    SiteMaps maps;
    DataView view;
    int employee;
    int item;
    int link;
    long clock = 1000;

    @Before
    public void setUpMaps() throws Exception {
        image("map.png", 400, 300);
        image("map2.png", 200, 200);
        addScreen("1", "Floor 1", "map.png", 1);
        addScreen("2", "Floor 2", "map2.png", 1);
        employee = addPoint("1", "E", "Ann", "Lee", 100, 100, 1);
        item = addPoint("1", "P", "", "Printer", 200, 100, 0);
        link = addPoint("1", "D", "Upstairs", "2", 100, 200, 0);
        addPoint("2", "E", "Bob", "Ray", 50, 50, 0);
    }

    /** Starts the screen list and taps the row of the given screen. */
    SiteMaps open(String screenId) {
        start = Robolectric.buildActivity(SiteStart.class).setup().get();
        idle();
        ListView list = start.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.screenId)).getText().toString().equals(screenId)) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
            }
        }
        maps = nextActivity(start, SiteMaps.class);
        idle();
        view = (DataView) maps.findViewById(R.id.deskbackscreen1);
        return maps;
    }

    void event(int action, long down, long time, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
    }

    void tap(float x, float y) {
        clock += 1000;
        event(MotionEvent.ACTION_DOWN, clock, clock, x, y);
        event(MotionEvent.ACTION_UP, clock, clock + 50, x, y);
        idle();
    }

    void longPress(float x, float y) {
        clock += 1000;
        event(MotionEvent.ACTION_DOWN, clock, clock, x, y);
        event(MotionEvent.ACTION_UP, clock, clock + 700, x, y);
        idle();
    }

    void drag(float x, float y, float toX, float toY) {
        clock += 1000;
        event(MotionEvent.ACTION_DOWN, clock, clock, x, y);
        event(MotionEvent.ACTION_MOVE, clock, clock + 20, (x + toX) / 2, (y + toY) / 2);
        event(MotionEvent.ACTION_MOVE, clock, clock + 40, toX, toY);
        event(MotionEvent.ACTION_UP, clock, clock + 60, toX, toY);
        idle();
    }

    int pixel(int x, int y) {
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture.getPixel(x, y);
    }

    String pointValue(int id, String column) {
        return firstString(DataContentProvider.CONTENT_URI, column, "_id = " + id);
    }
}
