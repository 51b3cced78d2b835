/*
 * Gives each job test a deterministic base: setUpApp runs before every test, and every helper then
 * reads or writes provider rows through the ContentResolver, or works dialogs and lists by view
 * id. Background work never runs by itself. It waits on the paused executor until idle() drains it
 * together with the main looper, and latestDialog, press and leaveAndReturn all call idle() so
 * that loads and saves have finished before a test asserts. nextActivity records the controller of
 * the activity it starts in shown, which leaveAndReturn later drives through its lifecycle.
 */
package org.veltelix.imagemap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the job tests: a fresh provider, an image folder that parameters 1, 7 and 8
 * point at, and AsyncTasks and loaders run on a paused executor so each step is deterministic.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * JUnit creates this folder fresh for each test and deletes it afterwards, so image files
     * never carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected ContentResolver cr;
    protected File dir;
    /**
     * Null until nextActivity runs, so leaveAndReturn may only be called after some nextActivity
     * call.
     */
    protected org.robolectric.android.controller.ActivityController<? extends Activity> shown;
    private PausedExecutorService executor;

    @Before
    public void setUpApp() throws Exception {
        // AsyncTasks now queue on this executor instead of running at once, and they run only when
        // idle() calls runAll.
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        cr = RuntimeEnvironment.getApplication().getContentResolver();
        dir = folder.newFolder("maps");
        for (int id : new int[] {1, 7, 8}) {
            setParam(id, dir.getAbsolutePath());
        }
    }

    /** Runs queued background work and the main looper until both are quiet. */
    protected void idle() {
        // Each round idles the main thread, then runs every queued background task; a task that
        // ran may post its result back to the main thread or queue more work, so rounds repeat
        // until a round runs nothing.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void setParam(int id, String value) {
        ContentValues values = new ContentValues();
        values.put("parameterValue", value);
        // This is an update, not an insert, so it changes a parameter only if a row with that
        // parameterId is already there.
        cr.update(DataContentProvider.PARAM_CONTENT_URI, values, "parameterId = ?", new String[] {Integer.toString(id)});
    }

    protected String param(int id) {
        // The int id is joined straight into the where clause, so no quoting is needed; the result
        // is null when no such row exists.
        return firstString(DataContentProvider.PARAM_CONTENT_URI, "parameterValue", "parameterId = " + id);
    }

    protected File image(String name, int width, int height) throws Exception {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Paints the left half and the right half in two colours; for width 40, x 0 to 19
                // gets the first colour and x 20 to 39 the second.
                picture.setRGB(x, y, x < width / 2 ? 0xF0E0C0 : 0xC0D0F0);
            }
        }
        File file = new File(dir, name);
        // The bytes are always PNG, whatever extension the name has, so "yard.jpg" in the tests
        // holds PNG data.
        ImageIO.write(picture, "png", file);
        return file;
    }

    protected void addScreen(String id, String name, String file, int display) {
        ContentValues values = new ContentValues();
        values.put("screenId", id);
        values.put("screenName", name);
        values.put("fileName", file);
        values.put("display", display);
        // Every screen starts with setupScale 10, scale 10.0 and origin (0, 0), which is why the
        // tests expect "10" in exports and edit fields.
        values.put("setupScale", 10);
        values.put("scale", 10.0);
        values.put("xPoint", 0);
        values.put("yPoint", 0);
        cr.insert(DataContentProvider.SCREEN_CONTENT_URI, values);
    }

    /** Adds a point; for a link, surname holds the linked screen id. */
    protected int addPoint(String screenId, String type, String firstName, String surname, int x, int y, int displayName) {
        ContentValues values = new ContentValues();
        values.put("screenId", screenId);
        values.put("screenType", type);
        values.put("firstName", firstName);
        values.put("surname", surname);
        // Title, eMail, deskCode and notes are built from firstName, so an empty firstName gives
        // "Title ", "@example.org", "D-" and "Notes ".
        values.put("title", "Title " + firstName);
        values.put("telNo", "0123");
        values.put("mobileNo", "0456");
        values.put("eMail", firstName + "@example.org");
        values.put("deskCode", "D-" + firstName);
        values.put("notes", "Notes " + firstName);
        values.put("xPoint", Integer.toString(x));
        values.put("yPoint", Integer.toString(y));
        values.put("displayName", displayName);
        Uri uri = cr.insert(DataContentProvider.CONTENT_URI, values);
        // Relies on the inserted URI ending in the numeric row id, which becomes the return value.
        return Integer.parseInt(uri.getLastPathSegment());
    }

    protected String firstString(Uri uri, String column, String where) {
        try (Cursor c = cr.query(uri, new String[] {column}, where, null, null)) {
            // Gives only the first row the provider returns, or null when nothing matches; a null
            // where matches every row.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    protected int count(Uri uri, String where) {
        try (Cursor c = cr.query(uri, new String[] {"_id"}, where, null, null)) {
            return c.getCount();
        }
    }

    protected List<String> logMessages() {
        List<String> messages = new ArrayList<>();
        try (Cursor c = cr.query(DataContentProvider.LOG_CONTENT_URI, new String[] {"message"}, null, null, null)) {
            while (c.moveToNext()) {
                messages.add(c.getString(0));
            }
        }
        return messages;
    }

    protected AlertDialog latestDialog() {
        idle();
        // The cast expects an AlertDialog; null comes back when no dialog has been shown yet.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (AlertDialog) dialog;
    }

    protected void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles after the click so that any validation or save the button starts is done before
        // the caller checks the result.
        idle();
    }

    /** Presses a button of an activity's own layout and gives the dialog that it shows. */
    protected AlertDialog button(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return latestDialog();
    }

    protected void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    protected String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected ListView list(AlertDialog dialog) {
        return (ListView) dialog.findViewById(R.id.dialogListId);
    }

    /** The texts of one view id in each row that a list has laid out. */
    protected List<String> rowTexts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // getChildCount counts only the rows laid out on screen, so rows scrolled out of view are
        // left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Ticks the row whose view id shows the given text, as a finger on its box would. */
    protected void tick(ListView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(id)).getText().toString().equals(text)) {
                row.findViewById(R.id.checked).performClick();
                return;
            }
        }
        // Reached only when no visible row matched; the message lists the texts that were visible.
        throw new AssertionError("no row " + text + " in " + rowTexts(list, id));
    }

    /** Ticks the first row, scrolls it out of sight and back, then ticks the second row. */
    protected void tickAfterScrolling(ListView list, int id) {
        tick(list, id, rowTexts(list, id).get(0));
        // Scrolling down 2000 px and then up 4000 px returns to the top with its rows recycled,
        // and the second row's text is read again after that.
        list.scrollListBy(2000);
        list.scrollListBy(-4000);
        tick(list, id, rowTexts(list, id).get(1));
    }

    /** The texts of one view id in the rows whose box is ticked. */
    protected List<String> ticked(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((CheckBox) list.getChildAt(i).findViewById(R.id.checked)).isChecked()) {
                texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
            }
        }
        return texts;
    }

    protected <T extends Activity> T nextActivity(Activity from, Class<T> type) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity hands back each started intent only once, so every call checks
        // the next start that has not yet been checked.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        org.robolectric.android.controller.ActivityController<T> controller = org.robolectric.Robolectric.buildActivity(type, intent).setup();
        shown = controller;
        return controller.get();
    }

    /** The user leaves the app from the activity last started by nextActivity, and comes back. */
    protected void leaveAndReturn() {
        // Pause, stop, restart, start, resume is the order Android follows when a user leaves and
        // comes back; idle() then lets any reload finish.
        shown.pause().stop().restart().start().resume();
        idle();
    }
}
