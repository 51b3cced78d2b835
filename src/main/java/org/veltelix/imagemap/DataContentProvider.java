/*
 * Serves an app's desk, screen, log and parameter data from a local SQLite database through
 * Android's ContentProvider interface, and lists image or data files found in directories named by
 * stored parameters. Each of query, insert, update and delete runs the Uri through one UriMatcher
 * and hands off to a per-table helper that opens the database through the shared DbHelper.
 * DbHelper creates the four tables on first open and seeds the parameter table from a string-array
 * resource. The same seeding runs again whenever a client inserts through the parameter Uri. The
 * file-listing queries first read their directory from the parameter table through this provider's
 * own query, then scan the file system.
 */
package org.veltelix.imagemap;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.File;
import java.io.FilenameFilter;

public class DataContentProvider extends ContentProvider {
	
	  /**
	   * Created in onCreate and shared by every table helper, each of which opens the database
	   * through it, so onCreate must have run before any query or change.
	   */
	  private DbHelper dbHelper;	  
	  
	  /**
	   * Selection for a single parameter row, with its id bound as the one selection argument.
	   */
	  public static final String WHERE_PARAM = 
				              DataContentProvider.C_PARAMETER_ID + " = ?";
	  /**
	   * Orders screens by id length first and then by id, so numeric-looking text ids sort by
	   * value: ids 10, 9 and 2 come out as 2, 9, 10 rather than the plain text order 10, 2, 9.
	   */
	  public static final String GET_SCREEN_ORDER_BY = "length(" +  DataContentProvider.C_SCREENID + "), " +  
                                                     DataContentProvider.C_SCREENID + " ASC "	;
	  /**
	   * Ascending parameter id order for callers that list parameters; getDeskParams itself passes
	   * no sort order.
	   */
	  public static final String GET_PARAM_ORDER_BY =  " " + DataContentProvider.C_PARAMETER_ID + " ASC ";
	  
	  /**
	   * Newest log rows first; dateCreated is text, so the order comes from string comparison, and
	   * rows with equal dates put the higher _id first.
	   */
	  private static final String GET_LOG_ORDER_BY = DataContentProvider.C_DATE_CREATED + " DESC, " + DataContentProvider.C_LOG_ID + " DESC ";

	  private static final String TAG = "DataContentProvider";

	  // Uri match codes
	  private static final int DESKS = 1;
	  private static final int SCREENS = 2;
	  private static final int DESKLOG = 3;
	  private static final int DESKPARAMS = 4;
	  // load file names
	  private static final int FILES = 5;
	  // load csv file names   
	  private static final int CSVFILES = 6;

	  private static final String AUTHORITY = "content://org.veltelix.imagemap/DataContentProvider";
	  
	  /**
	   * Each Uri's last path segment is the one registered for it in uriMatcher, which is how
	   * query, insert, update and delete tell the tables apart.
	   */
	  public static final Uri CONTENT_URI = Uri.parse(	                                         
	      "content://org.veltelix.imagemap.DataContentProvider/desks" );
	  
	  public static final Uri SCREEN_CONTENT_URI = Uri.parse(
		      "content://org.veltelix.imagemap.DataContentProvider/screens" );
	  
	  public static final Uri LOG_CONTENT_URI = Uri.parse(
		      "content://org.veltelix.imagemap.DataContentProvider/deskErrLog" );
	  
	  public static final Uri PARAM_CONTENT_URI = Uri.parse(
		      "content://org.veltelix.imagemap.DataContentProvider/deskParams" );
	  
	  public static final Uri FILE_CONTENT_URI = Uri.parse(
		      "content://org.veltelix.imagemap.DataContentProvider/files" );
	  
	  public static final Uri CSV_FILE_CONTENT_URI = Uri.parse(
		      "content://org.veltelix.imagemap.DataContentProvider/csvfiles" );
	  
	  /**
	   * Value comes first so the file-listing queries can read the parameter value with
	   * getString(0).
	   */
	  private static final String[] PARAM_PROJECTION = new String[] {
	    DataContentProvider.C_PARAMETER_VALUE, DataContentProvider.C_PARAMETER_DESC };
	  
	  // parameter ids
	  public static final String PARAM_TABLE = "deskParams";
	  public static final String C_PARAMETER_ID    = "parameterId";
	  public static final String C_PARAMETER_VALUE = "parameterValue";
	  public static final String C_PARAMETER_DESC  = "parameterDesc";

