/*
 * Lists log entries from DataContentProvider.LOG_CONTENT_URI in a ListView. onCreate attaches an
 * adapter with no cursor and starts loader 1. onCreateLoader builds a CursorLoader over
 * LOG_PROJECTION, onLoadFinished swaps the result into the adapter, and onLoaderReset clears it.
 * The options menu opens the database or site screen.
 */
package org.veltelix.imagemap;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class DataLog extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {
	
	public static final String tag = "DataLog";
	ListView listLogEntries;
	/**
	 * Column names are matched by position to the view ids in TO: dateCreated fills
	 * R.id.dateCreated, process fills R.id.process, and message fills R.id.message in each rowlog
	 * row.
	 */
	static final String[] FROM = { 
		"dateCreated",
		"process",
		"message" 
		};
	static final int[] TO = { R.id.dateCreated, R.id.process, R.id.message };
	private static final int LOADER_ID = 1;	
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    /**
     * Includes _id because a CursorAdapter needs that column in its cursor.
     */
    private static final String[] LOG_PROJECTION = { 
        "_id", 
        "process",
        "message",
        "dateCreated"
        };
	SimpleCursorAdapter logAdapter;
    Cursor logCursor;    
    Menu myMenu = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desklog);	       
		listLogEntries = (ListView) 	findViewById(R.id.listAssetLog);
		// Starts with a null cursor, and rows appear once onLoadFinished swaps in the loaded one.
		// Flag 0 leaves requerying to the loader.
		logAdapter = new SimpleCursorAdapter(this, R.layout.rowlog, null, FROM, TO, 0);
		listLogEntries.setAdapter(logAdapter);
		mCallbacks = this;
		LoaderManager lm = getLoaderManager();
		lm.initLoader(LOADER_ID, null, mCallbacks);	
	}
		
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return (new CursorLoader(this, DataContentProvider.LOG_CONTENT_URI,
				LOG_PROJECTION, null, null, null));
	}	
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case LOADER_ID:			
			logAdapter.swapCursor(data);
			break;
		default:
			break;
		} 
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor here stops the adapter from reading one the loader is about to
		// close.
		logAdapter.swapCursor(null);	
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        myMenu = menu;        
        getMenuInflater().inflate(R.menu.logmenu, menu);
        myMenu = menu;
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	if (item.getItemId() == R.id.databaseScreen) {
	    	// Start database activity
    		Intent	mDataScreen = 
	    			new Intent(getApplicationContext(), DataDatabase.class);
			startActivity(mDataScreen);
    	} else if (item.getItemId() == R.id.deskScreen) {
	    	// Start site activity
    		Intent	mDeskScreen = 
	    			new Intent(getApplicationContext(), SiteStart.class);
			startActivity(mDeskScreen);
    	} 
    	// Returns true for every item, matched or not.
    	return true;
	} 

	/**
	 * Queries on the calling thread with FROM as the projection, then replaces the list's adapter
	 * with a new one over that cursor.
	 */
	private void setupList() {
        ContentResolver cr = getContentResolver();
        logCursor = cr.query(DataContentProvider.LOG_CONTENT_URI, FROM, null,
				null, null);
        logAdapter = new SimpleCursorAdapter(this, R.layout.rowlog, logCursor,
                FROM, TO);
        listLogEntries.setAdapter(logAdapter);
    }	
				
}
