/*
 * Lists the screens whose display flag is 1 and opens the chosen one as an image map. A
 * CursorLoader queries the screen content URI off the main thread, and onLoadFinished swaps the
 * resulting cursor into a SimpleCursorAdapter. A row tap reads that row's columns and looks up a
 * directory from the parameter table. If the image file exists there, it passes the screen data
 * and an available drawing size to MyImageMap before starting SiteMaps. The options menu starts
 * DataDatabase or DataLog.
 */
package org.veltelix.imagemap;

import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.io.File;

public class SiteStart extends ListActivity implements AdapterView.OnItemClickListener,
                                                      AbsListView.OnScrollListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "SiteStart";

    /**
     * Only index 0, parameterValue, is read; it becomes the image directory.
     */
    private static final String[] PARAM_PROJECTION = new String[]{
            "parameterValue",
            "parameterDesc"
    };

    /**
     * onItemClick reads by position, so this order is binding: 1 screenId, 3 fileName, 4 xPoint, 5
     * yPoint, 6 scale, 7 setupScale; _id is the row id column that SimpleCursorAdapter requires.
     */
    private static final String[] PROJECTION =
            new String[]{"_id",
                    "screenId",
                    "screenName",
                    "fileName",
                    "xPoint",
                    "yPoint",
                    "scale",
                    "setupScale",
                    "display"
                    };

    /**
     * Paired with TO by index, so screenId fills R.id.screenId and screenName fills
     * R.id.screenName in each row layout.
     */
    static final String[] FROM = {
            "screenId",
            "screenName"
    };

    static final int[] TO = {
            R.id.screenId,
            R.id.screenName
    };

    private static final int LOADER_ID = 1;

    ListView                             listScreens;
    SimpleCursorAdapter                  mAdapter;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    /**
     * Updated by onScroll with the index of the topmost visible row, with anything not above zero
     * stored as 0.
     */
    private int      mFirstVisibleItem = 0;
    /**
     * Once set, this keeps its value across taps, so a later parameter query with no row reuses
     * the directory found earlier.
     */
    private String                       mDirectory;
    private String                       mScreenId;
    /**
     * The row view that was last highlighted; its background returns to white when another row is
     * tapped.
     */
    private View                         mTarget;
    private float                        mDensity = 1;
    Menu        myMenu       = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.starter);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The density is handed to MyImageMap here, before any screen can be opened from the list.
        mDensity = metrics.density;
        MyImageMap.setDensity(mDensity);

        listScreens = getListView();
        listScreens.setOnItemClickListener(this);
        listScreens.setOnScrollListener(this);

        // Create an empty adapter we will use to display the loaded data.
        mAdapter = new SimpleCursorAdapter(this, R.layout.row, null,
                                FROM, TO, 0);

        // The adapter starts with no cursor, so the list stays empty until onLoadFinished swaps
        // the loaded data in.
        setListAdapter(mAdapter);

        mCallbacks = this;
        LoaderManager lm = getLoaderManager();

        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.  Creates Loader.
        lm.initLoader(LOADER_ID, null, mCallbacks);

        if ((mFirstVisibleItem > 0) ) {
            listScreens.setSelection(mFirstVisibleItem);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        myMenu = menu;
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        myMenu=menu;
        return true;
    }

    /**
     * Returns true for every item, including ids it does not match, so the superclass handler is
     * never reached.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.databaseScreen) {
            startActivity(new Intent(getApplicationContext(), DataDatabase.class));
        } else if (item.getItemId() == R.id.logScreen) {
            startActivity(new Intent(getApplicationContext(), DataLog.class));
        }
        return true;
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only screens flagged for display are listed; no selection arguments are needed because
        // the value is literal.
        String myWhere = "display" +
                " = 1 ";
        // Sorting by length first gives ids a numeric order: "10", "2", "9" sort by lengths 2, 1,
        // 1 into "2", "9", "10".
        return new CursorLoader(this, DataContentProvider.SCREEN_CONTENT_URI,
                PROJECTION, myWhere, null, "length(screenId), screenId ASC ");
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the single list loader is handled; cursors from any other id are ignored.
        switch (loader.getId()) {
            case LOADER_ID:
                // The asynchronous load is complete and the data
                // is now available for use. Only now can we associate
                // the queried Cursor with the SimpleCursorAdapter.
                mAdapter.swapCursor(data);
                break;
        }
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader releases the old cursor.
        mAdapter.swapCursor(null);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        if (firstVisibleItem > 0) {
            mFirstVisibleItem = firstVisibleItem;
        }
        else {
            mFirstVisibleItem = 0;
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onItemClick(AdapterView<?> adView, View target, int position, long id) {

        target.setSelected(true);
        ContentResolver cr  = getContentResolver();

        if (mTarget != null ) {
            mTarget.setBackgroundColor(getResources().getColor(R.color.white));
        }
        target.setBackgroundColor(getResources().getColor(R.color.lightgreen));
        mTarget = target;
        // For a CursorAdapter this returns the shared cursor, already moved to the tapped row.
        Cursor myCursor = (Cursor)listScreens.getItemAtPosition(position);
        mScreenId = myCursor.getString(1);
        String mFile = myCursor.getString(3);
        int mXPoint = myCursor.getInt(4);
        int mYPoint = myCursor.getInt(5);
        float mScale = myCursor.getFloat(6);
        int mSetupScale = myCursor.getInt(7);

        // The cursor belongs to the list adapter, so it is left open.
        if (mFile != null) {
            // An empty file name gets the same message as a null one in the outer else branch.
            if (mFile.length() == 0) {
                String messageString20 = getString(R.string.message20);
                Toast toast = Toast.makeText(getApplicationContext(), messageString20, Toast.LENGTH_SHORT);
                toast.show();
            }
            else {
                // Only the first matching row is used, and a missing row leaves mDirectory as it
                // was.
                String myWhere = "parameterId" + " = 8";
                Cursor param_cursor = cr.query(DataContentProvider.PARAM_CONTENT_URI, PARAM_PROJECTION,
                        myWhere, null, null);
                if (param_cursor != null && param_cursor.moveToNext()) {
                    mDirectory = param_cursor.getString(0);
                }
                if (param_cursor != null) {
                    param_cursor.close();
                }
                if (mDirectory == null) {
                    String messageString = getString(R.string.message19);
                    Toast toast = Toast.makeText(getApplicationContext(), messageString, Toast.LENGTH_SHORT);
                    toast.show();
                }
                else {
                    // With directory "maps" and file "plan.png", this joins them as
                    // "maps/plan.png".
                    String mFileName = mDirectory + "/" + mFile;
                    File file = new File(mFileName);
                    if (!file.exists()) {
                        String messageString = getString(R.string.message21);
                        Toast toast = Toast.makeText(getApplicationContext(), messageString, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    else {
                        // MyImageMap receives the screen data before the menu size call and before
                        // SiteMaps starts.
                        MyImageMap.setScreenData(mScreenId, mFileName, mXPoint, mYPoint, mScale, mSetupScale);
                        getScreenMenu();
                        MyImageMap.getScreenData();
                        Intent siteMapInt = new Intent(getApplicationContext(), SiteMaps.class);
                        startActivity(siteMapInt);
                    }
                }
            }
        }
        else {
            String messageString20 = getString(R.string.message20);
            Toast.makeText(getApplicationContext(), messageString20, Toast.LENGTH_SHORT).show();
        }

    }      // Select Map

    /**
     * Subtracts a density-scaled margin from the full display size and passes the remaining width
     * and height to MyImageMap.
     */
    private void getScreenMenu() {
        Display mDisplay = getWindowManager().getDefaultDisplay();
        Point mSize = new Point();
        mDisplay.getSize(mSize);
        // The margin is 80 times the density. At density 2.75 on a 1080 px width, this gives
        // 1080 - 220 = 860.
        int mWidth = mSize.x - (int) (getResources().getDisplayMetrics().density * 80);
        // Same margin in the vertical direction: at density 2.75 and a height of 1920 px, this
        // gives 1920 - 220 = 1700.
        int mHeight = mSize.y - (int) (getResources().getDisplayMetrics().density * 80);
        MyImageMap.getScreenMenu(mWidth, mHeight);
    } /* end of getScreenMenu */


}
