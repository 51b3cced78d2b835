/*
 * Shows a plan image for one screen in a DataFrag1 fragment and applies the results of the add,
 * edit, delete and display dialogs to the content provider and to the in-memory lists held by
 * MyImageMap. onCreate seeds screenVector with the screen already loaded in MyImageMap, measures
 * the display and attaches the first fragment. Tapping a link point runs callSiteMaps, which reads
 * the target screen row, pushes a Screens entry and hands it to callSiteMap. callSiteMap loads
 * that screen into MyImageMap and swaps in a fresh fragment; onBackPressed pops entries and
 * replays the one below. The dialog callbacks write to the provider only when ButtonNo is -1, and
 * most of them then clear mDialogDisplay.
 */
package org.veltelix.imagemap;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class SiteMaps extends Activity implements FragmentCallBack {

	private static final String TAG = "SiteMaps";

	/**
	 * Index 0 (parameterValue) is what callSiteMaps and getScreenData read as the image directory.
	 */
	private static final String[] PARAM_PROJECTION = { 
		"parameterValue",
		"parameterDesc" };
	
	/**
	 * Read by position: 1 is screenId, 3 is fileName, 4 and 5 are the saved x and y, 6 is scale
	 * and 7 is setupScale. Reordering this array changes what callSiteMaps and getScreenData read.
	 */
	private static final String[] SCREEN_PROJECTION = {
		"_id",
		"screenId",
		"screenName",
		"fileName",
		"xPoint",
		"yPoint",
		"scale",
		"setupScale" };

	private static final String[] DESK_PROJECTION = { 
		"_id",
		"screenType",
		"firstName",
		"surname",
		"title",
		"telNo",
		"mobileNo",
		"eMail",
		"deskCode",
		"notes",
		"xPoint",
		"yPoint",
		"displayName" };
	
	private FragmentManager mFragmentManager;
	
	/**
	 * Set in onCreate. setScale, updateXYPoint, updateScreenData and getScreenData skip their work
	 * while it is null; several callbacks fetch their own local resolver instead.
	 */
	ContentResolver cr;
	/**
	 * Pixel size of the default display, taken once in onCreate. The width is passed to every
	 * dialog as SCREEN_WIDTH and returned by getXPoint, and the height by getYPoint.
	 */
	private int mDisplayX;
	private int mDisplayY;
	/**
	 * Saved x and y of the current screen row, filled by getScreenData.
	 */
	private float mSetPointX = 0;
	private float mSetPointY = 0;
	
	private DataFrag1 deskFrag1;
	private Menu mMenu;
	
	private DialogAddLDetail addDrillDialog;
	private DialogAddEDetail addEmployeeDialog;
	private DialogAddPDetail addItemDialog;
	private DialogDeleteDetail deleteDetailDialog;
	private DialogDisplayEDetail deskDialog;
	private DialogDisplayPDetail printerDialog;
	private DialogEditEDetail editEmployeeDialog;
	private DialogEditPDetail editItemDialog;
	private DialogEditLDetail editLinkDialog;
	
	private String mDirectory;
	/**
	 * Set true when a display or delete dialog opens and reset by the callbacks. While it is true,
	 * onBackPressed goes home instead of returning to the previous screen.
	 */
	private boolean mDialogDisplay;
	
	/**
	 * Screens visited through links, oldest first. mVectorRow mirrors its size, so the current
	 * screen sits at index mVectorRow - 1.
	 */
	private Vector<Screens> screenVector;
	private int mVectorRow;
	
	@Override 
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    cr = getContentResolver();
		mDialogDisplay = false;
		mVectorRow = 0;
		
	    // Starts with room for 10 entries and grows by 5 at a time.
	    screenVector = new Vector<Screens>(10,5);
		// Copies the screen that MyImageMap already holds, so the first entry is the screen this
		// activity opened on. Back from this entry leaves for SiteStart.
		Screens mScreen = new Screens(
			MyImageMap.mScreen.getScreenId(),
			MyImageMap.mScreen.getFileName(),
			MyImageMap.mScreen.getXPoint(),
			MyImageMap.mScreen.getYPoint(),
			MyImageMap.mScreen.getScale(),
			MyImageMap.mScreen.getSetupScale()
			);
		screenVector.add(mScreen);

		// Count is now 1, matching the single entry just added.
		mVectorRow++;
		
		// Full screen with the action bar hidden; the options menu is reached through openMainMenu
		// instead.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		
		Display mDisplay = getWindowManager().getDefaultDisplay();
		Point mSize = new Point();
		mDisplay.getSize(mSize);
		mDisplayX = mSize.x;
		mDisplayY = mSize.y;
		// Passes MyImageMap the menu area: the display size less the density-based margin.
		updateScreenMenu();	
	    
	    setContentView(R.layout.deskplan);
		
	    mFragmentManager = getFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		
		// The fragment is kept in deskFrag1 so later callbacks can clear or redraw its canvas.
		deskFrag1 = new DataFrag1();
		mFragmentTransaction.replace(R.id.item_image_container, deskFrag1);
		mFragmentTransaction.addToBackStack(null);
		mFragmentTransaction.commit();
	    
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
	
    /**
     * With entries [A, B] and mVectorRow 2, the count drops to 1, B at index 1 is removed, and A
     * at index 0 is shown again through callSiteMap, which does not push. With only [A], or while
     * a dialog is flagged, it goes to the home activity.
     */
    @Override
    public void onBackPressed() {	 
    	if (!mDialogDisplay && mVectorRow > 1) {
            mVectorRow--;
        	Screens mScreen = screenVector.remove(mVectorRow);  	
            /*
             * now re-set the values to the previous Screen - stored in the new top row
             */
            mScreen = screenVector.get(mVectorRow - 1);
    		callSiteMap(mScreen);
    		return;	
     	}
    	gotoHomeActivity();
    }
	  
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Kept so setMenuItems can later enable or disable items. setMenuItems reads this
		// reference, so it only works once the menu has been created.
		mMenu = menu;
		getMenuInflater().inflate(R.menu.planmenu, menu);
		// Delete and edit act on the selected point, so they start disabled until
		// setMenuItems(true) turns them on.
		mMenu.findItem(R.id.deleteNode).setEnabled(false);
		mMenu.findItem(R.id.editNode).setEnabled(false);
		return true;
	}

	/**
	 * Handles the selected option menu item and always returns true
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.homeScreen) {
			gotoHomeActivity();
		}
		else if (item.getItemId() == R.id.addEmployee) {
			addEmployeeDialog();
		}
		else if (item.getItemId() == R.id.addItem) {
			addItemDialog();
		}
		else if (item.getItemId() == R.id.addLink) {
			addLinkDialog();
		}
		else if (item.getItemId() == R.id.deleteNode) {
			deleteItemDialogStarted();
		}
		else if (item.getItemId() == R.id.editNode) {
			editNode();
		}
		return true;
	}

	/**
	 * Clears the fragment's image before starting SiteStart. This activity is not finished here.
	 */
	private void gotoHomeActivity() {
		if (deskFrag1 != null) {
			deskFrag1.clearImage();
		}
		Intent siteData = new Intent(this,SiteStart.class);
		startActivity(siteData);
	}
	
	
	/**
	 * Stores the zoom on the current screen row, matched by MyImageMap's screen id. A null or
	 * empty id writes nothing.
	 */
	@Override
	public void setScale(float scale) {
		/*
		 * store the current scale in the screen record 
		 */
		if (cr != null) {
			String mScreenId = MyImageMap.mScreen.getScreenId();	
			if (mScreenId != null && mScreenId.length() > 0) {
						String myWhere = "screenId = ?";
						ContentValues lv_content = new ContentValues();
						lv_content.put("scale", scale);
						cr.update(DataContentProvider.SCREEN_CONTENT_URI, lv_content, myWhere, new String[] {mScreenId}); 
				}
			}
	}
	

	/**
	 * Returns the display width as a float, not a point coordinate; getYPoint does the same for
	 * the height.
	 */
	public float getXPoint() {
		float lDisplayX = mDisplayX;
		return lDisplayX;
	}
	
	public float getYPoint() {
		float lDisplayY = mDisplayY;
		return lDisplayY;
	}

	/**
	 * Saves a dragged point's position. Both coordinates are stored as strings on the point row
	 * whose _id is written straight into the where clause.
	 */
	public void updateXYPoint(int itemId, int xPoint, int yPoint) {
		if (cr != null) {
			String myWhere = "_id = " + itemId;
			ContentValues lv_content = new ContentValues();
			lv_content.put("xPoint", String.valueOf(xPoint));
			lv_content.put("yPoint", String.valueOf(yPoint));
			cr.update(DataContentProvider.CONTENT_URI, lv_content, myWhere, null); 
		}
	}
	
	/**
	 * Acts on the point MyImageMap currently has selected. The flag set here is cleared by
	 * deleteRow whichever button closes the dialog.
	 */
	public void deleteItemDialogStarted() {
		mDialogDisplay = true;
		MyImageMap.Points mPointItem = MyImageMap.getItemSelected();
			/*
			 * Now to set up the arguments object to pass to the fragment
			 */
			Bundle arguments = new Bundle();
			arguments.putInt("_id", mPointItem.getId());
			arguments.putString("deskCode", mPointItem.getPointName());
			arguments.putString("screenType", mPointItem.getScreenType());
			arguments.putInt("SCREEN_WIDTH", mDisplayX);
			deleteDetailDialog = DialogDeleteDetail.newInstance();
			deleteDetailDialog.setArguments(arguments);
			FragmentManager fm = getFragmentManager();
			deleteDetailDialog.show(fm, "deleteDialog");
	}

	@Override
	public void deleteRow(int ButtonNo, int deskId) {
		if (ButtonNo == -1)	{
			String mWhere = "_id = " + deskId;
			ContentResolver cr = getContentResolver();
			int mRet =  cr.delete(DataContentProvider.CONTENT_URI, mWhere, null);
			if (mRet > 0) {
				MyImageMap.deleteRow(deskId);
			}
			deskFrag1.restoreCanvas();
		}
		mDialogDisplay = false;
	}
	
	@Override
	public void dialogStarted(int deskId) {
		MyImageMap.Points mDesk = MyImageMap.getItemSelected(deskId);
		
		if (mDesk.getScreenType().equals("E")) {
			displayEmployeeDialog(mDesk);
		} 
		else if (mDesk.getScreenType().equals("P")) {
			displayItemDialog(mDesk);
		} 
	}
	
	/**
	 * Copies every field of the point into the bundle under keys named like the provider columns;
	 * the point name travels as deskCode. displayItemDialog builds the same bundle for the other
	 * dialog class.
	 */
	private void displayEmployeeDialog(MyImageMap.Points lDesk) {
		mDialogDisplay = true;
		/*
		 * Now to set up the arguments object to pass to the fragment
		 */
		Bundle arguments = new Bundle();
		arguments.putInt("_id", lDesk.getId());
		arguments.putString("screenType", lDesk.getScreenType());
		arguments.putString("firstName", lDesk.getFirstName());
		arguments.putString("surname", lDesk.getSurname());
		arguments.putString("title", lDesk.getTitle());
		arguments.putString("telNo", lDesk.getTelNo());
		arguments.putString("mobileNo", lDesk.getMobileNo());
		arguments.putString("eMail", lDesk.getEMail());
		arguments.putString("deskCode", lDesk.getPointName());
		arguments.putString("notes", lDesk.getNotes());
		arguments.putInt("displayName", lDesk.getDisplayName());
		arguments.putInt("SCREEN_WIDTH", mDisplayX);
		deskDialog = DialogDisplayEDetail.newInstance();
		deskDialog.setArguments(arguments);
		FragmentManager fm = getFragmentManager();
		fm.beginTransaction().addToBackStack(null);
		deskDialog.show(fm, "deskDialog");
	}

	private void displayItemDialog(MyImageMap.Points lDesk) {
		mDialogDisplay = true;
		/*
		 * Now to set up the arguments object to pass to the fragment
		 */
		Bundle arguments = new Bundle();
		arguments.putInt("_id", lDesk.getId());
		arguments.putString("screenType", lDesk.getScreenType());
		arguments.putString("firstName", lDesk.getFirstName());
		arguments.putString("surname", lDesk.getSurname());
		arguments.putString("title", lDesk.getTitle());
		arguments.putString("telNo", lDesk.getTelNo());
		arguments.putString("mobileNo", lDesk.getMobileNo());
		arguments.putString("eMail", lDesk.getEMail());
		arguments.putString("deskCode", lDesk.getPointName());
		arguments.putString("notes", lDesk.getNotes());
		arguments.putInt("displayName", lDesk.getDisplayName());
		arguments.putInt("SCREEN_WIDTH", mDisplayX);
		printerDialog = DialogDisplayPDetail.newInstance();
		printerDialog.setArguments(arguments);
		FragmentManager fm = getFragmentManager();
		fm.beginTransaction().addToBackStack(null);
		printerDialog.show(fm, "printerDialog");
	}

	@Override
	public void openMainMenu() {	
		openOptionsMenu();
	}
	
	/*
	 * add new record from canvas
	 * 
	 */
	
	public void addEmployeeDialog() {			
		/*
		 * Now to set up the arguments object to pass to the fragment
		 */
		Bundle arguments = new Bundle();
		arguments.putInt("SCREEN_WIDTH", mDisplayX);
		FragmentManager fm = getFragmentManager();
		fm.beginTransaction().addToBackStack(null);
		addEmployeeDialog = DialogAddEDetail.newInstance();
		addEmployeeDialog.setArguments(arguments);
		addEmployeeDialog.show(fm, "addEmployeeDialog");
	}
	
	public void addItemDialog() {		
	/*
	 * Now to set up the arguments object to pass to the fragment
	 */
	Bundle arguments = new Bundle();
	arguments.putInt("SCREEN_WIDTH", mDisplayX);
	FragmentManager fm = getFragmentManager();
	fm.beginTransaction().addToBackStack(null);
	addItemDialog = DialogAddPDetail.newInstance();
	addItemDialog.setArguments(arguments);
	addItemDialog.show(fm, "addItemDialog");
	}

	public void addLinkDialog() {
		/*
		 * Now to set up the arguments object to pass to the fragment
		 */
		Bundle arguments = new Bundle();
		arguments.putInt("SCREEN_WIDTH", mDisplayX);
		FragmentManager fm = getFragmentManager();
		fm.beginTransaction().addToBackStack(null);
		addDrillDialog = DialogAddLDetail.newInstance();
		addDrillDialog.setArguments(arguments);
		addDrillDialog.show(fm, "addDrillDialog");
	}
	
	@Override
	public void insertNewRow(int ButtonNo, ContentValues contentValues) {
		
		if (ButtonNo == -1)	{	
			contentValues.put("screenId", MyImageMap.mScreen.getScreenId());
			ContentResolver cr = getContentResolver();
			Uri mUri =  cr.insert(DataContentProvider.CONTENT_URI, contentValues);
			if (mUri != null) {
				// Integer.parseInt throws NumberFormatException if the last segment is not a
				// number.
				int lv_id = Integer.parseInt(mUri.getLastPathSegment());
				MyImageMap.insertNewRow(lv_id, contentValues);
				deskFrag1.restoreCanvas();
			}
		}
		mDialogDisplay = false;
	}
	
	@Override
	public void updateRow(int ButtonNo, ContentValues contentValues) {
		
		if (ButtonNo == -1)	{
			// The contentValues must carry "_id": the same map is both the update data and the
			// source of the where clause. Memory and canvas change only when the provider reports
			// an updated row.
			int lv_id = contentValues.getAsInteger("_id");
			String mWhere = "_id = " + lv_id;
			ContentResolver cr = getContentResolver();
			int mRet =  cr.update(DataContentProvider.CONTENT_URI, contentValues, mWhere, null);
			if (mRet > 0) { 
				MyImageMap.updateIdSelected(contentValues);
				deskFrag1.restoreCanvas();
			}
		}
		mDialogDisplay = false;
	}
	
	/**
	 * Maps the selected point's type to an edit type: "E" is 0, "P" is 1, "D" is 2, and anything
	 * else is 3, which matches no branch in dialogFinished. It passes -1 so dialogFinished opens
	 * the edit dialog straight away.
	 */
	private void editNode() {
		MyImageMap.Points mPoint = MyImageMap.getItemSelected();
		int lDeskId = mPoint.getId();
		String mTypeStr = mPoint.getScreenType();
		int mType = 3;
		if (mTypeStr.equals("E")) {
			mType = 0;
		}
		else if (mTypeStr.equals("P")) {
			mType = 1;
		}
		else if (mTypeStr.equals("D")) {
			mType = 2;
		}
		dialogFinished(-1,mType,lDeskId);
	}
	
	@Override
	public void dialogFinished(int ButtonNo, int EditType, int Id) {
		
		// Screen id "1" gets a redraw before any edit dialog opens; other screens skip it.
		if (MyImageMap.mScreen.getScreenId().equals("1")) {
			deskFrag1.restoreCanvas();
		}
			
		// With ButtonNo -1, EditType picks the edit dialog: 0 for the employee dialog, 1 for the
		// item dialog, 2 for the link dialog. Each gets the same full bundle of the point's
		// fields. The flag is cleared at the end even when an edit dialog has just been shown.
		if (ButtonNo == -1) {
			MyImageMap.Points mDesk = MyImageMap.getItemSelected(Id);
			if (EditType == 0) {
				Bundle arguments = new Bundle();
				arguments.putInt("_id", mDesk.getId());
				arguments.putString("screenType", mDesk.getScreenType());
				arguments.putString("firstName", mDesk.getFirstName());
				arguments.putString("surname", mDesk.getSurname());
				arguments.putString("title", mDesk.getTitle());
				arguments.putString("telNo", mDesk.getTelNo());
				arguments.putString("mobileNo", mDesk.getMobileNo());
				arguments.putString("eMail", mDesk.getEMail());
				arguments.putString("deskCode", mDesk.getPointName());
				arguments.putString("notes", mDesk.getNotes());
				arguments.putInt("displayName", mDesk.getDisplayName());
				arguments.putInt("SCREEN_WIDTH", mDisplayX);
				editEmployeeDialog = DialogEditEDetail.newInstance();
				editEmployeeDialog.setArguments(arguments);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.addToBackStack(null);
				editEmployeeDialog.show(fm, "editEmployeeDialog");
			} 
			if (EditType == 1) {
				Bundle arguments = new Bundle();
				arguments.putInt("_id", mDesk.getId());
				arguments.putString("screenType", mDesk.getScreenType());
				arguments.putString("firstName", mDesk.getFirstName());
				arguments.putString("surname", mDesk.getSurname());
				arguments.putString("title", mDesk.getTitle());
				arguments.putString("telNo", mDesk.getTelNo());
				arguments.putString("mobileNo", mDesk.getMobileNo());
				arguments.putString("eMail", mDesk.getEMail());
				arguments.putString("deskCode", mDesk.getPointName());
				arguments.putString("notes", mDesk.getNotes());
				arguments.putInt("displayName", mDesk.getDisplayName());
				arguments.putInt("SCREEN_WIDTH", mDisplayX);
				editItemDialog = DialogEditPDetail.newInstance();
				editItemDialog.setArguments(arguments);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.addToBackStack(null);
				editItemDialog.show(fm, "editItemDialog");
			}
			if (EditType == 2) {
				Bundle arguments = new Bundle();
				arguments.putInt("_id", mDesk.getId());
				arguments.putString("screenType", mDesk.getScreenType());
				arguments.putString("firstName", mDesk.getFirstName());
				arguments.putString("surname", mDesk.getSurname());
				arguments.putString("title", mDesk.getTitle());
				arguments.putString("telNo", mDesk.getTelNo());
				arguments.putString("mobileNo", mDesk.getMobileNo());
				arguments.putString("eMail", mDesk.getEMail());
				arguments.putString("deskCode", mDesk.getPointName());
				arguments.putString("notes", mDesk.getNotes());
				arguments.putInt("displayName", mDesk.getDisplayName());
				arguments.putInt("SCREEN_WIDTH", mDisplayX);
				editLinkDialog = DialogEditLDetail.newInstance();
				editLinkDialog.setArguments(arguments);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.addToBackStack(null);
				editLinkDialog.show(fm, "editLinkDialog");
			}
		}
		mDialogDisplay = false;
	}
	
	@Override
	public void callSiteMaps(int mId) {
		MyImageMap.Points mPointItem = MyImageMap.getItemSelected(mId);
		/*
		 * The surname field of a Link holds the target screen id. If populated then a drill down request.
		 */
		if (mPointItem.getSurname() == null || mPointItem.getSurname().length() <= 0) {
			return;
		}
		
		/*
		 *  Create a new Screen. Get the Filename location information and then
		 *  display the linked screen.
		 */
		String myWhere = "screenId = ?";
		Cursor cursor = cr.query(DataContentProvider.SCREEN_CONTENT_URI, SCREEN_PROJECTION, myWhere, new String[] {mPointItem.getSurname()}, null);

		// Only the first matching row is used. If no row matches, the cursor is closed and nothing
		// changes.
		if (cursor.moveToNext()) {
			String lv_fileName = cursor.getString(3);
			String lv_screenId = cursor.getString(1);
			int lv_XPoint = cursor.getInt(4);
			int lv_YPoint = cursor.getInt(5);
			float lv_scale = cursor.getFloat(6);
			int lv_setupScale = cursor.getInt(7);
			cursor.close();
			
			if (lv_fileName == null) {
				String messageString20 = getString(R.string.message20);
				Toast toast = Toast.makeText(getApplicationContext(), messageString20, Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			if (lv_fileName.length() == 0) {
				String messageString20 = getString(R.string.message20);
				Toast toast = Toast.makeText(getApplicationContext(), messageString20, Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			
			/*
			 * Now to access the file directory from the Parameter table.
			 */
			ContentResolver cr = getContentResolver();
			String myWhere1 = "parameterId = 8";
			Cursor param_cursor = cr.query(DataContentProvider.PARAM_CONTENT_URI, PARAM_PROJECTION, myWhere1, null, null);
			if (param_cursor != null && param_cursor.moveToNext()) {
				mDirectory = param_cursor.getString(0);
			}
			param_cursor.close();

			// mDirectory is a field, so when no parameter row is found it keeps the value from an
			// earlier lookup. This check fails only if no lookup has ever succeeded.
			if (mDirectory == null) {
				String messageString = getString(R.string.message19);
				Toast toast = Toast.makeText(getApplicationContext(), messageString, Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			// A directory "/sdcard/plans" and file "floor2.png" give "/sdcard/plans/floor2.png",
			// which is the path callSiteMap checks and loads.
			String mFileName = mDirectory + "/" + lv_fileName;

			Screens mScreen = new Screens(
					lv_screenId,
					mFileName,
					lv_XPoint,
					lv_YPoint,
					lv_scale,
					lv_setupScale
					);
			screenVector.add(mScreen);
			// Keeps the count equal to the vector size, which onBackPressed relies on.
			mVectorRow++;
			callSiteMap(mScreen);
		} else {
			cursor.close();
		}
	}
	
	/**
	 * Shows a stack entry without pushing it, so callSiteMaps pushes before calling it and
	 * onBackPressed pops before calling it. A missing image file only shows a toast and keeps the
	 * current fragment.
	 */
	private void callSiteMap(Screens mScreen) {	
		File file = new File(mScreen.getFileName());
		if (!file.exists()) {
			String messageString = getString(R.string.message21);
			Toast toast = Toast.makeText(getApplicationContext(), messageString, Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		
		if (deskFrag1 != null) {
			deskFrag1.clearImage();
		}
		
		// A new screen starts with no selected point, so delete and edit are disabled.
		setMenuItems(false);
		String mScreenId = mScreen.getScreenId();
		String mFileName = mScreen.getFileName();
		int lXPoint = mScreen.getXPoint();
		int lYPoint = mScreen.getYPoint();
		float mScale = mScreen.getScale();
		int mSetupScale = mScreen.getSetupScale();
		// Must come before getScreenMenu and getScreenData, which work from the screen id now held
		// in MyImageMap.
		MyImageMap.setScreenData(mScreenId,mFileName, lXPoint, lYPoint, mScale, mSetupScale);
		getScreenMenu();
		getScreenData();
		
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		
		// A new fragment replaces the old one so the new screen is drawn from the freshly loaded
		// data.
		deskFrag1 = new DataFrag1();
		mFragmentTransaction.replace(R.id.item_image_container, deskFrag1);
		mFragmentTransaction.addToBackStack(null);
		mFragmentTransaction.commit();		
	}
	
	@Override
	public void setMenuItems(boolean menuItemFlag) {
		
		mMenu.findItem(R.id.deleteNode).setEnabled(menuItemFlag);
		mMenu.findItem(R.id.editNode).setEnabled(menuItemFlag);
		return;	
	}
	
	@Override
	public void outputLogEntry(String process, String fileName) {
		
		ContentResolver cr = getContentResolver();

		// Build up a detail message of the field details
		String messageString = String.format(getString(R.string.error18), fileName);

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf_long = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String mCurrentDate = new String(sdf_long.format(cal.getTime()));

		ContentValues lv_Content = new ContentValues();
		lv_Content.put("process", process);
		lv_Content.put("message", messageString);
		lv_Content.put("dateCreated", mCurrentDate);
		cr.insert(DataContentProvider.LOG_CONTENT_URI, lv_Content);
		lv_Content.clear();
	
		gotoHomeActivity();
	}
	
	@Override
	public void updateScreenData(float pointX, float pointY) {
		/*
		 * store the current XPoint and YPoint in the screen record 
		 */
		String mScreenId = MyImageMap.mScreen.getScreenId();	
		if (cr != null && mScreenId != null && mScreenId.length() > 0) {
			String myWhere = "screenId = ?";
			ContentValues lv_content = new ContentValues();
			lv_content.put("xPoint", (int) pointX);
			lv_content.put("yPoint", (int) pointY);
			cr.update(DataContentProvider.SCREEN_CONTENT_URI, lv_content, myWhere, new String[] {mScreenId}); 
	        }
	}
		
	private void updateScreenMenu() {
		Display mDisplay = getWindowManager().getDefaultDisplay(); 
		Point mSize = new Point();
		mDisplay.getSize(mSize); 
		// The margin is 80 times the density, so a density of 2.75 gives 220 px. A 1080 px wide
		// display then yields a width of 860.
		int mWidth = mSize.x - ((int) (getResources().getDisplayMetrics().density * 80));
		// The height loses the same margin: a 2340 px tall display at density 2.75 gives 2340 -
		// 220 = 2120.
		int mHeight = mSize.y - ((int) (getResources().getDisplayMetrics().density * 80));
		MyImageMap.updateScreenMenu(mWidth, mHeight);
	}
	
	/**
	 * Same sizing as updateScreenMenu, but calls MyImageMap.getScreenMenu. callSiteMap uses this
	 * one, while onCreate uses updateScreenMenu.
	 */
	private void getScreenMenu() {
		Display mDisplay = getWindowManager().getDefaultDisplay(); 
		Point mSize = new Point();
		mDisplay.getSize(mSize); 
		// Same margin as updateScreenMenu: 80 times the density, taken off each side length.
		int mWidth = mSize.x - ((int) (getResources().getDisplayMetrics().density * 80));
		int mHeight = mSize.y - ((int) (getResources().getDisplayMetrics().density * 80));
		MyImageMap.getScreenMenu(mWidth, mHeight);
	}
	
	/**
	 * Checks that the current screen can be shown: a known directory, a screen row with a file
	 * name, and that file on disk. Any failure shows a toast and goes home; an empty screen id
	 * skips all checks silently. Only when every check passes does MyImageMap load the screen's
	 * data.
	 */
	private void getScreenData() {
		if (cr == null) {
 			return;
 		}
		/*
		 * Now to access the file directory from the Parameter table.
		 */
		String myWhere = "parameterId = 8";
		Cursor param_cursor = cr.query(DataContentProvider.PARAM_CONTENT_URI, PARAM_PROJECTION, myWhere, null, null);
		if (param_cursor != null && param_cursor.moveToNext()) {
			mDirectory = param_cursor.getString(0);
		}
		param_cursor.close();

		if (mDirectory == null) {
			String messageString = getString(R.string.message19);
			Toast toast = Toast.makeText(getApplicationContext(), messageString, Toast.LENGTH_SHORT);
			toast.show();
			gotoHomeActivity();
			return;
		}

		/*
		 * Now get the Screen record and then check the image file
		 */
		String mFile = null;
		String mScreenId = MyImageMap.mScreen.getScreenId();
		if (mScreenId != null && mScreenId.length() > 0) {
			myWhere = "screenId = ?";
			Cursor screen_cursor = cr.query(DataContentProvider.SCREEN_CONTENT_URI, SCREEN_PROJECTION, myWhere, new String[] {mScreenId}, null);
			if (screen_cursor.moveToFirst()) {
				/*
				 * Perform a check on the record fields.
				 */
				try {
					// The file name is read before the coordinates, so a NumberFormatException on
					// a coordinate column still leaves mFile set, and processing goes on after the
					// toast.
					mFile = screen_cursor.getString(3);
					mSetPointX = screen_cursor.getInt(4);
					mSetPointY = screen_cursor.getInt(5);
				} catch (NumberFormatException e) {
					String messageString24 = getString(R.string.message24);
					Toast toast = Toast.makeText(getApplicationContext(), messageString24, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			screen_cursor.close();	

			// Also reached when no screen row matched, since mFile then stays null.
			if (mFile == null) {
				String messageString = getString(R.string.message20);
				Toast toast = Toast.makeText(getApplicationContext(), messageString, Toast.LENGTH_SHORT);
				toast.show();
				gotoHomeActivity();
				return;
			}
			// Unlike callSiteMap, which gets a full path, this joins the directory to the file
			// name from the row.
			String mFileName = mDirectory + "/" + mFile;
			File file = new File(mFileName);
			if (!file.exists()) {
				String messageString = getString(R.string.message21);
				Toast toast = Toast.makeText(getApplicationContext(), messageString, Toast.LENGTH_SHORT);
				toast.show();
				gotoHomeActivity();
				return;
			}
			MyImageMap.getScreenData();
		}
	}
	
	/**
	 * Immutable record of one visited screen. Entries built by callSiteMaps hold a full path in
	 * fileName, while the first entry keeps the file name MyImageMap had. callSiteMap checks this
	 * value directly as a File.
	 */
	class Screens {
		private String screenId;
		private String fileName;
		private int xPoint;
		private int yPoint;
        private float scale;
        private int setupScale;

		/**
		 * Private, yet SiteMaps can still call it because Screens is nested inside it.
		 */
		private Screens(String mScreenId, String mFileName, int mXPoint, int mYPoint, float mScale, int mSetupScale) {
			screenId = mScreenId;
			fileName = mFileName;
			xPoint = mXPoint;
			yPoint = mYPoint;
			scale = mScale;
			setupScale = mSetupScale;
		}

		// Return the filename for the current image for the current Screen
		protected String getFileName() {
			return fileName;
		}
		// Return the screen id
		protected String getScreenId() {
			return screenId;
		}
		// Return the field for current Screen X point setting
		protected int getXPoint() {
			return xPoint;
		}
		// Return the field for current Screen Y point setting
		protected int getYPoint() {
			return yPoint;
		}
		protected float getScale() {
			return scale;
		}
		protected int getSetupScale() {
			return setupScale;
		}
	}
}