	  /**
	   * Ids stored in parameterId: getFiles looks up P_IMAGE_DIRECTORY, getCsvFiles looks up
	   * P_DIRECTORY, and populateTables writes the P_SEPARATOR row itself.
	   */
	  protected static final int P_EMPLOYEE       = 0;      
	  protected static final int P_DIRECTORY      = 1;  // input directory
	  protected static final int P_INP_DESKS_FILE = 2;       
	  protected static final int P_INP_PARAM_FILE = 3; // input parameter file  
	  protected static final int P_OUT_FILE       = 4;       
	  protected static final int P_OUT_PARAM_FILE = 5; // output parameter file
	  protected static final int P_OUT_LOG_FILE   = 6;
	  protected static final int P_OUTPUT_DIRECTORY = 7;  // output dir
	  protected static final int P_IMAGE_DIRECTORY  = 8;
	  protected static final int P_SEPARATOR        = 9;
  
	  // Table names
	  private static final String LOG_TABLE = "deskErrLog";
	  private static final String SCREEN_TABLE = "screens";
	  private static final String DESK_TABLE = "desks";
	  
	  // Type of file
	  protected static final String P_SCREEN_TYPE = "01";
	  protected static final String P_POINT_TYPE  = "02";
	  
	  // Drill file type
	  protected static final String P_DRILL_TYPE = "D";
	  protected static final String P_CSV_TYPE = "csv";
	  protected static final String P_ZIP_TYPE = "zip";
	  protected static final String P_ITEM_TYPE     = "P";
	  protected static final String P_EMPLOYEE_TYPE = "E";
	  protected static final String P_MENU_TYPE     = "M";

	  // item selected and what type of action
	  protected static final int P_ITEM = 1;
	  protected static final int P_LINK = 2;
	  protected static final int P_MENU = 3;

	  
	  // setup column names for log table
	  static final String C_LOG_ID = "_id";
	  static final String C_PROCESS  = "process";
	  static final String C_MESSAGE  = "message";
	  static final String C_DATE_CREATED  = "dateCreated"; 
	  
	  /**
	   * Same name as C_LOG_ID and C_DESK_ID; the file-listing cursors also use it as their first
	   * column, which Android's CursorAdapter requires to be named _id.
	   */
	  static final String C_ID = "_id";
	  static final String C_FILE_NAME ="fileName";
	  
	  
	  // Column names for screen table
	  static final String C_SCREEN_NAME = "screenName";
	  static final String C_SCREENID    = "screenId";
	  static final String C_SCREEN_TYPE = "screenType";
	  static final String C_DISPLAY     = "display";
	  static final String C_XPOINT      = "xPoint";
	  static final String C_YPOINT      = "yPoint";
	  static final String C_SCALE       = "scale";
	  static final String C_SETUP_SCALE = "setupScale";
	  
	  // Column names for desk table
	  static final String C_DESK_ID = "_id";
	  static final String C_DESK_CODE   = "deskCode";
	  static final String C_DISPLAY_NAME = "displayName";
	  static final String C_FIRST_NAME  = "firstName";
	  static final String C_SURNAME     = "surname";
	  static final String C_TITLE       = "title";
	  static final String C_TEL_NO      = "telNo";
	  static final String C_MOBILE_NO   = "mobileNo";
	  static final String C_EMAIL        = "eMail";
	  static final String C_NOTES       = "notes";
	  
	  private final String[] okFileExtensions =  new String[] {"jpg", "png"};
	  // Uri matcher
	  private static final UriMatcher uriMatcher 
	                          = new UriMatcher( UriMatcher.NO_MATCH );
	
	  static {
		    // Add in uri matchers
		    uriMatcher.addURI( "org.veltelix.imagemap.DataContentProvider", "desks", DESKS );
		    uriMatcher.addURI( "org.veltelix.imagemap.DataContentProvider", "screens", SCREENS );
		    uriMatcher.addURI( "org.veltelix.imagemap.DataContentProvider", "deskErrLog", DESKLOG );
		    uriMatcher.addURI( "org.veltelix.imagemap.DataContentProvider", "deskParams", DESKPARAMS );
		    uriMatcher.addURI( "org.veltelix.imagemap.DataContentProvider", "files", FILES );
		    uriMatcher.addURI( "org.veltelix.imagemap.DataContentProvider", "csvfiles", CSVFILES );
   }

