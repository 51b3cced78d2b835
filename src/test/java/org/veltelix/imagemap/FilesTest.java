/*
 * Runs import and export of screens and points as pipe-separated CSV lines ending in CRLF, as ZIP
 * bundles of CSVs and images, and as a parameter file, all through DataDatabase's buttons and
 * dialogs on files in the test folder. A "01" line holds a screen: id, name, image file, scale,
 * and Y or N for display. A "02" line holds a point: screen id, type, the person fields, x, y, and
 * Y or N for displayName. When an imported screen id is already taken, import moves it to the next
 * free id with a ".1", ".2" suffix and moves its points along with it, while a free id is kept as
 * it is.
 */
package org.veltelix.imagemap;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** CSV and ZIP import and export, and the parameter file, from the database screen's buttons. */
@Config(qualifiers = "w360dp-h800dp")
public class FilesTest extends AppTest {

    /**
     * Two screens and two valid points, and then a "02" line with far too few fields, which import
     * must log as an error and skip.
     */
    static final String CSV = "01|1|Floor 1|map.png|10|Y\r\n"
            + "01|7|Seven|seven.png|20|N\r\n"
            + "02|1|E|Ann|Lee|Boss|0123|0456|ann@example.org|D1|Corner desk|100|120|Y\r\n"
            + "02|7|P||Printer|||||P1|Toner|50|60|N\r\n"
            + "02|7|E|Short\r\n";

    DataDatabase database;

    /**
     * Builds DataDatabase straight away, without the menu, and keeps it in the field that
     * importFile and export use, so it must be called before those.
     */
    DataDatabase database() {
        database = Robolectric.buildActivity(DataDatabase.class).setup().get();
        return database;
    }

