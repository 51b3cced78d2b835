/*
 * Turns touches on the map into panning, pinch zoom, icon selection and icon dragging. Each event
 * goes to a ScaleGestureDetector before onTouchEvent handles it. A plain move pans by the raw
 * finger delta, a long press on an icon toggles drag mode, and a short tap selects or opens an
 * icon. Pan offsets and scale go to MyImageMap and the callback, and the canvas is restored after
 * each change.
 */
package org.veltelix.imagemap;

import android.content.ContentResolver;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class DataView extends DataViewDraw {
	
	private static final String TAG = "DataView";

	//start variables for pan and zoom
	private float mScaleFactorStart = 1.f; 
    private boolean mStart = true; 
    private boolean mDrag = false;   
    private boolean mMoved = false;
    private float mXPoint = 0.f;
    private float mYPoint = 0.f;
    private static final int INVALID_POINTER_ID = -1;
    private int mActivePointerId = INVALID_POINTER_ID;
        
    private float gStartX;
    private float gStartY;
    private float gStartRawX;
    private float gStartRawY;
    private float gEndX;
    private float gEndY;
    /**
     * gDeskId is the icon under the current touch, gDraggedDeskId the one in drag mode and
     * gSavedDeskId the last one selected; all three start at -1.
     */
    private int gDeskId = -1;
    private int gDraggedDeskId = -1;
    private int gSavedDeskId = -1;
    private float gXDiff;
    private float gYDiff;  
    protected static int mDisplayX;
    protected static int mDisplayY;
    private static float mDensity; 
    
	private ScaleGestureDetector mScaleDetector;
	private static ContentResolver cr;
   
	/**
	 * Starts from the pan offsets saved in MyImageMap.mScreen and caches the density used for the
	 * tap tolerance.
	 */
	public DataView(Context c,AttributeSet attribs) {
		super(c, attribs);
		int lv_XPoint = MyImageMap.mScreen.getXPoint();
		int lv_YPoint = MyImageMap.mScreen.getYPoint();
		mXPoint = lv_XPoint;
		mYPoint = lv_YPoint;
		mDensity = MyImageMap.getDensity();
		mScaleDetector =
				new ScaleGestureDetector(c, new ScaleListener());
		restoreCanvas();	
	}
    
	@Override
	public boolean onTouchEvent(MotionEvent me) {		
		MyImageMap.invertMatrix.invert(MyImageMap.invertMatrix);		
		me.transform(MyImageMap.invertMatrix);
		// Let the ScaleGestureDetector inspect all events.
		mScaleDetector.onTouchEvent(me);
		final int action=me.getAction();
		switch (action & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			mScaleFactorStart = MyImageMap.mScreen.getScale();
			mStart = true;		
			gStartX = me.getX();
			gStartY = me.getY();
			gStartRawX = me.getRawX();
			gStartRawY = me.getRawY();
			//init deskId flag to check which desk screen is touched			
			gDeskId = MyImageMap.checkTouchScreen(gStartX, gStartY, gStartRawX, gStartRawY);
			mActivePointerId = me.getPointerId(0);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mScaleFactorStart = MyImageMap.mScreen.getScale();
			mStart = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// In drag mode only a touch that began on the dragged icon moves it, by the raw delta
			// since the last event.
			if (mDrag) {
				if (gDraggedDeskId == gDeskId) {
					mMoved = true;
					gEndX = me.getRawX();
					gEndY = me.getRawY();
					gXDiff = gEndX - gStartRawX;
					gYDiff = gEndY - gStartRawY;
					MyImageMap.updateScreenXY(gDeskId, gXDiff, gYDiff);
					gStartRawX = gEndX;
					gStartRawY = gEndY;
					restoreCanvas();	
				}
			} else {
				// Pans by the raw finger delta since the last event, then makes the current point
				// the new start. For example, start 100 and touch 112 move mXPoint from 40 to 52.
				float gXTouch = me.getRawX();
				float gYTouch = me.getRawY();
				gXDiff = gXTouch - gStartRawX;
				gYDiff = gYTouch - gStartRawY;
				mXPoint += gXDiff;
				mYPoint += gYDiff;
				resetView(mXPoint, mYPoint,true);
				gStartRawX = gXTouch;
				gStartRawY = gYTouch;
				restoreCanvas();	
			} 
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mStart = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			mActivePointerId = INVALID_POINTER_ID;
			break;
		case MotionEvent.ACTION_UP:	
			// process based on type
			int gType = -1;
			// An icon of type 3 opens the main menu and skips selection and drag handling.
			if (MyImageMap.getTypeSelected(gDeskId) == 3) {
				mCallback.openMainMenu();
			} else {
				mMoved = false;
				//see if pointer is only moving						
				if (gStartX < me.getX()-30*mDensity || gStartX > me.getX()+30*mDensity || gStartY < me.getY()-30*mDensity || gStartY > me.getY()+30*mDensity){
					mMoved = true;
				}

				//Check if down is for more than 600 milliseconds				
				if ((me.getEventTime() - me.getDownTime()) > 600) {					
					// Long press: if on top of desk icon start or stop dragging it						
					if (gDeskId > 0) {
						mCallback.setMenuItems(false);
						if (mDrag) {
							MyImageMap.endDrag(gDraggedDeskId);
							gDraggedDeskId = -1;
							mDrag = false;
						} else {
							MyImageMap.startDrag(gDeskId);
							gDraggedDeskId = gDeskId;								
							mDrag = true;
						}
					} 
				} else {			
					// finish process of dragging by dropping it
					if (mDrag) {												
						MyImageMap.endDrag(gDraggedDeskId);
						mCallback.setMenuItems(false);
						gDraggedDeskId = -1;
						mDrag = false;
					}
					//check if pointer is on top of a desk screen icon					
					if (gDeskId >= 0) {
						// A second tap on the selected icon opens it: type 2 calls callSiteMaps
						// and other types start the dialog. A first tap only selects the icon.
						if (gDeskId == gSavedDeskId ) {
							gType = MyImageMap.getTypeSelected(gDeskId);
							if (gType == 2) {
								mCallback.callSiteMaps(gDeskId);
							} else {
								mCallback.dialogStarted(gSavedDeskId);
							}
						} else {	
							// select the newly touched desk screen icon
							MyImageMap.setIconSelected(gDeskId);
							mCallback.setMenuItems(true);
							gSavedDeskId = gDeskId;
						}
					} else {
						// A negative id is stored and passed to setIconSelected as it is.
						gSavedDeskId = gDeskId;
						MyImageMap.setIconSelected(gDeskId);
					}
				}
			}				
			mActivePointerId = INVALID_POINTER_ID;
			restoreCanvas();	
			break;
		}	
		return true;
	}
	
	/**
	 * Stores the pan offsets, reports them to the callback only when savePoint is true, and always
	 * pushes them to MyImageMap.
	 */
	protected void resetView(float pointX, float pointY, boolean savePoint) {
		mXPoint = pointX; 
		mYPoint = pointY;
		if (savePoint){
    		mCallback.updateScreenData(mXPoint,mYPoint);
    	}
		MyImageMap.setScreenXYPoints(mXPoint, mYPoint); 
	}	 
	
    private class ScaleListener 
    extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {  
	        float mScaleFactor = detector.getCurrentSpan();
	        if (mStart) { 
	            mScaleFactorStart = mScaleFactor; 
	            mStart = false;
	        } else {     
	            // New scale is span / baseline times the current scale. Start 200, span 220 and
	            // scale 1.5 give 1.65, and results below 1 are raised to 1. Moving the baseline to
	            // each applied span keeps the steps incremental.
	            float lScale = ((( mScaleFactor - 
		            	   mScaleFactorStart)/mScaleFactorStart)+1f)
		            	   *MyImageMap.mScreen.getScale();
	            if (lScale > 0.0f && mScaleFactor != mScaleFactorStart) { 
            		if (lScale < 1.0f){
	            		lScale = 1;
	            	}
	            	mScaleFactorStart = mScaleFactor;
		            resetScale(lScale);
		           	mCallback.setScale(lScale);
		            invalidate();
	            }
	        } 

	        return true; 
        }
    }

}