	  // Used to create tables
	  private static final String DESK_TABLE_CREATE =
			    "create table "  + DESK_TABLE + " (_id integer primary key autoincrement, "
			    + C_SCREENID   + " text not null, "
			    + C_SCREEN_TYPE  + " text, "
			    + C_FIRST_NAME  + " text, "
			    + C_SURNAME     + " text, "
			    + C_TITLE       + " text, "
			    + C_TEL_NO      + " text, "
			    + C_MOBILE_NO   + " text, "
			    + C_EMAIL       + " text, "
			    + C_DESK_CODE   + " text, "
			    + C_NOTES       + " text, "
			    + C_XPOINT      + " text, "
			    + C_YPOINT      + " text, "
			    + C_DISPLAY_NAME  + " integer);";
	  
	  /**
	   * screenId is unique, so inserting a second screen with the same id fails and
	   * insertScreenRow returns null, while an update that would duplicate it is skipped under
	   * CONFLICT_IGNORE.
	   */
	  private static final String SCREEN_TABLE_CREATE =
	    "create table " + SCREEN_TABLE +
	    " (_id integer primary key autoincrement, " 
		+ C_SCREENID    + " text, "
		+ C_SCREEN_NAME + " text, "
		+ C_FILE_NAME   + " text, "
		+ C_XPOINT      + " int, "
		+ C_YPOINT      + " int, "
		+ C_SCALE       + " float, "
		+ C_SETUP_SCALE + " int, "
		+ C_DISPLAY     + " integer," 
		+ "constraint screenIdUnique UNIQUE (" + C_SCREENID + ")) "
	    ;
	  
	  private static final String LOG_TABLE_CREATE =
			    "create table " + LOG_TABLE +
			    " (" + C_LOG_ID     + " integer primary key autoincrement, " 
				+ C_PROCESS      + " text, "
				+ C_MESSAGE      + " text, "
				+ C_DATE_CREATED + " text );"
			;
	  
	  /**
	   * parameterId is not unique, so resetParameters clears the table before seeding to keep
	   * repeated seeding from duplicating rows.
	   */
	  private static final String PARAM_TABLE_CREATE =
			    "create table " + DataContentProvider.PARAM_TABLE +
			    " (" + C_ID           + " integer primary key autoincrement, " 
				     + C_PARAMETER_ID    + " integer, "
				     + C_PARAMETER_VALUE + " text, "
				     + C_PARAMETER_DESC  + " text );"
			;
	  
	  private static final String DATABASE_NAME = "DbDesk";
	  /**
	   * Raising this number makes DbHelper.onUpgrade run on the next open, which drops and
	   * rebuilds every table.
	   */
	  private static final int DATABASE_VERSION = 22;

	  @Override
	  public boolean onCreate() {
	    // Only builds the helper; SQLiteOpenHelper defers creating or upgrading the database until
	    // the first getReadableDatabase or getWritableDatabase call.
	    dbHelper = new DbHelper( getContext() );
	    return true;
	  }
	  
	  // Called to reset parameters
	  public void resetParameters() {
	    // On a new database this open already seeds the parameters through DbHelper.onCreate; the
	    // delete that follows clears those rows so the reseed below does not duplicate them.
	    SQLiteDatabase db = dbHelper.getReadableDatabase();
		// deleteParams ignores the selection, so this removes every parameter row and notifies
		// PARAM_CONTENT_URI observers.
		delete(PARAM_CONTENT_URI, null, null);
		populateTables(db, getContext()); 
	  }
	  
	  // populate parameters
	  void populateTables(SQLiteDatabase db, Context mContext) {

		    // Used only to split the resource lines; the separator row written below stores its
		    // own literal as the parameter value.
		    final String lv_separator = "|";
       	    final String[] mParameters = mContext.getResources().getStringArray(R.array.parameters);
       	   
       	    // Each array entry becomes one row, in array order; a malformed entry throws from
       	    // populateParameters, and no rows after it are written.
       	    for (int i = 0; i<mParameters.length; i++) {
     		    // populate database
       	    	String line = mParameters[i];
       	    	populateParameters(db, line, lv_separator);
       	    } 
       	    
       	    // add file separator
			ContentValues lv_Content = new ContentValues();

			// Added after the resource rows, so the P_SEPARATOR row exists even when the array has
			// no entry for it; a resource entry with the same id would leave two rows with that
			// id.
			lv_Content.put(DataContentProvider.C_PARAMETER_ID, P_SEPARATOR);
			lv_Content.put(DataContentProvider.C_PARAMETER_VALUE, "|");
			lv_Content.put(DataContentProvider.C_PARAMETER_DESC, "Separator");
			db.insert(DataContentProvider.PARAM_TABLE, null, lv_Content);
			lv_Content.clear();
	      } 

