/*
 * Keeps the image map's working data in static fields of the Android Application object so that
 * every screen shares it: a list of points, one Screens record for the current map, a selected id
 * and a text paint for labels. onCreate must run first to create the list and content resolver,
 * and setScreenData must run before the menu, load, hit-test or label methods that read mScreen or
 * textPaint. A map is built by getScreenMenu, which clears the list and adds the menu point with
 * id 0, then getScreenData, which appends the stored rows for the current screen id. Touches
 * resolve to an id through checkTouchScreen, drags move points in memory and endDrag writes the
 * final position back through the content provider. Insert, update and delete keep the in-memory
 * list in step with edits made elsewhere.
 */
package org.veltelix.imagemap;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class MyImageMap extends Application {
	
	private static final String TAG = "MyImageMap";

	private static final int TEXT_SIZE = 16;

    /**
     * Stays null until onCreate assigns it, so getContext throws if called earlier.
     */
    private static MyImageMap instance;
    /**
     * Defaults to 1 until setDensity runs; scales both the touch radius and the label text size.
     */
    private static float mDensity = 1; 
	/**
	 * Holds -1 when nothing is touched; written by setIconSelected and checkTouchScreen.
	 */
	private static int gId = -1;
	protected static Screens mScreen;
	protected static Matrix invertMatrix;
	/**
	 * Created by setScreenData; getBitmapSelected changes its text size before every measurement.
	 */
	private static Paint textPaint;
	private static ContentResolver mCr;
	/**
	 * Position in this list is not the point id; getPoint takes a position, the other lookups take
	 * an id.
	 */
	private static Vector<Points> pointsVector;

	/**
	 * The column order must match the cursor indexes read in getScreenData.
	 */
	private static final String[] DESK_PROJECTION = new String[] {
		"_id",				//0
		"screenType",		//1
		"firstName",		//2
		"surname",			//3
		"title",			//4
		"telNo",			//5
		"mobileNo",			//6
		"eMail",			//7
		"deskCode",			//8
		"notes",			//9
		"xPoint",			//10
		"yPoint",			//11
		"displayName"		//12
	};

    public static MyImageMap getInstance() {
        return instance;
    }
 
    public static Context getContext() {
        return instance.getApplicationContext();
    }

	@Override
    public void onCreate() 
    {
		instance = this;
		// Starts with room for 20 points and grows by 10 at a time.
		pointsVector = new Vector<Points>(20, 10);	
        mCr = instance.getApplicationContext().getContentResolver();
		invertMatrix = new Matrix();
		
		super.onCreate();
   }
      
	protected static void setDensity(float density) {
		mDensity = density;
	}

	protected static float getDensity() {
		return mDensity;
	}
	
	protected static int getPointsCount() {
		return pointsVector.size();
	}

	/**
	 * Takes a list position from 0 to getPointsCount() - 1; a value outside that range makes
	 * Vector throw.
	 */
	protected static Points getPoint(int pointId) {
		return pointsVector.get(pointId);
	}

	protected static int getItemId() {
		return gId;
	}

	/**
	 * An id that matches no point still clears every selection, leaving none selected.
	 */
	protected static void setIconSelected(int mId) {
		gId = mId;
		//Mark only the matching item as selected
		for (int i = 0; i < pointsVector.size(); i++) {
			Points mPointItem = pointsVector.get(i);
			if (mPointItem.getId() == mId) {
				mPointItem.setSelected(1);
			} else {
				mPointItem.setSelected(0);
			}
		}

	}

	/**
	 * When no id matches, the loop ends on the last element, so that point is returned; null comes
	 * back only for an empty list.
	 */
	protected static Points getItemSelected(int mId) {
		Points mPointItem = null;
		for (int i = 0; i < pointsVector.size(); i++) {
			mPointItem = pointsVector.get(i);
			if (mPointItem.getId() == mId ) {
				break;
			}	
		}
		return mPointItem;		
	}
	
	/**
	 * As with the id lookup, the last point is returned when none is selected, and null only when
	 * the list is empty.
	 */
	protected static Points getItemSelected() {
		Points mPointItem = null;
		for (int i = 0; i < pointsVector.size(); i++) {
			mPointItem = pointsVector.get(i);
			//Loop until selected item
			if (mPointItem.getSelected() == 1) {
				break;
			}
		}
		return mPointItem;		
	}
	
	/**
	 * Maps type letters to codes: P gives 1, D gives 2, M gives 3; any other type, such as E, or
	 * an unknown id gives 0.
	 */
	protected static int getTypeSelected(int mId) {
		int mType = 0;
		for (int i = 0; i < pointsVector.size(); i++) {
			Points mPointItem = pointsVector.get(i);
			if (mPointItem.getId() == mId ) {
				if (mPointItem.getScreenType().equals("P")) {
					mType = 1;
				}
				if (mPointItem.getScreenType().equals("D")) {
					mType = 2;
				}
				if (mPointItem.getScreenType().equals("M")) {
					mType = 3;
				}
				break;
			}
		}
		return mType;
	}
	
	/**
	 * Builds the label bitmap once per point and caches it on the point. Later calls return the
	 * cached bitmap, until updateIdSelected clears the flag. Returns null when no point has this id.
	 * setScreenData must have run first because textPaint is created there.
	 */
	protected static Bitmap getBitmapSelected(int mId) {
		String mName;
		Bitmap mBitmapName = null;
		// The loop has no break, so with duplicate ids each match gets a label and the bitmap of
		// the last match is returned.
		for (int i = 0; i < pointsVector.size(); i++) {
			Points mPointItem = pointsVector.get(i);
			if (mPointItem.getId() == mId ) {
				if (mPointItem.getBitmapFlag() ==1) {
					mBitmapName = mPointItem.getNameBitmap();
				} else {
					//Build bitmap
					if (mPointItem.getScreenType().equals("E")) {	
						// E shows first name and surname, D only the first name, P only the
						// surname; any other type, including the menu type M, shows XXX.
						mName = mPointItem.getFirstName() + " " + mPointItem.getSurname();
					} else if (mPointItem.getScreenType().equals("D")) {
						mName = mPointItem.getFirstName();
					} else if (mPointItem.getScreenType().equals("P")) {
						mName = mPointItem.getSurname();
					} else {
						mName = "XXX";
					}

					float mTextSize = TEXT_SIZE * mDensity;
					textPaint.setTextSize(mTextSize);
					Rect mRect = new Rect();
					textPaint.getTextBounds(mName, 0, mName.length(), mRect);
					// Worked example at density 2 with a text width of 100: width is round(100 +
					// 24) + 12 = 136, and height is round(48 + 32) = 80.
					int mWidth = Math.round(mRect.width() + (12 * mDensity)) + 12;
					int mHeight = Math.round(24 * mDensity + mTextSize);
					mBitmapName = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
					Canvas mCanvas = new Canvas(mBitmapName);
					mCanvas.drawColor(Color.rgb(204, 204, 204));
					// Centres the text: with the numbers above, x is (136 - 100) / 2 = 18, and for
					// a text height of 24 the baseline y is (80 + 24) / 2 = 52.
					int xDim = (mBitmapName.getWidth() - mRect.width()) / 2;
					int yDim =  (mBitmapName.getHeight() + mRect.height()) / 2;
					mCanvas.drawText(mName, xDim, yDim, textPaint);
					// setNameBitmap also sets the flag to 1, so the next call returns this bitmap.
					mPointItem.setNameBitmap(mBitmapName);
				}
			}
		}
		return mBitmapName;
	}

	/**
	 * Unboxing the _id and displayName values throws if either key is missing. The screen type and
	 * coordinates are not updated here.
	 */
	protected static void updateIdSelected(ContentValues contentValues) {

		int lv_id = contentValues.getAsInteger("_id");

		for (int i = 0; i < pointsVector.size(); i++) {	
			Points mPointItem = pointsVector.get(i);
			if (mPointItem.getId() == lv_id ) {
				String lv_firstName = contentValues.getAsString("firstName");
				mPointItem.setFirstName(lv_firstName);
				String lv_surname = contentValues.getAsString("surname");
				mPointItem.setSurname(lv_surname);
				String lv_title = contentValues.getAsString("title");
				mPointItem.setTitle(lv_title);
				String lv_telNo = contentValues.getAsString("telNo");
				mPointItem.setTelNo(lv_telNo);
				String lv_mobileNo = contentValues.getAsString("mobileNo");
				mPointItem.setMobileNo(lv_mobileNo);
				String lv_eMail = contentValues.getAsString("eMail");
				mPointItem.setEMail(lv_eMail);
				String lv_pointName = contentValues.getAsString("deskCode");
				mPointItem.setPointName(lv_pointName);
				String lv_notes = contentValues.getAsString("notes");
				mPointItem.setNotes(lv_notes);
				int lv_displayed = contentValues.getAsInteger("displayName");
				mPointItem.setDisplayName(lv_displayed);
				// The name may have changed, so the label is built again at the next draw.
				mPointItem.bitmapFlag = 0;

				break;
			}
		}

	}

	/**
	 * The (int) casts truncate toward zero, so a move of 2.7 shifts the point by 2 and a move of
	 * -0.9 does not move it.
	 */
	protected static void updateScreenXY(int deskId, float xDiff, float yDiff) {

		for (int i = 0; i < pointsVector.size(); i++) {
			Points mPointItem = pointsVector.get(i);
			if (mPointItem.getId() == deskId ) {
				//Update the screen position for selected seat
				mPointItem.setXPoint(mPointItem.getXPoint() + (int)xDiff);
				mPointItem.setYPoint(mPointItem.getYPoint() + (int)yDiff);
				break;
			}
		}
	}

	/**
	 * Removes only the first point with this id.
	 */
	protected static void deleteRow(int deskId) {

		for (int i = 0; i < pointsVector.size(); i++) {
			Points mPointItem = pointsVector.get(i);
			if (mPointItem.getId() == deskId ) {
				//Remove this row from the points list
				pointsVector.remove(i);
				break;
			}
		}
	}

	/**
	 * The id comes from the caller, not from contentValues. The xPoint and yPoint strings are
	 * parsed by the Points constructor, which throws on text that is not a number; nothing here
	 * catches that.
	 */
	protected static void insertNewRow(int lv_id, ContentValues contentValues) {
		String lv_screenType = contentValues.getAsString("screenType");		
		String lv_firstName = contentValues.getAsString("firstName");
		String lv_surname = contentValues.getAsString("surname");
		String lv_title = contentValues.getAsString("title");
		String lv_telNo = contentValues.getAsString("telNo");
		String lv_mobileNo = contentValues.getAsString("mobileNo");
		String lv_eMail = contentValues.getAsString("eMail");
		String lv_pointName = contentValues.getAsString("deskCode");
		String lv_notes = contentValues.getAsString("notes");
		String lv_xPoint = contentValues.getAsString("xPoint");
		String lv_yPoint = contentValues.getAsString("yPoint");
		int lv_displayed = contentValues.getAsInteger("displayName");
		//Add this new row to the points list
		Points mPoint = new Points(lv_id, lv_screenType, lv_firstName, lv_surname, lv_title, lv_telNo, lv_mobileNo, lv_eMail, lv_pointName, lv_notes, lv_xPoint, lv_yPoint, lv_displayed);
		pointsVector.add(mPoint);
	}

	/**
	 * Menu points are tested against the raw coordinates using their stored position. Map points
	 * are tested against the view coordinates after scaling by (scale / 10) * (setupScale / 10);
	 * for example, x 200 with scale 10 and setupScale 20 becomes 400, and at density 1.5 the
	 * radius is 90, so touches from 310 to 490 hit. Among map hits the smallest squared distance
	 * wins, a menu hit replaces any earlier candidate, and the result, -1 for none, is also stored
	 * in gId.
	 */
	protected static int checkTouchScreen(float xPoint, float yPoint, float xRawPoint, float yRawPoint) {	
		int mTouchedId = -1;
		float maxScore = -1;
		//Check all map points
		float mXPoint = xPoint;
		float mYPoint = yPoint;
		float mRawXPoint = xRawPoint;
		float mRawYPoint = yRawPoint;
		float lv_setupScale = mScreen.getSetupScale();

		for (int i = 0; i < pointsVector.size(); i++) {
			Points mPointItem = pointsVector.get(i);			
			float mRadius = 60 * mDensity;

			if (mPointItem.getScreenType().equals("M")) {	
				//Menu item
				float xPoint2 = mPointItem.getXPoint();
				float yPoint2 = mPointItem.getYPoint();
				if (mRawXPoint > xPoint2 - mRadius && mRawXPoint < xPoint2 + mRadius
						&& mRawYPoint > yPoint2 - mRadius && mRawYPoint < yPoint2 + mRadius) {
					mTouchedId = mPointItem.getId();
					// A score of -1 means no candidate yet. A menu hit sets the score to 1, so a
					// later map point replaces it only when its squared distance is below 1.
					maxScore = 1;
				}
			} else {
				//Points scale
				float xPoint2 =  mPointItem.getXPoint() * (mScreen.getScale() / 10) * (lv_setupScale / 10);
				float yPoint2 = mPointItem.getYPoint() * (mScreen.getScale() / 10) * (lv_setupScale / 10);
				if (mXPoint > xPoint2 -  mRadius && mXPoint < xPoint2 +  mRadius
						&& mYPoint > yPoint2 - mRadius && mYPoint < yPoint2 +  mRadius) {
					if (maxScore >= 0) {
						//Check which point is nearest
						float newScore = (mXPoint - xPoint2) *  (mXPoint - xPoint2) + (mYPoint - yPoint2) * (mYPoint - yPoint2);
						if (newScore < maxScore) {
							maxScore = newScore;
							mTouchedId = mPointItem.getId();
						}
					} else {
						maxScore = (mXPoint - xPoint2) *  (mXPoint - xPoint2) + (mYPoint - yPoint2) * (mYPoint - yPoint2);
						mTouchedId = mPointItem.getId();
					}			
				}
			}
		}
		gId = mTouchedId;
		return mTouchedId;
	}

	/**
	 * Clears the selection on every point while marking only the matching one as dragged.
	 */
	protected static void startDrag(int deskId) {

		for (int i = 0; i < pointsVector.size(); i++) {
			Points mPointItem = pointsVector.get(i);
			if (mPointItem.getId() == deskId ) {
				mPointItem.setDragged(1);
			}
			mPointItem.setSelected(0);
		}
	}

	/**
	 * Clears drag and selection on every point, then writes the matching point's current
	 * coordinates to its database row, chosen by _id.
	 */
	protected static void endDrag(int deskId) {
		for (int i = 0; i < pointsVector.size(); i++) {
			Points mPointItem = pointsVector.get(i);
			mPointItem.setDragged(0);
			mPointItem.setSelected(0);
			if (mPointItem.getId() == deskId ) {
				//Save X and Y points to database
				String myWhere = "_id = " + deskId;
				ContentValues lv_content = new ContentValues();
				lv_content.put("xPoint", mPointItem.getXPoint());
				lv_content.put("yPoint", mPointItem.getYPoint());
				mCr.update(DataContentProvider.CONTENT_URI, lv_content, myWhere, null);
			}
		}
	}

	/**
	 * Math.round rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2.
	 */
	protected static void setScreenXYPoints(float pointX, float pointY) {
		int lv_XPoint = Math.round(pointX);
		int lv_YPoint = Math.round(pointY);
		mScreen.setXPoint(lv_XPoint);
		mScreen.setYPoint(lv_YPoint);			
	}

	/**
	 * Replaces the screen record and the paint together. The text size set here, for example
	 * (int)(16 * 1.5) = 24 at scale 1.0, is overwritten with 16 * density when a label is built.
	 */
	protected static void setScreenData(String screenId, String fileName, int xPoint, int yPoint, float scale, int setupScale) {
		mScreen = new Screens(screenId, fileName, xPoint, yPoint, scale, setupScale);

		final int mTextSize = (int) (TEXT_SIZE * (scale + 0.5));

		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(mTextSize); 
		textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

	}
	//Report the error
    private static void outputLogEntry(String process, String message) {
    	
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf_long = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String mCurrentDate = new String(sdf_long.format(cal.getTime()));          
        ContentValues lv_Content = new ContentValues();
        lv_Content.put("process", process);
        lv_Content.put("message", message);
        lv_Content.put("dateCreated", mCurrentDate);
        mCr.insert(DataContentProvider.LOG_CONTENT_URI, lv_Content);
        lv_Content.clear();
    }

	/**
	 * Moves the menu point, which has id 0, to the given position, which checkTouchScreen compares
	 * with the raw touch coordinates.
	 */
	public static void updateScreenMenu(int mWidth, int mHeight) {
		for (int i = 0; i < pointsVector.size(); i++) {	
			Points mPointItem = pointsVector.get(i);
			if (mPointItem.getId() == 0 ) {	
				mPointItem.setXPoint(mWidth);
				mPointItem.setYPoint(mHeight);
				break;
			}
		}
	}

	/**
	 * Holds one map row. The selected, dragged and bitmapFlag fields act as 0/1 flags.
	 */
	static class Points {

		private int id;
		private String screenType;
		private String firstName;
		private String surname;
		private String title;
		private String telNo;
		private String mobileNo;
		private String eMail;
		private String pointName;
		/**
		 * Keeps the strings the coordinates were parsed from; setXPoint and setYPoint do not
		 * change them.
		 */
		private String xPointValue;
		private String yPointValue;
		private String notes;
		private int xPoint;
		private int yPoint;
		private int displayName;
		private int selected;
		private int dragged;
		/**
		 * A value of 1 means nameBitmap matches the current name; setNameBitmap sets it and
		 * updateIdSelected clears it directly.
		 */
		private int bitmapFlag;
		private Bitmap nameBitmap;

		private Points(int mId, String mScreenType, String mFirstName, String mSurname, String mTitle, String mTelNo, String mMobileNo,
				String mEMail, String mPointName, String mNotes, String mXPoint, String mYPoint, int mDisplayName) {
			id = mId;
			screenType = mScreenType;
			firstName = mFirstName;
			surname = mSurname;
			title = mTitle;
			telNo = mTelNo;
			mobileNo = mMobileNo;
			eMail = mEMail;
			pointName = mPointName;
			xPointValue = mXPoint;
			yPointValue = mYPoint;
			notes = mNotes;
			// Integer.parseInt throws NumberFormatException for null or non-numeric text;
			// getScreenData catches it and skips the row.
			xPoint = Integer.parseInt(xPointValue);
			yPoint = Integer.parseInt(yPointValue);
			displayName = mDisplayName;
			selected = 0;
			dragged = 0;
			bitmapFlag = 0;
		}

		protected int getId() {
			return id;
		}

		protected String getScreenType() {
			return screenType;		
		}

		protected String getFirstName() {
			return firstName;
		}

		protected void setFirstName(String mFirstName) {
			firstName = mFirstName;
		}

		protected String getSurname() {
			return surname;
		}

		protected void setSurname(String mSurname) {
			surname = mSurname;
		}

		protected String getTitle() {
			return title;
		}

		protected void setTitle(String mTitle) {
			title = mTitle;
		}

		protected String getTelNo() {
			return telNo;
		}

		protected void setTelNo(String mTelNo) {
			telNo = mTelNo;
		}

		protected String getMobileNo() {
			return mobileNo;
		}

		protected void setMobileNo(String mMobileNo) {
			mobileNo = mMobileNo;
		}

		protected String getEMail() {
			return eMail;
		}

		protected void setEMail(String mEMail) {
			eMail = mEMail;
		}

		protected String getPointName() {
			return pointName;
		}

		protected void setPointName(String mPointName) {
			pointName = mPointName;
		}

		protected String getNotes() {
			return notes;
		}

		protected void setNotes(String mNotes) {
			notes = mNotes;
		}

		protected int getXPoint() {
			return xPoint;
		}

		protected void setXPoint(int mXPoint) {
			xPoint = mXPoint;
		}

		protected int getYPoint() {
			return yPoint;
		}

		protected void setYPoint(int mYPoint) {
			yPoint = mYPoint;
		}

		protected int getDisplayName() {
			return displayName;
		}

		protected void setDisplayName(int mDisplayName) {
			displayName = mDisplayName;
		}

		protected int getSelected() {
			return selected;
		}

		protected void setSelected(int mSelected) {
			selected = mSelected;
		}
		
		protected int getDragged() {
			return dragged;
		}

		protected void setDragged(int mDragged) {
			dragged = mDragged;
		}
		
		protected int getBitmapFlag() {
			return bitmapFlag;
		}
		
		protected Bitmap getNameBitmap() {
			return nameBitmap;
		}

		protected void setNameBitmap(Bitmap mNameBitmap) {
			nameBitmap = mNameBitmap;
			bitmapFlag = 1;
		}
	}


	/**
	 * checkTouchScreen divides both the float scale and the int setupScale by 10 before
	 * multiplying them.
	 */
	static class Screens {

		private String screenId;
		private String fileName;
		private int xPoint;
		private int yPoint;
		private float scale;
		private int setupScale;
		
		private Screens(String mScreenId, String mFileName, int mXPoint, int mYPoint, float mScale, int mSetupScale) {
			screenId = mScreenId;
			fileName = mFileName;
			xPoint = mXPoint;
			yPoint = mYPoint;
			scale = mScale;
			setupScale = mSetupScale;
		}

		protected String getFileName() {
			return fileName;
		}
	
		protected String getScreenId() {
			return screenId;
		}
		
		protected int getXPoint() {
			return xPoint;
		}

		protected void setXPoint(int mXPoint) {
			xPoint = mXPoint;
		}
		
		protected int getYPoint() {
			return yPoint;
		}

		protected void setYPoint(int mYPoint) {
			yPoint = mYPoint;
		}

		protected float getScale() {
			return scale;
		}
		
		protected void setScale(float mScale) {
			scale = mScale;
		}
		
		protected int getSetupScale() {
			return setupScale;
		}
			
	}
	
	/**
	 * Must run before getScreenData, because it clears the list, which leaves the menu at position
	 * 0 and the stored rows after it.
	 */
	public static void getScreenMenu(int mWidth, int mHeight) {
		//Create a menu object with id 0
		pointsVector.clear();
		Points mPoint = new Points(0, "M", 
				null, null, null, null, null, null, null, null, 
				Integer.toString(mWidth), Integer.toString(mHeight), 0);
		pointsVector.add(mPoint);		
	}

	/**
	 * Appends without clearing, so a second call without getScreenMenu adds every row again. It
	 * needs mScreen from setScreenData for the screen id.
	 */
	public static void getScreenData() {

		//Load the map points from database
		String myWhere = "screenId = ?";
		Cursor cursor = mCr.query(DataContentProvider.CONTENT_URI, DESK_PROJECTION, myWhere, new String[] {mScreen.getScreenId()}, null);
		while (cursor.moveToNext()) {
			try {
				int lv_Id = cursor.getInt(0);
				String lv_screenType = cursor.getString(1);
				String lv_firstName = cursor.getString(2);
				String lv_surname = cursor.getString(3);
				String lv_title = cursor.getString(4);
				String lv_telNo = cursor.getString(5);
				String lv_mobileNo = cursor.getString(6);
				String lv_eMail = cursor.getString(7);
				String lv_pointName = cursor.getString(8);
				String lv_notes = cursor.getString(9);
				String lv_xPoint = cursor.getString(10);
				String lv_yPoint = cursor.getString(11);
				// Column 12 is displayName, passed to the constructor's display-name parameter.
				int lv_selected  = cursor.getInt(12);
				Points mPoint = new Points(lv_Id, lv_screenType, lv_firstName, lv_surname, lv_title, lv_telNo, lv_mobileNo, lv_eMail, lv_pointName, lv_notes, lv_xPoint, lv_yPoint, lv_selected);
				pointsVector.add(mPoint);
			} catch (NumberFormatException e) { 
				String messageString24 = getContext().getString(R.string.message24);
				outputLogEntry("getScreenData", messageString24);	
			}
		}
		cursor.close();
	}
}
