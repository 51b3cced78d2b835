/*
 * Manages the app's stored data through DataContentProvider: it imports screens and their points
 * from separator-delimited text files or zip archives, exports them as CSV or zip, saves, loads
 * and resets parameter rows, and clears the log table. Buttons lead through onClick to dialog
 * launchers, and the FragmentDelCallBack methods start AsyncTasks that do the file and database
 * work off the UI thread. Import makes two passes over each file: screen rows are inserted first
 * and clashing ids are renamed and recorded in screenVector, then point rows are mapped to those
 * new ids. Zip import extracts every entry first, renaming existing files and recording the names
 * in fileVector, so that each screen row's image name can be rewritten. Each step reports through
 * outputLogEntry rather than by throwing.
 */
package org.veltelix.imagemap;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class DataDatabase extends Activity implements View.OnClickListener,FragmentDelCallBack {

	public static final String TAG = "DataDatabase";

	/**
	 * Cursor readers fetch these columns by index (0 id, 1 name, 2 file, 3 setupScale, 4 display),
	 * so reordering this array breaks populateScreens, createCsvFile and createZipFile.
	 */
	private static final String[] SCREEN_PROJECTION = new String[] {
		"screenId",
		"screenName",
		"fileName",
		"setupScale", // 3
		"display"  // 4
	};

	/**
	 * outputData reads these columns by index 0 to 12, and that order is also the field order of a
	 * point line after its type tag, which inputData parses back in the same sequence.
	 */
	private static final String[] PROJECTION = new String[] {
            "screenId",       // 0
            "screenType",       // 1
            "firstName",      // 2
            "surname",      	// 3
            "title",       	// 4
            "telNo",      	// 5
            "mobileNo",       // 6
            "eMail",      	// 7
            "deskCode", 		// 8
            "notes",		// 9
            "xPoint", 		// 10
            "yPoint",    	// 11
            "displayName"   	// 12
	};

	/**
	 * getParamString reads index 1 (the value); outputParamEntries reads all three in order.
	 */
	private static final String[] PARAM_PROJECTION = new String[] {
		"parameterId", 
		"parameterValue",
		"parameterDesc"
	};
	
	/**
	 * Holds every screen id already stored, plus the id an imported clashing screen was renamed
	 * to; inputData rebuilds it per import and clears it afterwards.
	 */
	private Vector<Screens>		screenVector;
	/**
	 * Pairs each extracted zip entry name with the name it was written under; it is created only
	 * in extractFromZipFile, which inputData relies on when its zipFile flag is true.
	 */
	private Vector<Files>		fileVector;
	
	/**
	 * Kept so the inner tasks can build their ProgressDialog against this Activity.
	 */
	private Context 			context;

	/**
	 * Each field holds the most recently shown instance of its dialog.
	 */
	private DialogAddData		addDataDialog;
	private DialogOutputScreen	outputDialog;	
	private DialogAddScreen 	addDialog;
	private DialogEditScreen 	editDialog;
	private DialogDeleteScreen	deleteDialog;

	/**
	 * Display width in pixels, read once in onCreate and passed to every dialog as SCREEN_WIDTH.
	 */
	private int					mWidth;
	/**
	 * Chunk size in bytes for copying source files into the zip stream.
	 */
	private static final int BUFFER_SIZE = 2048;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		Display mDisplay = getWindowManager().getDefaultDisplay();

		Point mSize = new Point();
		mDisplay.getSize(mSize);
		mWidth = mSize.x;	

		// The layout must be set before findViewById, otherwise the lookups below return null and
		// setOnClickListener throws.
		setContentView(R.layout.dbscreen);
		
		// Each button registers this Activity as listener; onClick dispatches on the same ids.
		Button importButton = (Button) findViewById(R.id.importButton);
		importButton.setOnClickListener(this);

		Button exportButton = (Button) findViewById(R.id.exportButton);
		exportButton.setOnClickListener(this);

		Button importButtonZip = (Button) findViewById(R.id.importButtonZip);
		importButtonZip.setOnClickListener(this);

		Button exportButtonZip = (Button) findViewById(R.id.exportButtonZip);
		exportButtonZip.setOnClickListener(this);
		
		Button addScreenButton = (Button) findViewById(R.id.addScreenButton);
		addScreenButton.setOnClickListener(this);

		Button editScreenButton = (Button) findViewById(R.id.editScreenButton);
		editScreenButton.setOnClickListener(this);
		
		Button deleteLogButton = (Button) findViewById(R.id.deleteLogButton);
		deleteLogButton.setOnClickListener(this);

		Button deleteButton = (Button) findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(this);
		
		Button exportParamButton = (Button) findViewById(R.id.exportParamButton);
		exportParamButton.setOnClickListener(this);
		
		Button importParamButton = (Button) findViewById(R.id.importParamButton);
		importParamButton.setOnClickListener(this);
		
		Button resetButton = (Button) findViewById(R.id.resetParamButton);
		resetButton.setOnClickListener(this);
 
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

		// Returning true makes the inflated menu visible.
		getMenuInflater().inflate(R.menu.dbmenu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item){
		final int itemId = item.getItemId();

		// Both entries open another Activity; the method returns true for any item, handled or
		// not.
		if (itemId == R.id.deskScreen) {
			startActivity(new Intent(getApplicationContext(), SiteStart.class));
		} else if (itemId == R.id.logScreen) {
			startActivity(new Intent(getApplicationContext(), DataLog.class));
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.importButton:
			callAddCsvDataDialog();
			break;
		case R.id.exportButton:
			callOutputScreenDialog();
			break;
		case R.id.importButtonZip:
			callAddZipDataDialog();
			break;
		case R.id.exportButtonZip:
			callZipOutputScreenDialog();
			break;
		case R.id.deleteLogButton:
			clearLogData();
			break;
		case R.id.addScreenButton:
			callAddScreenDialog();
			break;
		case R.id.editScreenButton:
			callEditScreenDialog();
			break;
		case R.id.deleteButton:
			callClearScreenDialog();
			break;
		case R.id.exportParamButton:
			outputParamEntries();
			break;
		case R.id.importParamButton:
			inputParamEntries();
			break;
		case R.id.resetParamButton:
			resetParamEntries();
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up one parameter row by numeric id and returns its parameterValue column. If the
	 * cursor is null or no row matches, the fixed default text set below is returned instead.
	 * Directory, file names and the field separator used throughout this class are all read
	 * through here.
	 */
	private String getParamString(int paramID) {
		String mString = "clearLogData ";

		String myWhere = "parameterId = " + paramID;
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(DataContentProvider.PARAM_CONTENT_URI, PARAM_PROJECTION, myWhere, null, null); 
		if (cursor != null) {
			// Only the first matching row is read.
			if (cursor.moveToNext()) mString = cursor.getString(1);
			cursor.close();
		}
		return mString;
	}

	private void callAddCsvDataDialog() {
		
		// FILETYPE tells the shared DialogAddData which kind of file is being chosen; the zip
		// variant below differs only in that value and the fragment tag.
		Bundle arguments = new Bundle();
		arguments.putString("FILETYPE", "csv");
		arguments.putInt("SCREEN_WIDTH", mWidth);
		
		addDataDialog = DialogAddData.newInstance();
		addDataDialog.setArguments(arguments);
		
		FragmentManager fm = getFragmentManager();
		addDataDialog.show(fm, "addDataDialog");
	
	} 

	private void callAddZipDataDialog() {
		
		Bundle arguments = new Bundle();
		arguments.putString("FILETYPE", "zip");
		arguments.putInt("SCREEN_WIDTH", mWidth);
		
		addDataDialog = DialogAddData.newInstance();
		addDataDialog.setArguments(arguments);
		
		FragmentManager fm = getFragmentManager();
		addDataDialog.show(fm, "addZipDataDialog");
	
	} 

	@Override
	public void importCsvData(String inputFileName) {
		
		// The task adds the configured directory to the bare file name before parsing it.
		extractFromCsvFile mTask1 = new extractFromCsvFile();
        mTask1.execute(inputFileName);
        
	}
	
	@Override
	public void importZipData(String inputFileName) {
		
		// The task extracts the archive into the configured directory, then imports each CSV it
		// contained.
		extractFromZipFile mTask1 = new extractFromZipFile();
        mTask1.execute(inputFileName);
        
	}

	// Get the input file name from a previous dialog and import data from a CSV file and insert into an SQLite database
	public void inputData (String inputFileName, boolean zipFile) {

		// Takes the screen id of the current line; it is reused in both passes.
		String lv_screenId;
		// Rebuilt for every import, initial capacity 10 growing by 5.
		screenVector = new Vector<Screens>(10,5);
		
		// Existing ids must be loaded before the first insert so that checkScreenId can detect
		// clashes with screens already stored.
		populateScreens();
		
		String messageString15 = String.format(getString(R.string.message15), inputFileName);
		outputLogEntry("InputData" , messageString15);

		ContentResolver cr = getContentResolver();

		// The separator is matched as a literal string by indexOf; each field ends where the next
		// separator starts.
		String lv_separator = getParamString(DataContentProvider.P_SEPARATOR);
		String lv_lineId;

		ContentValues lv_Content = new ContentValues();

		int lv_Line_Count = 0;
		int lv_Error_Count = 0;

		try {
			File inputFile = new File(inputFileName);

			BufferedReader input =  new BufferedReader(new FileReader(inputFile));
			String line;

			// The first pass handles only screen lines. For a screen line reading
			// P_SCREEN_TYPE,A1,Ground,plan.png,2,Y with a comma separator, the fields read are A1,
			// Ground, plan.png, 2 and Y; other lines are skipped here.
			while (( line = input.readLine()) != null){
				lv_Line_Count ++;
				int point1 = 0;
				int point2 = line.indexOf(lv_separator);

				// A line without the separator, such as a blank line, has no line id.
				lv_lineId = point2 < 0 ? "" : line.substring(point1,point2);

				if (lv_lineId.equals(DataContentProvider.P_SCREEN_TYPE)) {

					// Moves the start one character past the separator just found; if a later
					// separator is missing, indexOf gives -1, substring throws, and the catch
					// below counts the line as an error.
					point1 = point2 + 1;
					try {
						point2 = line.indexOf(lv_separator, point1);
						lv_screenId = line.substring(point1,point2);

						point1 = point2 + 1;
						point2 = line.indexOf(lv_separator, point1);
						String lv_title = line.substring(point1, point2);						

						point1 = point2 + 1;
						point2 = line.indexOf(lv_separator, point1);
						String lv_filename = line.substring(point1, point2);

						// In a zip import the image may have been written under a new name;
						// checkFile returns that name, or the original one if it was not renamed.
						if (zipFile) {
							lv_filename = checkFile(lv_filename);
						}
						
						point1 = point2 + 1;
						point2 = line.indexOf(lv_separator, point1);
						String lv_setupScale = line.substring(point1, point2);
						
						point1 = point2 + 1;
						// The display flag runs to the end of the line, so it has no trailing
						// separator.
						String lv_display = line.substring(point1);
						
						// Only N or n hides the screen; any other text, including empty, stores 1.
						int mDisplay = 1;
						if (lv_display.equals("N") || lv_display.equals("n")) {
							mDisplay = 0;
						}
						
						// Returns the id unchanged or a renamed one such as A1.1, and records the
						// rename for the point pass.
						String lv_newScreenId = checkScreenId(lv_screenId);
						
						// The same ContentValues is reused for every row, so it is cleared to drop
						// the previous row's keys.
						lv_Content.clear();
						lv_Content.put("screenId", lv_newScreenId);
						lv_Content.put("screenName", lv_title);
						lv_Content.put("fileName", lv_filename);
						lv_Content.put("display", mDisplay);
						lv_Content.put("setupScale", lv_setupScale);
						// New screens start at scale 10.0 with the origin at 0,0; setupScale is
						// stored as the text read.
						lv_Content.put("scale", 10.0);
						lv_Content.put("xPoint", 0);
						lv_Content.put("yPoint", 0);
						cr.insert(DataContentProvider.SCREEN_CONTENT_URI, lv_Content);
						
						} catch ( Exception e ){
							lv_Error_Count ++;
							String errString7 = String.format(getString(R.string.error7), lv_Line_Count , e.getMessage());
							outputLogEntry("InputData" , errString7);
						}					
				}
			}

			// Every screen is inserted and every rename recorded before any point is read, so a
			// point line that comes before its screen line in the file still gets the renamed id.
			input.close();

			// The second pass counts the same lines again from the start.
			lv_Line_Count = 0;
			BufferedReader input1 =  new BufferedReader(new FileReader(inputFile));

			while (( line = input1.readLine()) != null){
				lv_Line_Count ++;
				int point1 = 0;
				int point2 = line.indexOf(lv_separator);

				// A line without the separator, such as a blank line, has no line id.
				lv_lineId = point2 < 0 ? "" : line.substring(point1,point2);

				// The second pass handles only point lines: screen id, type, first name, surname,
				// title, phone, mobile, email, desk code, notes, x, y and a trailing display flag.
				if (lv_lineId.equals(DataContentProvider.P_POINT_TYPE)) {

					point1 = point2 + 1;
					try {
						point2 = line.indexOf(lv_separator, point1);
						lv_screenId = line.substring(point1,point2);

						point1 = point2 + 1;
						point2 = line.indexOf(lv_separator, point1);
						String lv_screenType = line.substring(point1, point2);						

						point1 = point2 + 1;
						point2 = line.indexOf(lv_separator, point1);
						String lv_firstName = line.substring(point1, point2);

						point1 = point2 + 1;
						point2 = line.indexOf(lv_separator, point1);
						String lv_surname = line.substring(point1, point2);						

						point1 = point2 + 1;
						point2 = line.indexOf(lv_separator, point1);
						String lv_title = line.substring(point1, point2);						

						point1 = point2 + 1;
						point2 = line.indexOf(lv_separator, point1);
						String lv_telNo = line.substring(point1, point2);						

						point1 = point2 + 1;
						point2 = line.indexOf(lv_separator, point1);
						String lv_mobileNo = line.substring(point1, point2);						

						point1 = point2 + 1;
						point2 = line.indexOf(lv_separator, point1);
						String lv_email = line.substring(point1, point2);

						point1 = point2 + 1;
						point2 = line.indexOf(lv_separator, point1);
						String lv_deskCode = line.substring(point1, point2);

						point1 = point2 + 1;
						point2 = line.indexOf(lv_separator, point1);
						String lv_notes = line.substring(point1, point2);

						point1 = point2 + 1;
						point2 = line.indexOf(lv_separator, point1);
						String lv_XPointStr = line.substring(point1, point2);

						point1 = point2 + 1;
						point2 = line.indexOf(lv_separator, point1);
						String lv_YPointStr = line.substring(point1, point2);

						point1 = point2 + 1;
						String lv_display = line.substring(point1);
						
						int mDisplay = 1;
						if (lv_display.equals("N") || lv_display.equals("n")) {
							mDisplay = 0;
						}
						
						// Maps the file's screen id to the id its screen was stored under; ids
						// with no entry pass through unchanged.
						String lv_newScreenId = getScreenId(lv_screenId);
						
						lv_Content.clear();
						lv_Content.put("screenId", lv_newScreenId);
						lv_Content.put("screenType", lv_screenType);
						lv_Content.put("firstName", lv_firstName);
						lv_Content.put("surname", lv_surname);
						lv_Content.put("title", lv_title);
						lv_Content.put("telNo", lv_telNo);
						lv_Content.put("mobileNo", lv_mobileNo);
						lv_Content.put("eMail", lv_email);
						lv_Content.put("deskCode", lv_deskCode);
						lv_Content.put("notes", lv_notes);
						// Coordinates are stored as the text read; no number check is made here.
						lv_Content.put("xPoint", lv_XPointStr);
						lv_Content.put("yPoint", lv_YPointStr);
						// The point's display flag goes to the displayName column, using the same
						// N/n rule as screens.
						lv_Content.put("displayName", mDisplay);

						cr.insert(DataContentProvider.CONTENT_URI, lv_Content);
						
					} catch ( Exception e ){
						lv_Error_Count ++;
						String errString3 = String.format(getString(R.string.error3), lv_Line_Count , e.getMessage());
						outputLogEntry("InputData" , errString3);					
					}					
				}
			}

			input1.close();

		} catch (FileNotFoundException e ){
			// Raised when the file cannot be opened; it counts as one error and nothing is
			// inserted.
			lv_Error_Count ++;
			String errString5 = String.format(getString(R.string.error5), inputFileName);
			outputLogEntry("InputData" , errString5);	
		} catch ( Exception e ){
			// Any other failure stops the rest of the import; rows already inserted stay.
			lv_Error_Count ++;
			String errString3 = String.format(getString(R.string.error3), lv_Line_Count , e.getMessage());
			outputLogEntry("InputData" , errString3);
		}

		// Cleared so that renames from this import do not affect the next one.
		screenVector.clear();
		
		// The line total is the second pass's count, and the error total covers both passes.
		String messageString6 = String.format(getString(R.string.message6), lv_Line_Count, lv_Error_Count);
		outputLogEntry("InputData" , messageString6);
	}

	private void callOutputScreenDialog() {

		// The output name parameter is offered as the default name in the dialog.
		String outputFileName = getParamString(DataContentProvider.P_OUT_FILE);
		
		Bundle arguments = new Bundle();
		arguments.putString("FILETYPE", "csv");
		arguments.putString("FILENAME", outputFileName);
		arguments.putInt("SCREEN_WIDTH", mWidth);
		
		outputDialog = DialogOutputScreen.newInstance();
		outputDialog.setArguments(arguments);
		
		FragmentManager fm = getFragmentManager();
		outputDialog.show(fm, "outputDialog");
	
	} 

	private void callZipOutputScreenDialog() {

		String outputFileName = getParamString(DataContentProvider.P_OUT_FILE);
		
		Bundle arguments = new Bundle();
		arguments.putString("FILETYPE", "zip");
		arguments.putString("FILENAME", outputFileName);
		arguments.putInt("SCREEN_WIDTH", mWidth);
		
		outputDialog = DialogOutputScreen.newInstance();
		outputDialog.setArguments(arguments);
		
		FragmentManager fm = getFragmentManager();
		outputDialog.show(fm, "outputZipDialog");
	
	} 
	
	@Override
	public void outputZipData(String [] screenId, String fileName) {

		// AsyncTask takes one argument type, so the name goes in slot 0 and the ids follow; for
		// ids {A, B} and name out the task receives {out, A, B}.
		String [] lParams = new String[screenId.length + 1];
		
		lParams[0] = fileName;

		int lSize = screenId.length;
		for ( int i = 0; i < lSize; i++) {
			lParams[i + 1] = screenId[i];
		}
		createZipFile mTask1 = new createZipFile();
        mTask1.execute(lParams);
  	
	}

	@Override
	public void outputCsvData(String [] screenId, String fileName) {

		String [] lParams = new String[screenId.length + 1];
		
		lParams[0] = fileName;

		int lSize = screenId.length;
		for ( int i = 0; i < lSize; i++) {
			lParams[i + 1] = screenId[i];
		}
		createCsvFile mTask1 = new createCsvFile();
        mTask1.execute(lParams);
  	
	}

    // outputData writes a .csv data file.
	public void outputData (String screenId, String screenName, String fileName, String fullOutputName, String setupScale, String displayFlag, boolean appendFile) {

		// Writes one screen line followed by one point line per point of that screen, in the field
		// order inputData reads. When appendFile is false any existing file is deleted and a new
		// one started; when it is true lines are added to the end, which lets several screens
		// share one file.
		ContentResolver cr;
		Cursor cursor;
		String myWhere;

		String lv_separator = getParamString(DataContentProvider.P_SEPARATOR);

		int lv_Line_Count = 0;
		int lv_Error_Count = 0;

		try {
			String messageString16 = String.format(getString(R.string.message16), fullOutputName);
			outputLogEntry("OutputData" , messageString16);
			
			FileWriter fileWriter = null;

			if (appendFile) {
				// The second argument opens the writer in append mode.
				fileWriter = new FileWriter(fullOutputName, true);
			} else {
				File file = new File(fullOutputName);
				if (file.exists()) file.delete();
				fileWriter = new FileWriter(fullOutputName);
			}
			
			BufferedWriter writer = new BufferedWriter(fileWriter);
			
			// Lines end in CRLF; BufferedReader.readLine accepts that ending when the file is read
			// back.
			writer.write(DataContentProvider.P_SCREEN_TYPE + 
					lv_separator +
					screenId +				
					lv_separator +
					screenName +
					lv_separator +
					fileName +
					lv_separator +
					setupScale +
					lv_separator +
					displayFlag + 
					"\r\n");

			try {

				 cr = getContentResolver();

				// The id is bound as a selection argument, so quote characters in it do not alter
				// the query.
				myWhere = "screenId = ?";
				cursor = cr.query(DataContentProvider.CONTENT_URI, PROJECTION, myWhere, new String[] {screenId}, null); 

				while (cursor.moveToNext()) {

					lv_Line_Count ++;

					String lv_deskScreenId = cursor.getString(0);
					String lv_deskType = cursor.getString(1);
					String lv_firstName = cursor.getString(2);
					String lv_surname = cursor.getString(3);
					String lv_title = cursor.getString(4);
					String lv_telNo = cursor.getString(5);
					String lv_mobileNo = cursor.getString(6);
					String lv_email = cursor.getString(7);
					String lv_deskCode = cursor.getString(8);
					String lv_notes = cursor.getString(9);
					String lv_xPoint = cursor.getString(10);
					String lv_yPoint = cursor.getString(11);
					String lv_displayName = cursor.getString(12);
					
					String lv_str_display;
					
					// Reverses the import rule: a stored 1 becomes Y and anything else N, which
					// inputData reads back as 1 and 0.
					if (lv_displayName.equals("1")) {
						lv_str_display = "Y";
					} else {
						lv_str_display = "N";
					}

					writer.write(DataContentProvider.P_POINT_TYPE + 
							lv_separator + 
							lv_deskScreenId	+
							lv_separator + 
							lv_deskType + 
							lv_separator +
							lv_firstName +
							lv_separator +
							lv_surname +
							lv_separator +
							lv_title +
							lv_separator +
							lv_telNo +
							lv_separator +
							lv_mobileNo +
							lv_separator +
							lv_email +
							lv_separator +
							lv_deskCode +
							lv_separator +
							lv_notes +
							lv_separator +
							lv_xPoint +
							lv_separator +
							lv_yPoint +
							lv_separator +
							lv_str_display +
							"\r\n"); 

				}
				cursor.close();
			} catch (Exception e) {
				lv_Error_Count ++;
				String errString2 = String.format(getString(R.string.error2), lv_Line_Count, e.getMessage());
				outputLogEntry("OutputData" , errString2);				
			}

			writer.close();

			String messageString5 = String.format(getString(R.string.message5), lv_Line_Count, lv_Error_Count);
			outputLogEntry("OutputData" , messageString5);


		} catch (FileNotFoundException e) {
			lv_Error_Count ++;
			String errString6 = String.format(getString(R.string.error6), fullOutputName);
			outputLogEntry("OutputData" , errString6);		
		} catch (Exception e) {
			lv_Error_Count ++;
			String errString2 = String.format(getString(R.string.error2), lv_Line_Count, e.getMessage());
			outputLogEntry("OutputData" , errString2);				
		}

	}

	@Override
	public void deleteFile() {

		String mPath;

		String mDirectory = getParamString(DataContentProvider.P_DIRECTORY);
		String outputFileName = getParamString(DataContentProvider.P_OUT_FILE);

		try {

			mPath = mDirectory + "/" + outputFileName;	
			File outputFile = new File(mPath);
			if (outputFile.exists()) outputFile.delete();
			outputFile.createNewFile();

		} catch (Exception e) {
			String errString2 = String.format(getString(R.string.error13), e.getMessage());
			outputLogEntry("deleteFile" , errString2);
		}
	}

	/**
	 * Writes every parameter row ordered by id, each field followed by the separator, so id 5 with
	 * value abc and description x and a comma separator gives 5,abc,x, and the trailing separator
	 * lets inputParamEntries find the end of the value.
	 */
	private void outputParamEntries () {
		
		String mPath;

		ContentResolver cr = getContentResolver();

		String mDirectory = getParamString(DataContentProvider.P_DIRECTORY);
		String outputFileName = getParamString(DataContentProvider.P_OUT_PARAM_FILE);

		String lv_separator = getParamString(DataContentProvider.P_SEPARATOR);

		int lv_Line_Count = 0;
		int lv_Error_Count = 0;

		try {

			mPath = mDirectory + "/" + outputFileName;		

			File outputFile = new File(mPath);

			String messageString16 = String.format(getString(R.string.message16), outputFile);
			outputLogEntry("OutputParamEntries" , messageString16);

			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));

			Cursor cursor = cr.query(DataContentProvider.PARAM_CONTENT_URI, PARAM_PROJECTION, null, null, " parameterId ASC "); 

			// The loop and the closes below are skipped if the query or a write throws; the catch
			// blocks only log.
			while (cursor.moveToNext()) {
				lv_Line_Count ++;
				int lv_parameter_id = cursor.getInt(0);
				String lv_parameter_value = cursor.getString(1);
				String lv_parameter_desc = cursor.getString(2);

				writer.write(lv_parameter_id + 
						lv_separator +
						lv_parameter_value +
						lv_separator +
						lv_parameter_desc +	
						lv_separator + "\r\n"); 
			}

			cursor.close();
			writer.close();

		} catch (FileNotFoundException e) {
			lv_Error_Count ++;
			String errString10 = String.format(getString(R.string.error10), outputFileName);
			outputLogEntry("OutputParamEntries" , errString10);		
		} catch (Exception e) {
			lv_Error_Count ++;
			String errString11 = String.format(getString(R.string.error11), lv_Line_Count, e.getMessage());
			outputLogEntry("OutputParamEntries" , errString11);				
		}

		// The summary and toast run whether or not the export succeeded.
		String messageString = String.format(getString(R.string.message17), lv_Line_Count, lv_Error_Count);
		outputLogEntry("OutputParamEntries" , messageString);


		String messageString18 = getString(R.string.message18);
		Toast.makeText(getApplicationContext(), messageString18, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Reads the parameter file written by outputParamEntries: the text before the first separator
	 * is the id and the text up to the second is the new value; the description is ignored. Each
	 * line updates an existing row, so ids with no row change nothing. A line lacking a separator
	 * throws, which ends the import while earlier updates remain.
	 */
	private void inputParamEntries () {
		String inputFileName;

		ContentResolver cr = getContentResolver();

		String mDirectory = getParamString(DataContentProvider.P_DIRECTORY);
		inputFileName = getParamString(DataContentProvider.P_INP_PARAM_FILE);

		String lv_separator = getParamString(DataContentProvider.P_SEPARATOR);

		ContentValues lv_Content = new ContentValues();

		int lv_Line_Count = 0;

		try {

			String mPath = mDirectory + "/" + inputFileName;		

			File inputFile = new File(mPath);

			String messageString15 = String.format(getString(R.string.message15), inputFile);
			outputLogEntry("OutputParamEntries" , messageString15);			

			BufferedReader input =  new BufferedReader(new FileReader(inputFile));
			String line;

			while (( line = input.readLine()) != null){
				lv_Line_Count ++;
				int point1 = 0;
				int point2 = line.indexOf(lv_separator);
				String lv_paramId = line.substring(point1,point2);
				// The separator row holds the separator itself, which this split cannot read back,
				// so that row keeps its value.
				if (lv_paramId.equals(Integer.toString(DataContentProvider.P_SEPARATOR))) {
					continue;
				}

				point1 = point2 + 1;
				point2 = line.indexOf(lv_separator, point1);
				String lv_paramValue = line.substring(point1, point2);

				lv_Content.clear();
				lv_Content.put("parameterValue", lv_paramValue);
				String myWhere = "parameterId = " + lv_paramId;
				cr.update(DataContentProvider.PARAM_CONTENT_URI, lv_Content, myWhere, null);
			}
			input.close();

		} catch (FileNotFoundException e ){
			String errString5 = String.format(getString(R.string.error5), inputFileName);
			outputLogEntry("InputData" , errString5);	
		} catch ( Exception e ){
			String errString3 = String.format(getString(R.string.error3), lv_Line_Count , e.getMessage());
			outputLogEntry("InputData" , errString3);
		}

	}

	private void resetParamEntries () {

		ContentResolver cr = getContentResolver();
		// Sends an insert with no values to the parameter URI; nothing is logged or shown to the
		// user.
		cr.insert(DataContentProvider.PARAM_CONTENT_URI, null);

	}

	private void clearLogData () {
		// delete all contents of the Logger table

		ContentResolver cr = getContentResolver();
		
		// A null selection deletes every log row, and the count returned is written as a new
		// entry, so after this the log holds just that entry.
		int lv_Log_Count = cr.delete(DataContentProvider.LOG_CONTENT_URI, null, null);

		String messageString = String.format(getString(R.string.message3), lv_Log_Count );
		outputLogEntry("DeleteData" , messageString);	

		String messageString13 = getString(R.string.message13);	
		Toast toast = Toast.makeText(getApplicationContext(), messageString13, Toast.LENGTH_SHORT);
		toast.show();
		
	}

	private void callAddScreenDialog() {

		addDialog = DialogAddScreen.newInstance();
		
		Bundle arguments = new Bundle();
		arguments.putInt("SCREEN_WIDTH", mWidth);
		addDialog.setArguments(arguments);
			
		FragmentManager fm = getFragmentManager();
		addDialog.show(fm, "addDialog");	

	} 
		
	private void callEditScreenDialog() {

		editDialog = DialogEditScreen.newInstance();
		Bundle arguments = new Bundle();
		arguments.putInt("SCREEN_WIDTH", mWidth);
		editDialog.setArguments(arguments);

		FragmentManager fm = getFragmentManager();
		editDialog.show(fm, "editDialog");	

	} 

	private void callClearScreenDialog() {

		deleteDialog = DialogDeleteScreen.newInstance();
		Bundle arguments = new Bundle();
		arguments.putInt("SCREEN_WIDTH", mWidth);
		deleteDialog.setArguments(arguments);
		
		FragmentManager fm = getFragmentManager();
		deleteDialog.show(fm, "deleteDialog");	

	} 

	@Override
	public void deleteData(String [] lv_ScreenId) {

		deleteScreens mTask1 = new deleteScreens();
        mTask1.execute(lv_ScreenId);

	}

	/**
	 * Appends one row to the log table with the process name, the message and the current local
	 * time. It uses only the ContentResolver, so the background tasks call it from their worker
	 * thread.
	 */
	private void outputLogEntry(String process, String message) {
		
		ContentValues lv_Content;
		ContentResolver cr = getContentResolver();

		Calendar cal = Calendar.getInstance();
		// Minute precision means entries made within the same minute share a timestamp.
		SimpleDateFormat sdf_long = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String mCurrentDate = new String(sdf_long.format(cal.getTime()));	

		lv_Content = new ContentValues();
		lv_Content.put("process", process);
		lv_Content.put("message", message);
		lv_Content.put("dateCreated", mCurrentDate);

		cr.insert(DataContentProvider.LOG_CONTENT_URI, lv_Content);
		
		lv_Content.clear();

	}
	
	@Override
	public void updateScreen(ContentValues contentValues) {

		// contentValues must carry _id; if it is missing, unboxing the null Integer throws. The
		// same values, _id included, are passed on as the update.
		int lv_id = contentValues.getAsInteger("_id");

		String mWhere = "_id = " + lv_id;
		ContentResolver cr = getContentResolver();
		cr.update(DataContentProvider.SCREEN_CONTENT_URI, contentValues, mWhere, null);

	}
	
	/**
	 * Deletes each given screen and its points in the background and reports through a toast. For
	 * each id, point rows are removed first and then the screen row, and both counts are added to
	 * the totals. The result is the failure message when no screen row was deleted, which includes
	 * an empty id list.
	 */
	private class deleteScreens extends AsyncTask <String, Void, String> {
        private ProgressDialog progress;

		@Override
		protected String doInBackground(String... lParameter) {

			String returnString = getString(R.string.message38);

			String myWhere;
			String lv_ScreenId;

			int lv_totScreens = 0;
			int lv_totDesks = 0;

			if (lParameter.length > 0) {
				for (int i = 0; i < lParameter.length; i++) {
					lv_ScreenId = lParameter[i];
					myWhere = "screenId = '" + lv_ScreenId + "'";

					ContentResolver cr = getContentResolver();
					int lv_DelCount = cr.delete(DataContentProvider.CONTENT_URI, myWhere, null);
					lv_totDesks = lv_totDesks + lv_DelCount;

					int lv_ScreenCount = cr.delete(DataContentProvider.SCREEN_CONTENT_URI , myWhere , null);
					lv_totScreens = lv_totScreens + lv_ScreenCount;
				}
			}

			// Only screen deletions decide the result; points deleted without a screen still
			// report the failure message.
			if ( lv_totScreens == 0) returnString = getString(R.string.message39);

			String messageString1 = String.format(getString(R.string.message2), lv_totDesks);
			outputLogEntry("DeleteScreens" ,  messageString1);

			String messageString3 = String.format(getString(R.string.message4), lv_totScreens);
			outputLogEntry("DeleteData" , messageString3);

			return returnString;

		}

        @SuppressWarnings("deprecation")
		@Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground; the spinner cannot be cancelled and
            // stays until onPostExecute.
            progress = new ProgressDialog(context);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
            progress.setTitle(getString(R.string.message40));
            progress.setMessage(getString(R.string.message26));
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected void onPostExecute (String param) {

            // Runs on the UI thread with the value returned by doInBackground, which becomes the
            // toast text.
            if (progress.isShowing()) {
                progress.dismiss();
            }

            Toast toast = Toast.makeText(getApplicationContext(), param, Toast.LENGTH_SHORT);
            toast.show();

		}
   }


	/**
	 * Pairs a stored screen id with the id an imported screen that clashed with it was stored
	 * under; that id stays null until a clash is found.
	 */
	class Screens {

		private String screenId;
		private String newScreenId;

		private Screens(String mScreenId) {
			this.screenId = mScreenId;
			this.newScreenId = null;
		}

		protected String getScreenId() {
			return this.screenId;
		}

		protected String getNewScreenId() {
			return this.newScreenId;
		}

		protected void setNewScreenId(String mNewScreenId) {
			this.newScreenId = mNewScreenId;
		}

	}
	
	/**
	 * Pairs a zip entry name with the name the entry was written under, which may be the same.
	 */
	class Files {

		private String fileName;
		private String newFileName;

		private Files(String mFileName, String mNewFileName) {
			this.fileName = mFileName;
			this.newFileName = mNewFileName;
		}

		protected String getFileName() {
			return this.fileName;
		}

		protected String getNewFileName() {
			return this.newFileName;
		}

	}

	/**
	 * Returns a screen id that matches no entry in screenVector by appending .1, .2 and so on,
	 * rescanning until no entry matches. With entries A and A.1 and input A, the first scan moves
	 * the candidate to A.1 and then to A.2, the next scan finds no match, and every entry with id
	 * A is set to A.2. In that case entry A.1 is also set to A.2 during the scan. Ids inserted
	 * during this call are not added to the vector.
	 */
	private String checkScreenId(String screenId) {
		
		String mScreenId = screenId;
		boolean mCont;
		int mCount = 1;
		
		do {
			mCont = false;
			for (int i = 0; i < screenVector.size(); i++) {
				Screens mScreen = screenVector.get(i);
				if (mScreen.getScreenId().equals(mScreenId)) {
					mCont = true;
					mScreenId = screenId + "." + Integer.toString(mCount);
					mScreen.setNewScreenId(mScreenId);
					mCount ++;
				}
			}
			
		} while (mCont);
		
		// mCount above 1 means at least one rename took place, so later point lines for the
		// original id are mapped to the final id.
		if (mCount > 1) {
			for (int i = 0; i < screenVector.size(); i++) {
				Screens mScreen = screenVector.get(i);
				if (mScreen.getScreenId().equals(screenId)) {
					mScreen.setNewScreenId(mScreenId);
				}
			}
		}
				
		return mScreenId;
	}

	/**
	 * Fills screenVector with every screen id currently stored, each with no new id yet; the
	 * vector must already exist.
	 */
	private void populateScreens () {
		
		String lv_screenId;
		screenVector.clear();
		
		ContentResolver cr = getContentResolver();
		Cursor screenCursor = cr.query(DataContentProvider.SCREEN_CONTENT_URI, SCREEN_PROJECTION, null, null, null); 
		
		while (screenCursor.moveToNext()) {
			lv_screenId = screenCursor.getString(0);

			Screens mScreen = new Screens(lv_screenId);
			screenVector.add(mScreen);
		}
		

		screenCursor.close();

		
	}

	/**
	 * Returns the recorded new id for a matching entry, the id itself if the entry has no rename,
	 * or the input if no entry matches. If several entries match, the last one found wins.
	 */
	private String getScreenId(String screenId) {
		
		Screens mScreenItem;
		
		String mScreenId = screenId;
		String mNewScreenId = screenId;
		
		for ( int i = 0; i < screenVector.size(); i++) {
			mScreenItem = screenVector.get(i);
			if (mScreenItem.getScreenId().equals(mScreenId)) {
				if (mScreenItem.getNewScreenId() == null) {
					mNewScreenId = mScreenItem.getScreenId();
				} else {
					mNewScreenId = mScreenItem.getNewScreenId();
				}
			}
		}
		return mNewScreenId;
	
	}

	/**
	 * Finds a free name in the directory by inserting _1, _2 and so on before the last dot, so
	 * with plan.png and plan_1.png present it returns plan_2.png. The name must contain a dot,
	 * which extractFromZipFile checks first. Every call records the pair in fileVector, renamed or
	 * not, so the CSV loop later sees every extracted file.
	 */
	private String checkFileExists(String directory, String fileName) {
		
		String mFileName = fileName;
		File mFile;
		boolean mCont = false;
		int mDot = mFileName.lastIndexOf('.');
		int mCount = 1;
		
		do {
			mCont = false;
			mFile = new File(directory + "/" + mFileName);
			if (mFile.exists()) {
				mFileName = fileName.substring(0, mDot) + "_" + Integer.toString(mCount) + fileName.substring(mDot);
				mCount ++;
				mCont = true;
			}
		} while (mCont); 
		
		// add to vector
		Files mFile1 = new Files(fileName, mFileName); 
		fileVector.add(mFile1);
		
		return mFileName;
	}
	
	/**
	 * Canonical paths resolve .. segments and links, so an entry such as ../other.csv under
	 * /data/x resolves outside it and gives false. Appending the separator to the base keeps a
	 * sibling such as /data/xy from passing as inside /data/x.
	 */
	private boolean isInsideDirectory(String directory, String name) throws IOException {
		String base = new File(directory + "/").getCanonicalPath();
		String target = new File(directory + "/" + name).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Returns the new name from the first fileVector entry whose original name matches, or the
	 * name unchanged if none does.
	 */
	private String checkFile(String fileName) {
		
		Files mFileItem;
		
		String mFileName = fileName;
		
		for ( int i = 0; i < fileVector.size(); i++) {
			mFileItem = fileVector.get(i);
			if (mFileItem.getFileName().equals(mFileName)) {
				mFileName = mFileItem.getNewFileName();
				break;
			}
		}

		return mFileName;

	}

	/**
	 * Exports the chosen screens into one CSV file named by parameter 0 plus .csv in the
	 * configured directory. The first screen starts a new file and each later one is appended, so
	 * the file holds each screen line followed by its points. Null ids are skipped. The returned
	 * text is fixed; failures show up only in the log.
	 */
	private class createCsvFile extends AsyncTask<String, Void, String> {
        private ProgressDialog progress;

		@Override
		protected String doInBackground(String... lParameter) {
			
			Cursor screenCursor;
			boolean mAppend;
			
			String lv_screenId;
			String lv_screenName;
			String lv_fileName;
			String lv_setupScale;
			String lv_display;
			String lv_str_display;
			String lv_fullFileName;

			String myScreenWhere;
			String mScreenId;

			String mDirectory = getParamString(DataContentProvider.P_DIRECTORY);
			
			String mCsvFile = lParameter[0];

			int lSize = lParameter.length;
			
			String returnString = getString(R.string.message36);

			ContentResolver cr = getContentResolver();

			mAppend = false;

			for ( int i = 1; i < lSize; i++) {

				mScreenId = lParameter[i];
				
				if ( mScreenId != null) {

					// Output each screen to the CSV file
					myScreenWhere = "screenId = ?";
					// With the id bound in the selection, this sort order matters only when
					// several screen rows share the id.
					screenCursor = cr.query(DataContentProvider.SCREEN_CONTENT_URI , SCREEN_PROJECTION, myScreenWhere, new String[] {mScreenId} , "length(screenId), screenId ASC ");

					while (screenCursor.moveToNext()) {
						lv_screenId = screenCursor.getString(0);
						lv_screenName = screenCursor.getString(1);
						lv_fileName = screenCursor.getString(2);
						lv_setupScale = screenCursor.getString(3);
						lv_display = screenCursor.getString(4);
						if (lv_display.equals("1")) {
							lv_str_display = "Y";
						} else {
							lv_str_display = "N";
						}
						
						lv_fullFileName = mDirectory + "/" + mCsvFile + ".csv";
							
						outputData(lv_screenId,
	        					lv_screenName,
	        					lv_fileName,
	        					lv_fullFileName,
	        					lv_setupScale,
	        					lv_str_display,
	        					mAppend);
					}
					
					screenCursor.close();
					
					// Set after the first non-null id even if it matched no row, so later screens
					// append.
					mAppend = true;
				}
			}
			return returnString;
		}

        @SuppressWarnings("deprecation")
		@Override
        protected void onPreExecute()
        {
            progress = new ProgressDialog(context);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
            progress.setTitle(getString(R.string.message35));
            progress.setMessage(getString(R.string.message26));
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected void onPostExecute (String param) {

            if (progress.isShowing()) {
                progress.dismiss();
            }

            Toast toast = Toast.makeText(getApplicationContext(), param, Toast.LENGTH_SHORT);
            toast.show();

		}
   }

	/**
	 * Writes each chosen screen to its own numbered CSV, named from the output file parameter plus
	 * 1, 2 and so on, then packs each CSV and the screen's image file into one zip in the
	 * configured directory. For ids A and B with the parameter set to screens, the zip holds
	 * screens1.csv, A's image, screens2.csv and B's image. Each CSV is started fresh because
	 * mAppend stays false.
	 */
	private class createZipFile extends AsyncTask<String, Void, String> {
        private ProgressDialog progress;

		@Override
		protected String doInBackground(String... lParameter) {
			
			String fullZipFileName;
			String fullImageFileName;
			
			FileOutputStream destFile;
			ZipOutputStream zos;

			File srcFile;
			ZipEntry mZipEntry;			
			FileInputStream fis;
			
			Cursor screenCursor;
			boolean mAppend;
			
			String lv_screenId;
			String lv_screenName;
			String lv_fileName;
			String lv_setupScale;
			String lv_display;
			String lv_str_display;

			String myScreenWhere;
			String mScreenId;
			String lv_fullFileName;
			int mLength;
			int mFileNo;
			int mArrayNo;
			int mArraySize;

			String mZipFile = lParameter[0];

			int lSize = lParameter.length;
			
			// Two slots per id: one for the CSV path and one for the image path.
			mArraySize = (lSize - 1) * 2;
			
			String [] fileNames = new String[mArraySize];
			
			String returnString;

			String mDirectory = getParamString(DataContentProvider.P_DIRECTORY);
			String mOutFileName = getParamString(DataContentProvider.P_OUT_FILE);
			
			ContentResolver cr = getContentResolver();
			
			mFileNo = 1;
			mArrayNo = 0;
			mAppend = false;

			for ( int i = 1; i < lSize; i++) {

	        	mScreenId = lParameter[i];
				
				if ( mScreenId != null) {

					// Output each screen to its own CSV file
					myScreenWhere = "screenId = ?";
					screenCursor = cr.query(DataContentProvider.SCREEN_CONTENT_URI , SCREEN_PROJECTION, myScreenWhere, new String[] {mScreenId} , "length(screenId), screenId ASC ");

					while (screenCursor.moveToNext()) {
						lv_screenId = screenCursor.getString(0);
						lv_screenName = screenCursor.getString(1);
						lv_fileName = screenCursor.getString(2);
						lv_setupScale = screenCursor.getString(3);
						lv_display = screenCursor.getString(4);
						if (lv_display.equals("1")) {
							lv_str_display = "Y";
						} else {
							lv_str_display = "N";
						}
						
						lv_fullFileName = mDirectory + "/" + mOutFileName + Integer.toString(mFileNo) + ".csv";
							
						// The image is looked up in the configured directory under the file name
						// stored on the screen row.
						fullImageFileName = mDirectory + "/" + lv_fileName;
						
						fileNames[mArrayNo] = lv_fullFileName;
						fileNames[mArrayNo + 1] = fullImageFileName;
						mArrayNo = mArrayNo + 2;

						outputData(lv_screenId,
	        					lv_screenName,
	        					lv_fileName,
	        					lv_fullFileName,
	        					lv_setupScale,
	        					lv_str_display,
	        					mAppend);
						
						// Counts written files across all screens, so numbering continues from one
						// screen to the next.
						mFileNo ++;
					}
					
					screenCursor.close();
				}
			}
					
			try {

				fullZipFileName = mDirectory + "/" + mZipFile + ".zip";
				destFile = new FileOutputStream(fullZipFileName);
				zos = new ZipOutputStream(new BufferedOutputStream(destFile));
				byte[] data = new byte[BUFFER_SIZE];

				for (int i = 0; i < fileNames.length; i++) {
					// A screen whose row was not found leaves its two slots empty.
					if (fileNames[i] == null) {
						continue;
					}
					srcFile = new File(fileNames[i]);
					fis = new FileInputStream(srcFile);
					// Entries use the bare file name, so extraction later writes them straight
					// into the configured directory.
					mZipEntry = new ZipEntry(srcFile.getName());
					zos.putNextEntry(mZipEntry);

					// Copies in BUFFER_SIZE chunks until the stream is used up.
					while((mLength = fis.read(data, 0, BUFFER_SIZE)) > 0) {
		                zos.write(data, 0, mLength);
		            }

					fis.close();
					zos.closeEntry();
				}

				zos.close();

				returnString = getString(R.string.message30);

			} catch (IOException e) {
				String errString14 = String.format(getString(R.string.error14), e.getMessage());
				outputLogEntry("createZipFile" , errString14);	
				
				returnString = getString(R.string.message31);
			}
			
			return returnString;
		}

        @SuppressWarnings("deprecation")
		@Override
        protected void onPreExecute()
        {
            progress = new ProgressDialog(context);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
            progress.setTitle(getString(R.string.message32));
            progress.setMessage(getString(R.string.message26));
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected void onPostExecute (String param) {

            if (progress.isShowing()) {
                progress.dismiss();
            }

            Toast toast = Toast.makeText(getApplicationContext(), param, Toast.LENGTH_SHORT);
            toast.show();

		}
   }

	/**
	 * Extracts the archive into the configured directory and then imports each CSV it held.
	 * Entries that would land outside the directory, and file entries without an extension, are
	 * logged and skipped; directory entries are created, and files that already exist get a new
	 * name from checkFileExists. All entries are written before any import, so image renames are
	 * known whatever order the archive lists them in. The CSV import then passes zipFile true, so
	 * screen rows pick up the renamed image names.
	 */
	private class extractFromZipFile extends AsyncTask<String, Void, String> {
        private ProgressDialog progress;

		@Override
		protected String doInBackground(String...parameter) {
			
			FileInputStream mInputStream;
			ZipInputStream mZipInputStream;
			ZipEntry mZipEntry;
			FileOutputStream mOutputStream;
			File mFile;
			String mFileName;
			String mNewFileName;
			int mDot;
			String mFullFileName;
			
			String fileName = parameter[0];
			
			String mDirectory = getParamString(DataContentProvider.P_DIRECTORY);
			
			mFullFileName = mDirectory + "/" + fileName;
			
			boolean mContinue = true;
			
			// Created here and only here; checkFileExists adds to it and inputData reads it
			// through checkFile.
			fileVector = new Vector<Files>(8,4);
			
			String returnString;
			
			try {
				
				mInputStream = new FileInputStream(mFullFileName);
				mZipInputStream = new ZipInputStream(mInputStream);

	            while ((mZipEntry = mZipInputStream.getNextEntry()) != null) {
	                mFile = new File(mDirectory + "/" + mZipEntry.getName());
	                
	                // Checked before anything is created or written, including directory entries.
	                if (!isInsideDirectory(mDirectory, mZipEntry.getName())) {
	                	String errString17 = String.format(getString(R.string.error17), fileName);
	                	outputLogEntry("extractFromZipFile" , errString17);
	                	continue;
	                }
	                
	                if (mZipEntry.isDirectory()) {
	                    mFile.mkdirs();
	                } else {
	                	// if the file already exists then rename it
	                	mDot = mZipEntry.getName().lastIndexOf('.');
	                	if (mDot == -1) {
	                		String errString17 = String.format(getString(R.string.error17), fileName);
	        				outputLogEntry("extractFromZipFile" , errString17);	
	                		continue;
	                	}
	                	mFileName = checkFileExists(mDirectory, mZipEntry.getName());
	                	
                    	mOutputStream =  new FileOutputStream(mDirectory + "/" + mFileName);
                    	
                    	// ZipInputStream.read returns -1 at the end of the current entry, not the
                    	// end of the archive, so this copies exactly one file.
                    	for(int c = mZipInputStream.read(); c != -1; c = mZipInputStream.read()) {
                    		mOutputStream.write(c);
                    	}

                    	mZipInputStream.closeEntry();
                    	mOutputStream.close();                    

	                }
	
	            }
	            
	            mZipInputStream.close();
	            mInputStream.close();

	            returnString = getString(R.string.message28);
	            
	        } catch (FileNotFoundException e) {
				
				String errString16 = String.format(getString(R.string.error16), fileName);
				outputLogEntry("extractFromZipFile" , errString16);	
				// After a failure no CSV is imported, but files extracted before it stay in the
				// directory.
				mContinue = false;
				returnString = getString(R.string.message29);
	            
        	} catch (Exception e) {
			
				String errString15 = String.format(getString(R.string.error15), e.getMessage());
				outputLogEntry("extractFromZipFile" , errString15);	
				mContinue = false;
				returnString = getString(R.string.message29);
			}
			
			if (mContinue) {
				
	            // loop through fileVector and import all .csv files
		        String mTail;

		        for ( int i = 0; i < fileVector.size(); i++ ) {
		        	
		        	mNewFileName = fileVector.get(i).getNewFileName();
		           	// Extracted names always contain a dot, so this gives the extension, compared
		           	// in lower case so that CSV also matches.
		           	mTail = mNewFileName.substring(mNewFileName.lastIndexOf('.') + 1).toLowerCase();
		         
		        	if (mTail.equals("csv")) {
			        	inputData (mDirectory + "/" + mNewFileName, true);
		        	}
		        }
			
			}

			// Cleared so that names from this archive are not matched by a later import.
			fileVector.clear();	
			
			return returnString;
		}

        @SuppressWarnings("deprecation")
		@Override
        protected void onPreExecute()
        {
            progress = new ProgressDialog(context);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
            progress.setTitle(getString(R.string.message27));
            progress.setMessage(getString(R.string.message26));
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected void onPostExecute (String param) {

            if (progress.isShowing()) {
                progress.dismiss();
            }

            Toast toast = Toast.makeText(getApplicationContext(), param, Toast.LENGTH_SHORT);
            toast.show();

		}
   }

	/**
	 * Adds the configured directory to the chosen file name and imports it with zip renaming off.
	 * The returned message is fixed, because inputData reports problems only through the log
	 * table.
	 */
	private class extractFromCsvFile extends AsyncTask<String, Void, String> {
        private ProgressDialog progress;

		@Override
		protected String doInBackground(String...parameter) {
			
			String fileName = parameter[0];

			String mDirectory = getParamString(DataContentProvider.P_DIRECTORY);
			String mFullFileName = mDirectory + "/" + fileName;

			String returnString = getString(R.string.message34);
			
            inputData (mFullFileName, false);
            
            return returnString;

		}

        @SuppressWarnings("deprecation")
		@Override
        protected void onPreExecute()
        {
            progress = new ProgressDialog(context);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
            progress.setTitle(getString(R.string.message33));
            progress.setMessage(getString(R.string.message26));
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected void onPostExecute (String param) {

            if (progress.isShowing()) {
                progress.dismiss();
            }

            Toast toast = Toast.makeText(getApplicationContext(), param, Toast.LENGTH_SHORT);
            toast.show();

		}
   }

}