	  // populate parameters
	  private void populateParameters(SQLiteDatabase db, String mLine, 
			                                  String mSeparator) {
			  // Splits at the first two separators: for "3|abc|Some text" the first indexOf gives
			  // 1 and id "3", the second search starts at 2, finds 5 and gives value "abc", and
			  // everything from 6 on becomes the description, which may itself contain the
			  // separator. With fewer than two separators indexOf returns -1 and substring throws.
			  final int start = 0;
			  int end = mLine.indexOf(mSeparator);
			  String lv_Id = mLine.substring(start, end);
			  int start2 = end + 1;
			  int end2 = mLine.indexOf(mSeparator, start2);
			  String lv_parameterValue = mLine.substring(start2, end2);
			  int start3 = end2 + 1;
			  String lv_parameterDesc = mLine.substring(start3);
			  
			  ContentValues lv_Content = new ContentValues();
			   
			  // The id goes in as text; SQLite's integer affinity on parameterId stores numeric
			  // text such as "3" as the integer 3, which the concatenated lookups in getFiles and
			  // getCsvFiles compare against.
			  lv_Content.put(DataContentProvider.C_PARAMETER_ID, lv_Id);
			  lv_Content.put(DataContentProvider.C_PARAMETER_VALUE, lv_parameterValue);
			  lv_Content.put(DataContentProvider.C_PARAMETER_DESC, lv_parameterDesc );
			  
			  db.insert(DataContentProvider.PARAM_TABLE, null, lv_Content);
			  lv_Content.clear();
		  }

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sort) {
		
		Cursor cursor = null;
		int mMatch;
		
		   // A Uri matching none of the six codes skips every case, and null is returned.
		   mMatch = uriMatcher.match(uri);
		   
		    switch (mMatch) {
	    	  case DESKS:
	    		cursor = getDesks(projection, selection, selectionArgs);
	    		break;
	    	  case SCREENS:
	      		cursor = getScreens(projection, selection, selectionArgs);
	    		break;
	    	  case DESKLOG:
	        	cursor = getDeskLog(projection, selection, selectionArgs);
	    		break;
	    	  case DESKPARAMS:
	        	cursor = getDeskParams(projection, selection, selectionArgs);
	    		break;
	    	  case FILES:
		        // The two file cases build rows in memory from a directory scan instead of reading
		        // a table.
		        cursor = getFiles(projection, selection, selectionArgs);
	    		break;
	    	  case CSVFILES:
	    		cursor = getCsvFiles(projection, selection, selectionArgs);
	    		break;
		   }
			
		return cursor;
		
	     }
	  
	  // get rows from desk table
	  public Cursor getDesks(String[] projection, String selection, 
			                         String[] selectionArgs){
			// projection, selection and arguments pass straight to SQLite; with no sort order
			// given, desk rows come back in whatever order SQLite returns them.
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	  		queryBuilder.setTables( DESK_TABLE );
	  		Cursor c = queryBuilder.query( db, projection, 
	  				selection, selectionArgs, null, null, null );

	  		return c;    	  
	      }
	  
	  // get rows from screen table
	  public Cursor getScreens(String[] projection, String selection, 
			                           String[] selectionArgs){
		  
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	  		queryBuilder.setTables( SCREEN_TABLE );
	  		Cursor c = queryBuilder.query( db, projection, 
	  				selection, selectionArgs, null, null, GET_SCREEN_ORDER_BY );

  		    // Only screen cursors register for change notification, so only they learn of changes
  		    // notified on SCREEN_CONTENT_URI.
  		    c.setNotificationUri(getContext().getContentResolver(), SCREEN_CONTENT_URI);

	  		return c;    	  
	      }
	  
	  // get rows from log table
	  public Cursor getDeskLog(String[] projection, String selection, 
			                               String[] selectionArgs){
		  
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	  		queryBuilder.setTables( LOG_TABLE );
	  		Cursor c = queryBuilder.query( db, projection, 
	  				selection, selectionArgs, null, null, GET_LOG_ORDER_BY );

	  		return c;    	  
	      }
	  
	  // get rows from parameter table
	  public Cursor getDeskParams(String[] projection, String selection, 
			                              String[] selectionArgs){
		  
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	  		queryBuilder.setTables( PARAM_TABLE );
	  		Cursor c = queryBuilder.query( db, projection, 
	  				selection, selectionArgs, null, null,null );

	  		return c;    	  
	      }
	  
	  // get image files from directory
	  public Cursor getFiles(String[] projection, String selection, 
           String[] selectionArgs) {

		    // projection and selection are ignored; the cursor always has these two columns.
		    String[] columnNames = { C_ID, C_FILE_NAME };
		    final MatrixCursor cMatrixCursor = new MatrixCursor(columnNames);

		    String mDirectory = null;
			// Built by concatenation, e.g. "parameterId = 8", so no selection arguments are
			// needed; the call goes back through query into getDeskParams.
			final String myWhere = DataContentProvider.C_PARAMETER_ID + " = " + DataContentProvider.P_IMAGE_DIRECTORY;
		    Cursor param_cursor = query(DataContentProvider.PARAM_CONTENT_URI, 
	         	    PARAM_PROJECTION, myWhere, null, null);

				//	Get the data from param screen
			if (param_cursor != null && 
				param_cursor.moveToNext()) {
				// Only the first matching row is read; if none matches, mDirectory stays null.
				mDirectory = param_cursor.getString(0);
			}
			param_cursor.close();

			final String mPath = mDirectory + "/";
			final File mFile = new File(mPath);

			final File[] mFiles = mFile.listFiles(new FilenameFilter() {
	
			@Override
			public boolean accept(File dir, String name) {

			   // Only the name is lowercased, so "Photo.JPG" and "map.png" both pass.
			   return name.toLowerCase().endsWith(".jpg") ||
				name.toLowerCase().endsWith(".png"); }
		
				});
		
			 // Row ids start at 1 and rise by one per listed file, in the order listFiles returns
			 // them, which is not guaranteed to be sorted.
			 int lv_seq = 1;
		
			 // listFiles returns null when the path is not a readable directory, which leaves the
			 // cursor empty.
			 if ( mFiles != null ) {
		   
				 for ( File inFile : mFiles) {
		       
				   // A directory whose name ends in a matching extension is skipped and uses no id
				   // number.
				   if ( inFile.isFile() ) {
			       
					   cMatrixCursor.addRow(  new String[]  
			         {  Integer.toString(lv_seq), inFile.getName()  } );
					   ++lv_seq;        
					 }
				 }
			}
			 return cMatrixCursor;
	}
	
	// get files of the type given in selection from directory
		  public Cursor getCsvFiles(String[] projection, String selection, 
				                           String[] selectionArgs){
				  
				// The selection is a bare extension, not SQL: "csv" becomes ".csv". Only the file
				// name is lowercased, so the selection must be lower case; "CSV" would match
				// nothing.
				final String myFileType = "." + selection;

				String[] columnNames = { C_ID, C_FILE_NAME };
			    final MatrixCursor cMatrixCursor = new MatrixCursor(columnNames);
			  
			  	String mDirectory = null;
				// Reads the P_DIRECTORY parameter, not the image directory used by getFiles.
				final String myWhere = DataContentProvider.C_PARAMETER_ID + " = " + DataContentProvider.P_DIRECTORY;
			    Cursor param_cursor = query(DataContentProvider.PARAM_CONTENT_URI, 
		         	    PARAM_PROJECTION, myWhere, null, null);

					//	Get the data from param screen
				if (param_cursor != null && 
					param_cursor.moveToNext()) {
					mDirectory = param_cursor.getString(0);
				}
				param_cursor.close();

				final String mPath = mDirectory + "/";
				final File mFile = new File(mPath);

			final File[] mFiles = mFile.listFiles(new FilenameFilter() {
		
				@Override
				public boolean accept(File dir, String name) {

				   return name.toLowerCase().endsWith(myFileType); }
			
					});
			
				 int lv_seq = 1;
			
				 if ( mFiles != null ) {
			   
					 for ( File inFile : mFiles) {
			       
					   if ( inFile.isFile() ) {
				       
						   cMatrixCursor.addRow(  new String[]  
				         {  Integer.toString(lv_seq), inFile.getName()  } );
						   ++lv_seq;        
						 }
				 }
				}
				 return cMatrixCursor;
		}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		
		int lv_count = 0;
		
		  // The log and parameter cases ignore where and whereArgs and clear the whole table;
		  // unmatched Uris, including both file Uris, delete nothing and return 0.
		  switch ( uriMatcher.match(uri) ){
		    case DESKS:
		      lv_count = deleteDesk(uri, where, whereArgs);
		      break;
		    case SCREENS:
			    lv_count = deleteScreen(uri, where, whereArgs);
			    break;
		    case DESKLOG:
		    	lv_count = deleteLog(uri);
			    break;
		    case DESKPARAMS:
		    	lv_count = deleteParams(uri);
			    break;
		    }
		  
		return lv_count;
		
		
	}
	
	public int deleteDesk(Uri uri, String mWhere, String[] mWhereArgs) {
		
        // Get the database and run the query
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int lv_count = db.delete( DESK_TABLE, mWhere, mWhereArgs );
        // Observers are notified even when no row was deleted, unlike the update helpers, which
        // notify only on a nonzero count.
        getContext().getContentResolver().notifyChange( uri, null );
		
		return lv_count;
		
	}
	
	public int deleteScreen(Uri uri, String mWhere, String[] mWhereArgs) {
		
        // Get the database and run the query
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int lv_count = db.delete( SCREEN_TABLE, mWhere, mWhereArgs );
        getContext().getContentResolver().notifyChange( uri, null );
		
		return lv_count;
		
	}
	
	public int deleteLog(Uri uri) {
		
        // Get the database and run the query
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int lv_count = db.delete( LOG_TABLE, null, null );
        getContext().getContentResolver().notifyChange( uri, null );
		
		return lv_count;
		
	}
	
	public int deleteParams(Uri uri) {
		
        // Get the database and run the query
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int lv_count = db.delete( PARAM_TABLE, null, null );
        getContext().getContentResolver().notifyChange( uri, null );
		
		return lv_count;
		
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {

		int lv_count = 0;
		
		  // Log rows cannot be updated: DESKLOG, like the file Uris, matches no case and 0 is
		  // returned.
		  switch ( uriMatcher.match(uri) ) {
		    case DESKS:
		      lv_count = updateDesk(uri, values, where, whereArgs);
		      break;
		    case SCREENS:
				 lv_count = updateScreen(uri, values, where, whereArgs);
			 
			     break;
		    case DESKPARAMS:
				 lv_count = updateParam(uri, values, where, whereArgs);
			     break;
		    }
		return lv_count;
	}
	
	public int updateDesk(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		
		int lv_count = 0;
		// Get the database and run the query
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// CONFLICT_IGNORE leaves a row whose new values would break a constraint unchanged without
		// failing the statement, and the count covers only the rows actually changed.
		lv_count = db.updateWithOnConflict(DESK_TABLE, values,
				where, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);

		// notify Url that changed has taken place
		if (lv_count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		
		return lv_count;
		
	}
	
	public int updateScreen(Uri uri, ContentValues values, String where,
		     String[] whereArgs) {
		
		int lv_count = 0;
		// Get the database and run the query
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A screenId change that collides with another screen's id is skipped here rather than
		// raising an error.
		lv_count = db.updateWithOnConflict(SCREEN_TABLE, values,
				where, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);

		// notify Url that changed has taken place
		if (lv_count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		
		return lv_count;
		
	}
	
	public int updateParam(Uri uri, ContentValues values, String where,
		     String[] whereArgs) {
		
		int lv_count = 0;
		// Get the database and run the query
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		lv_count = db.updateWithOnConflict(PARAM_TABLE, values,
				where, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);

		// notify Url that changed has taken place
		if (lv_count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		
		return lv_count;
		
	}


	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		Uri mUri = null;
		
		  // Parameter inserts ignore values and return null; they trigger a full reseed from the
		  // resources instead.
		  switch ( uriMatcher.match(uri) ){
		    case DESKS:
		      mUri = insertDeskRow(values);
		      break;
		    case SCREENS:
			    mUri = insertScreenRow(values);
			    break;
		    case DESKLOG:
		    	mUri = insertLogRow(values);
			    break;
		    case DESKPARAMS:
		    	// Drops every parameter row, including values changed through update, and rewrites
		    	// the resource defaults plus the separator row.
		    	resetParameters();
			    break;
		    }
		  
		return mUri;
		
	}
	
	public Uri insertDeskRow(ContentValues values) {
		
	    // Get the database and insert to it
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    long id = db.insert( DESK_TABLE, null, values );
	    
	    Uri mUri = null;
	    // SQLiteDatabase.insert returns -1 on failure, for instance when screenId is missing and
	    // the not-null constraint rejects the row; the caller then gets null and no notification
	    // is sent.
	    if ( id > -1 ) {
	        // Construct and return the URI of the newly inserted row
	        mUri = ContentUris.withAppendedId( CONTENT_URI, id );
	        // Notify any observers of the change in the data set
	        getContext().getContentResolver().notifyChange( mUri, null );       
	    } 
	    
	    return mUri;
		
	}
	
	public Uri insertScreenRow(ContentValues values) {
		
	    // Get the database and insert to it
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    long id = db.insert( SCREEN_TABLE, null, values );
	    
	    Uri mUri = null;
	    // A duplicate screenId fails the unique constraint, insert returns -1 and the caller
	    // receives null.
	    if ( id > -1 ) {
	        // Construct and return the URI of the newly inserted row
	        mUri = ContentUris.withAppendedId( SCREEN_CONTENT_URI, id );
	        // Notify any observers of the change in the data set
	        getContext().getContentResolver().notifyChange( mUri, null );       
	    } 
	    
	    return mUri;
		
	}
	
	public Uri insertLogRow(ContentValues values) {
		
	    // Get the database and insert to it
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    long id = db.insert( LOG_TABLE, null, values );
	    
	    Uri mUri = null;
	    // No date is filled in here; the caller must put dateCreated for getDeskLog's newest-first
	    // order to mean anything.
	    if ( id > -1 ) {
	        // Construct and return the URI of the newly inserted row
	        mUri = ContentUris.withAppendedId( LOG_CONTENT_URI, id );
	        // Notify any observers of the change in the data set
	        getContext().getContentResolver().notifyChange( mUri, null );       
	    } 
	    
	    return mUri;
		
	}

	@Override
	public String getType(Uri uri) {
	    // Only the desk Uri has a MIME type; every other Uri, including ones query accepts, throws
	    // IllegalArgumentException.
	    switch ( uriMatcher.match(uri) ) {
	      case DESKS:
	        return "vnd.android.cursor.dir/vnd.veltelix.basic";
	      default:
	        throw new IllegalArgumentException( "Unsupported URI: " + uri );
	    }
	  }
	
  /**
   * Inner rather than static, so onCreate can call the enclosing provider's populateTables and
   * seed parameters during the same open.
   */
  public class DbHelper extends SQLiteOpenHelper {
	  
	      Context mContext;
	      public DbHelper(Context context) {
	         super(context, DATABASE_NAME, null, DATABASE_VERSION );
	   	     // Kept for populateTables, which reads the parameters string array from this
	   	     // context's resources.
	   	     mContext = context;
	      }

	      @Override
	      public void onCreate(SQLiteDatabase db) {
	    	// Runs inside SQLiteOpenHelper's transaction when the database is first created; the
	    	// tables are made before seeding because populateTables inserts into the parameter
	    	// table. A SQLException from any statement is printed and not rethrown, so the open
	    	// still completes.
	    	try{
		    	db.execSQL( DESK_TABLE_CREATE );
		    	db.execSQL( SCREEN_TABLE_CREATE );
		    	db.execSQL( LOG_TABLE_CREATE );
		    	db.execSQL( PARAM_TABLE_CREATE );
		    	
		    	populateTables(db, mContext);

	       }catch (SQLException e) { e.printStackTrace(); }
	    }

	      /**
	       * Drops all four tables, losing desks, screens, log rows and edited parameters, then
	       * rebuilds and reseeds through onCreate; oldVersion and newVersion are not consulted.
	       */
	      @Override
	      public void onUpgrade(SQLiteDatabase db, int oldVersion, 
			                            int newVersion) {
	        
	    	// Rebuild all tables
	  	    db.execSQL("DROP TABLE IF EXISTS " + DESK_TABLE);
	  	  db.execSQL("DROP TABLE IF EXISTS " + SCREEN_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + LOG_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + PARAM_TABLE);
	        
	        // IF EXISTS in the drops above lets the upgrade proceed even if an earlier onCreate
	        // left a table out.
	        onCreate(db);
	      }
	      
  }
	  
}
