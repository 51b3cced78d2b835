/*
 * Tests that SiteStart lists only screens whose displayed flag is 1, ordered by id length and then
 * by id, and that a row added while the list is showing appears without restarting the activity.
 */
package org.veltelix.imagemap;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class SiteStartTest extends AppTest {

    @Test
    public void listsDisplayedScreensByLengthThenId() {
        addScreen("10", "Ten", "map.png", 1);
        addScreen("2", "Two", "map.png", 1);
        addScreen("3", "Three", "map.png", 0);

        SiteStart start = Robolectric.buildActivity(SiteStart.class).setup().get();
        idle();

        ListView list = start.getListView();
        // "2" comes before "10" because shorter ids come first, and screen "3" is left out because
        // its flag is 0.
        assertEquals(Arrays.asList("2", "10"), rowTexts(list, R.id.screenId));
        assertEquals(Arrays.asList("Two", "Ten"), rowTexts(list, R.id.screenName));

        // a screen added while the list is up shows at once
        addScreen("4", "Four", "map.png", 1);
        idle();
        // The new screen "4" falls between "2" and "10".
        assertEquals(Arrays.asList("2", "4", "10"), rowTexts(list, R.id.screenId));
    }
}