    void write(String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    String point(String where, String column) {
        return firstString(DataContentProvider.CONTENT_URI, column, where);
    }

    /**
     * Quotes the id, since ids such as "1.1" are stored as text.
     */
    String screen(String id, String column) {
        return firstString(DataContentProvider.SCREEN_CONTENT_URI, column, "screenId = '" + id + "'");
    }

    void importFile(int buttonId, String name) {
        AlertDialog dialog = button(database, buttonId);
        tick(list(dialog), R.id.file, name);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * The name is typed without an extension; the tests find the output as name.csv or name.zip.
     */
    void export(int buttonId, String name, String... screens) {
        AlertDialog dialog = button(database, buttonId);
        type(dialog, R.id.fileNameId, name);
        for (String screen : screens) {
            tick(list(dialog), R.id.screenId, screen);
        }
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void importCsvAddsScreensAndPointsRenamingAnExistingScreen() throws Exception {
        addScreen("1", "Old floor", "old.png", 1);
        // Puts a blank line between the screen lines and the point lines.
        write("plan.csv", CSV.replace("\r\n02|1|", "\r\n\r\n02|1|"));
        write("other.txt", "");
        database();
        AlertDialog dialog = button(database, R.id.importButton);
        assertEquals(Collections.singletonList("plan.csv"), rowTexts(list(dialog), R.id.file));
        // Only .csv files are listed, so other.txt is left out, and the sub-text names the kind of
        // import.
        assertEquals(database.getString(R.string.buttonImportCsv), text(dialog, R.id.subTextId));
        tick(list(dialog), R.id.file, "plan.csv");
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        assertEquals("Old floor", screen("1", "screenName"));
        // Screen 1 already existed, so its imported copy becomes 1.1, while the old screen keeps
        // its name.
        assertEquals("Floor 1", screen("1.1", "screenName"));
        assertEquals("map.png", screen("1.1", "fileName"));
        assertEquals("1", screen("1.1", "display"));
        // Screen 7 was free and keeps its id; its N becomes display 0 and its scale of 20 is
        // stored as given.
        assertEquals("0", screen("7", "display"));
        assertEquals("20", screen("7", "setupScale"));
        String ann = "firstName = 'Ann'";
        assertEquals("1.1", point(ann, "screenId"));
        for (String[] field : new String[][] {{"screenType", "E"}, {"surname", "Lee"}, {"title", "Boss"}, {"telNo", "0123"},
                {"mobileNo", "0456"}, {"eMail", "ann@example.org"}, {"deskCode", "D1"}, {"notes", "Corner desk"},
                {"xPoint", "100"}, {"yPoint", "120"}, {"displayName", "1"}}) {
            assertEquals(field[0], field[1], point(ann, field[0]));
        }
        assertEquals("7", point("surname = 'Printer'", "screenId"));
        assertEquals("0", point("surname = 'Printer'", "displayName"));
        // Only Ann and Printer were added; the short line adds nothing.
        assertEquals(2, count(DataContentProvider.CONTENT_URI, null));
        List<String> log = logMessages();
        // the blank third line is passed over, and the short last line is line 6
        String lineError = String.format(database.getString(R.string.error3), 6, "");
        assertTrue(log.toString(), log.stream().anyMatch(message -> message.startsWith(lineError)));
        assertTrue(log.toString(), log.contains(String.format(database.getString(R.string.message6), 6, 1)));
    }

    @Test
    public void scrolledFileListShowsTheTickOnTheTickedRowOnly() throws Exception {
        for (int i = 10; i < 40; i++) {
            write("f" + i + ".csv", "");
        }
        database();
        ListView files = list(button(database, R.id.importButton));
        tickAfterScrolling(files, R.id.file);
        assertEquals(Collections.singletonList(rowTexts(files, R.id.file).get(1)), ticked(files, R.id.file));
    }

    @Test
    public void repeatedImportRenamesPastEveryTakenId() throws Exception {
        write("plan.csv", CSV);
        database();
        for (int i = 0; i < 3; i++) {
            // The first import keeps ids 1 and 7, the second makes 1.1 and 7.1, and the third,
            // finding both of those taken as well, makes 1.2 and 7.2.
            importFile(R.id.importButton, "plan.csv");
        }
        assertEquals("Floor 1", screen("1.2", "screenName"));
        assertEquals("Seven", screen("7.2", "screenName"));
        assertEquals(3, count(DataContentProvider.CONTENT_URI, "firstName = 'Ann'"));
        // The third copy of Ann sits on 1.2, the newest screen.
        assertEquals("1.2", point("firstName = 'Ann' AND screenId NOT IN ('1', '1.1')", "screenId"));
    }

    @Test
    public void exportedCsvHoldsTickedScreensAndImportsBackRenamed() throws Exception {
        addScreen("1", "Floor 1", "map.png", 1);
        addScreen("2", "Floor 2", "map2.png", 0);
        addScreen("3", "Floor 3", "map3.png", 1);
        addPoint("1", "E", "Ann", "Lee", 100, 120, 1);
        addPoint("2", "D", "Up", "1", 5, 6, 0);
        database();
        AlertDialog dialog = button(database, R.id.exportButton);
        assertEquals("imagemap", text(dialog, R.id.fileNameId));
        // The default file name comes from the parameters; Cancel closes the dialog without
        // writing anything, and export then reopens it.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        export(R.id.exportButton, "out", "1", "2");

        // Screen 3 was not ticked and is left out; each screen line is followed by its points,
        // display 1 and 0 become Y and N, and the person fields are the ones addPoint built.
        assertEquals("01|1|Floor 1|map.png|10|Y\r\n"
                + "02|1|E|Ann|Lee|Title Ann|0123|0456|Ann@example.org|D-Ann|Notes Ann|100|120|Y\r\n"
                + "01|2|Floor 2|map2.png|10|N\r\n"
                + "02|2|D|Up|1|Title Up|0123|0456|Up@example.org|D-Up|Notes Up|5|6|N\r\n", read("out.csv"));

        importFile(R.id.importButton, "out.csv");
        assertEquals("Floor 1", screen("1.1", "screenName"));
        assertEquals("0", screen("2.1", "display"));
        assertEquals("1.1", point("firstName = 'Ann' AND screenId <> '1'", "screenId"));
        assertEquals("2.1", point("firstName = 'Up' AND screenId <> '2'", "screenId"));
        // The two original points and their two imported copies.
        assertEquals(4, count(DataContentProvider.CONTENT_URI, null));
    }

    @Test
    public void exportZipPacksOneCsvPerScreenWithItsImage() throws Exception {
        image("map.png", 20, 20);
        image("map2.png", 20, 20);
        addScreen("1", "Floor 1", "map.png", 1);
        addScreen("2", "Floor 2", "map2.png", 1);
        addPoint("2", "P", "", "Printer", 5, 6, 0);
        database();
        export(R.id.exportButtonZip, "bundle", "1", "2");

        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(dir, "bundle.zip")))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        // Each screen gets its own CSV, named imagemap plus the screen id rather than the typed
        // "bundle", followed by that screen's image.
        assertEquals(Arrays.asList("imagemap1.csv", "map.png", "imagemap2.csv", "map2.png"), names);
        // The CSV is also left in the folder, where read finds it; the empty firstName yields the
        // fields shown.
        assertEquals("01|2|Floor 2|map2.png|10|Y\r\n"
                + "02|2|P||Printer|Title |0123|0456|@example.org|D-|Notes |5|6|N\r\n", read("imagemap2.csv"));
    }

    @Test
    public void importZipRenamesExistingFilesRefusesEscapesAndOpensOnTheMap() throws Exception {
        image("map.png", 20, 20);
        addScreen("1", "Floor 1", "map.png", 1);
        File picture = image("new.png", 30, 30);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "in.zip")))) {
            zip.putNextEntry(new ZipEntry("map.png"));
            zip.write(Files.readAllBytes(picture.toPath()));
            // An entry whose path climbs out of the folder.
            zip.putNextEntry(new ZipEntry("../escape.png"));
            zip.write(1);
            zip.putNextEntry(new ZipEntry("plan.csv"));
            zip.write("01|1|Zipped|map.png|10|Y\r\n02|1|E|Zed|Z|||||||40|40|Y\r\n".getBytes(StandardCharsets.UTF_8));
        }
        database();
        AlertDialog dialog = button(database, R.id.importButtonZip);
        assertEquals(Collections.singletonList("in.zip"), rowTexts(list(dialog), R.id.file));
        tick(list(dialog), R.id.file, "in.zip");
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        // The image name collides with the existing map.png, so it is extracted as map_1.png.
        assertTrue(new File(dir, "map_1.png").exists());
        assertFalse(new File(dir.getParentFile(), "escape.png").exists());
        // The escaping entry is not written, and error17 logs the name of the ZIP.
        assertTrue(logMessages().contains(String.format(database.getString(R.string.error17), "in.zip")));
        // The imported screen's file name is rewritten to the renamed image.
        assertEquals("map_1.png", screen("1.1", "fileName"));
        assertEquals("1.1", point("firstName = 'Zed'", "screenId"));

        SiteStart start = Robolectric.buildActivity(SiteStart.class).setup().get();
        idle();
        ListView screens = start.getListView();
        // The list holds 1 and then 1.1, so position 1 opens the imported screen.
        screens.performItemClick(screens.getChildAt(1), 1, screens.getAdapter().getItemId(1));
        nextActivity(start, SiteMaps.class);
        assertEquals("1.1", MyImageMap.mScreen.getScreenId());
        // The map loads the image by its full path in the folder.
        assertEquals(new File(dir, "map_1.png").getPath(), MyImageMap.mScreen.getFileName());
        assertEquals("Zed", MyImageMap.getPoint(1).getFirstName());
    }

    @Test
    public void parametersExportImportAndResetKeepEveryValue() throws Exception {
        database();
        database.findViewById(R.id.exportParamButton).performClick();
        String exported = read("parameters.csv");
        assertTrue(exported, exported.contains("8|" + dir.getAbsolutePath() + "|Image directory|\r\n"));
        // Ten lines, one per parameter, each in the form id|value|description|.
        assertEquals(10, exported.split("\r\n").length);

        setParam(4, "changed");
        database.findViewById(R.id.importParamButton).performClick();
        // Importing the exported file puts back the value it held, in place of "changed".
        assertEquals("imagemap", param(4));
        assertEquals("|", param(9));
        assertEquals(dir.getAbsolutePath(), param(1));

        // A file holding one line changes only that one parameter.
        write("parameters.csv", "4|plans|Output file|\r\n");
        database.findViewById(R.id.importParamButton).performClick();
        assertEquals("plans", param(4));

        database.findViewById(R.id.resetParamButton).performClick();
        assertEquals("imagemap", param(4));
        // Reset restores the default values, parameter 8 included, and leaves exactly ten rows.
        assertEquals("/storage/emulated/0/Android/data/org.veltelix.imagemap/files", param(8));
        assertEquals(10, count(DataContentProvider.PARAM_CONTENT_URI, null));
    }
}
