/*
 * Draws a pannable, zoomable picture from an image file, with an icon over it for each point held
 * by MyImageMap. Scale and setup scale come from MyImageMap.mScreen in tenths, so 10 means actual
 * size. The constructor and init load and measure the picture, and resetScale recomputes the
 * target sizes. onDraw rebuilds the scaled bitmaps whenever the scale differs from the one they
 * were made for. It then draws the picture at the pan offset, publishes that offset as
 * MyImageMap.invertMatrix, and draws each point's icon and label on top.
 */
package org.veltelix.imagemap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

public abstract class DataViewDraw extends View {
	public static final String TAG = "DataViewDraw";
	
	private static final int TEXT_SIZE = 16;
	
	private Paint textPaint;
	/**
	 * Static, so one callback is shared by every instance; init logs a failed decode through it,
	 * so setCallback must run before init meets that case.
	 */
	protected static FragmentCallBack mCallback;
	
	private float mWidth;
	private float mHeight;
	private float mNewWidth;
	private float mNewHeight;
	private float mIconWidth;
	private float mIconHeight;
	private float mNewIconWidth;
	private float mNewIconHeight;
	private float mIconPosAdjX;
	private float mIconPosAdjY;
	/**
	 * Scale that the current mScreen1 and m icon bitmaps were built for; onDraw rebuilds them when
	 * the scale read from mScreen differs.
	 */
	private float mOldScale;
	
	/**
	 * Holds only the pan translation, and it is reused for every icon draw, so icons get the pan
	 * on top of their own canvas translation.
	 */
	private Matrix matrix;			// used for drawing Image

	private HashMap<String,Bitmap> mStore = new HashMap<String,Bitmap>(2);
	private String mImageFile;
	private Bitmap menuIcon;
	
	private Context mContext;
	
	private Bitmap mScreen1;
	/**
	 * The m icons are the ones drawn at the current scale; the g icons keep the originals, so each
	 * rescale starts from full size and not from an earlier copy.
	 */
	private Bitmap mEIcon1;
	private Bitmap mEIcon2;
	private Bitmap mEIcon3;
	private Bitmap mPIcon1;
	private Bitmap mPIcon2;
	private Bitmap mPIcon3;
	private Bitmap mDIcon1;
	private Bitmap mDIcon2;
	private Bitmap mDIcon3;
	
	private Bitmap gEIcon1;
	private Bitmap gEIcon2;
	private Bitmap gEIcon3;
	private Bitmap gPIcon1;
	private Bitmap gPIcon2;
	private Bitmap gPIcon3;
	private Bitmap gDIcon1;
	private Bitmap gDIcon2;
	private Bitmap gDIcon3;
	
	public DataViewDraw(Context c,AttributeSet attrs) 
	{
		super(c,attrs);
		mContext = c;
		mOldScale = 0;
		mImageFile = MyImageMap.mScreen.getFileName();
		float lv_Scale = MyImageMap.mScreen.getScale();
		mOldScale = MyImageMap.mScreen.getScale();
		// mWidth, mHeight and the icon sizes are still 0 here, so this mostly writes the scale
		// back; init computes the real sizes further down.
		this.resetScale(lv_Scale);
		int lv_SetupScale  = MyImageMap.mScreen.getSetupScale();
				
    	matrix = new Matrix();
    	
    	menuIcon = BitmapFactory.decodeResource(getResources(), R.drawable.menuicon);
		
		mEIcon1 = BitmapFactory.decodeResource(getResources(), R.drawable.employicon6);
		mEIcon2 = BitmapFactory.decodeResource(getResources(), R.drawable.employicon7);
		mEIcon3 = BitmapFactory.decodeResource(getResources(), R.drawable.employicon8);
		
		mPIcon1 = BitmapFactory.decodeResource(getResources(), R.drawable.infoicon6);
		mPIcon2 = BitmapFactory.decodeResource(getResources(), R.drawable.infoicon7);
		mPIcon3 = BitmapFactory.decodeResource(getResources(), R.drawable.infoicon8);
		
		mDIcon1 = BitmapFactory.decodeResource(getResources(), R.drawable.drillicon6);
		mDIcon2 = BitmapFactory.decodeResource(getResources(), R.drawable.drillicon7);
		mDIcon3 = BitmapFactory.decodeResource(getResources(), R.drawable.drillicon8);
		

		
		gEIcon1 = BitmapFactory.decodeResource(getResources(), R.drawable.employicon6);
		gEIcon2 = BitmapFactory.decodeResource(getResources(), R.drawable.employicon7);
		gEIcon3 = BitmapFactory.decodeResource(getResources(), R.drawable.employicon8);
		
		gPIcon1 = BitmapFactory.decodeResource(getResources(), R.drawable.infoicon6);
		gPIcon2 = BitmapFactory.decodeResource(getResources(), R.drawable.infoicon7);
		gPIcon3 = BitmapFactory.decodeResource(getResources(), R.drawable.infoicon8);
		
		gDIcon1 = BitmapFactory.decodeResource(getResources(), R.drawable.drillicon6);
		gDIcon2 = BitmapFactory.decodeResource(getResources(), R.drawable.drillicon7);
		gDIcon3 = BitmapFactory.decodeResource(getResources(), R.drawable.drillicon8);
		
		
		// init reads the size of gEIcon1, so it must follow the icon decoding above.
		this.init();
		// Load Bitmaps at correct size
		if ((lv_Scale == 10) && (lv_SetupScale == 10))
		{
			mScreen1 = getNonScaledScreen();
		}
		else
		{
			int mxWidth = (int)mNewWidth ;
			int mxHeight = (int)mNewHeight;
			mScreen1 = getScaledScreen(mxWidth,mxHeight);
		}
		
		int lIconWidth = (int)mNewIconWidth;
		int lIconHeight = (int)mNewIconHeight;
	
		mEIcon1 = getScaledIcon(lv_Scale,lIconWidth,lIconHeight,gEIcon1);
		mEIcon2 = getScaledIcon(lv_Scale,lIconWidth,lIconHeight,gEIcon2);
		mEIcon3 = getScaledIcon(lv_Scale,lIconWidth,lIconHeight,gEIcon3);
		
		mPIcon1 = getScaledIcon(lv_Scale,lIconWidth, lIconHeight,gPIcon1);
		mPIcon2 = getScaledIcon(lv_Scale,lIconWidth, lIconHeight,gPIcon2);
		mPIcon3 = getScaledIcon(lv_Scale,lIconWidth, lIconHeight,gPIcon3);
		
		mDIcon1 = getScaledIcon(lv_Scale,lIconWidth,lIconHeight,gDIcon1);
		mDIcon2 = getScaledIcon(lv_Scale,lIconWidth,lIconHeight,gDIcon2);
		mDIcon3 = getScaledIcon(lv_Scale,lIconWidth, lIconHeight,gDIcon3);
		
        // For example, density 2 gives 16 * 2.5 = 40 px.
        int mTextSize = (int) (TEXT_SIZE * (getResources().getDisplayMetrics().density + 0.5));
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(mTextSize);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        
	}
	
	@Override
	public void onDraw(Canvas myCanvas)
	{
		super.onDraw(myCanvas);

		int i;
		
		float lv_SetScale  = MyImageMap.mScreen.getScale();
		float lv_SetupScale  = MyImageMap.mScreen.getSetupScale();
		float lv_SetXPoint = MyImageMap.mScreen.getXPoint();
		float lv_SetYPoint = MyImageMap.mScreen.getYPoint();
		
		
		// Load Bitmaps at correct size
		if (lv_SetScale != mOldScale)
		{
			// These sizes come from the last init or resetScale call, so a scale change has to go
			// through resetScale before this redraw for the bitmaps to match it.
			int lIconWidth = (int)mNewIconWidth;
			int lIconHeight = (int)mNewIconHeight;
			
			mEIcon1 = getScaledIcon(lv_SetScale,lIconWidth, lIconHeight,gEIcon1);
			mEIcon2 = getScaledIcon(lv_SetScale,lIconWidth, lIconHeight,gEIcon2);
			mEIcon3 = getScaledIcon(lv_SetScale,lIconWidth,lIconHeight,gEIcon3);
			
			mPIcon1 = getScaledIcon(lv_SetScale,lIconWidth, lIconHeight,gPIcon1);
			mPIcon2 = getScaledIcon(lv_SetScale,lIconWidth, lIconHeight,gPIcon2);
			mPIcon3 = getScaledIcon(lv_SetScale,lIconWidth, lIconHeight,gPIcon3);
			
			mDIcon1 = getScaledIcon(lv_SetScale,lIconWidth, lIconHeight,gDIcon1);
			mDIcon2 = getScaledIcon(lv_SetScale,lIconWidth, lIconHeight,gDIcon2);
			mDIcon3 = getScaledIcon(lv_SetScale,lIconWidth, lIconHeight,gDIcon3);
		
			if ((lv_SetScale == 10) && (lv_SetupScale ==10))
			{
				mScreen1 = getNonScaledScreen();
			}
			else
			{
				int lWidth = (int)mNewWidth;
				int lHeight = (int)mNewHeight;
				mScreen1 = getScaledScreen(lWidth, lHeight);
			}
			// The store can be empty, for example after clearImage; init then decodes the file
			// again and recomputes the sizes before scaling.
			if (mScreen1 == null)
			{
				init();
				int lWidth = (int)mNewWidth;
				int lHeight = (int)mNewHeight;
				mScreen1 = getScaledScreen(lWidth, lHeight);		
			}
			mOldScale = lv_SetScale;
		}	
		
		myCanvas.save();
		// A copy of this matrix is published below, so resetting matrix at the end of onDraw does
		// not change what MyImageMap holds.
		matrix.setTranslate(lv_SetXPoint,lv_SetYPoint);
		myCanvas.setMatrix(matrix);
		if (mScreen1 != null)
			myCanvas.drawBitmap(mScreen1,0,0,null);

		// Store values for inverting for finger points
		
		MyImageMap.invertMatrix = new Matrix(this.matrix);

		myCanvas.restore();
		
		// Turns tenths into factors, so 15 becomes 1.5.
		float lv_SetScaleRatio = lv_SetScale / 10;

		float lv_SetupScaleRatio = lv_SetupScale / 10;
		
		// Draw Bitmap Icons at correct size after drawing Image
		float mXPointMenu = 0f;
		float mYPointMenu = 0f;
		boolean mMenuDraw = false;
		
		for (i=0;i< MyImageMap.getPointsCount();i++)
		{
			MyImageMap.Points mPointItem = MyImageMap.getPoint(i);
			float mXPoint2 = mPointItem.getXPoint();
			float mYPoint2 = mPointItem.getYPoint();
			
			// Point coordinates are in unscaled image pixels. For example, x 200 at scale 15 and
			// setup scale 10 gives 300, and with a 72 px icon the icon starts at 300 - 36 = 264.
			float fXPoint1 = lv_SetScaleRatio * mXPoint2 * lv_SetupScaleRatio;
			
			float fYPoint1 =  lv_SetScaleRatio * mYPoint2 * lv_SetupScaleRatio;
			
			float mXPoint1 =  Math.round(fXPoint1);
			float mYPoint1 =  Math.round(fYPoint1);

			// "M" points get no marker, and the last one seen fixes the menu icon's place. Drawing
			// with matrix adds the pan back, so the icon lands on the raw point: point (50,40)
			// with pan (-100,-30) translates by (150,70), and matrix then moves it to (50,40).
			if (mPointItem.getScreenType().equals("M"))
			{
				mXPointMenu = mXPoint2 - lv_SetXPoint;
				mYPointMenu = mYPoint2 - lv_SetYPoint;
				mMenuDraw = true;
				
			}
			else
			{
			
				myCanvas.save();							// Save current Screen
				// matrix adds the pan on top of this translation, so the icon centre lands on the
				// scaled point inside the panned picture.
				myCanvas.translate(mXPoint1 - mIconPosAdjX,mYPoint1 - mIconPosAdjY);		// Move point icons not background
				
				// Dragged wins over selected, so a point with both flags at 1 shows the third
				// icon; any type other than "D" or "P" uses the E icons.
				if  (mPointItem.getScreenType().equals("D"))
				{
					if(mPointItem.getDragged() == 1)
						myCanvas.drawBitmap(mDIcon3,matrix,null);
				
					else if (mPointItem.getSelected() == 1)
						myCanvas.drawBitmap(mDIcon2,matrix,null);
				
					else
						myCanvas.drawBitmap(mDIcon1,matrix,null);
				}
				else if (mPointItem.getScreenType().equals("P"))
				{
					if(mPointItem.getDragged() == 1)
						myCanvas.drawBitmap(mPIcon3,matrix,null);
				

					else if (mPointItem.getSelected() == 1)
						myCanvas.drawBitmap(mPIcon2,matrix,null);
				

					else
						myCanvas.drawBitmap(mPIcon1,matrix,null);
				}
				else	
				{	
					if(mPointItem.getDragged() == 1)
						myCanvas.drawBitmap(mEIcon3,matrix,null);
			
					else if (mPointItem.getSelected() == 1)
						myCanvas.drawBitmap(mEIcon2,matrix,null);
			
					else
						myCanvas.drawBitmap(mEIcon1,matrix,null);	
				}
			
			
				myCanvas.restore();	
			} // not M Screen
			// The label is drawn below the icon (+mIconPosAdjY), whatever the point's type,
			// including "M".
			if (mPointItem.getDisplayName() == 1)
			{
				myCanvas.save();
				myCanvas.translate(mXPoint1 - mIconPosAdjX,mYPoint1 + mIconPosAdjY);		// Move point icons not background
				myCanvas.drawBitmap(MyImageMap.getBitmapSelected(mPointItem.getId()),matrix,null);
				
				myCanvas.restore();
			}			

		}
		if(mMenuDraw)
		{
			myCanvas.save();
			myCanvas.translate(mXPointMenu,mYPointMenu);
			myCanvas.drawBitmap(menuIcon,matrix,null);
			myCanvas.restore();
		}
		// Resets the shared matrix and the canvas transform, so the pan does not carry into
		// anything drawn later on this canvas.
		matrix.setTranslate(0,0);
		myCanvas.setMatrix(matrix);
	}
	


	/**
	 * Returns a new bitmap of the given size made from the stored picture, or null when nothing is
	 * stored; filtering is off, so pixels are sampled without smoothing.
	 */
	private Bitmap getScaledScreen(int width,int height)
	{
		Bitmap screen1;
		Bitmap newScreen;
		
		screen1 = mStore.get("MAIN");
		if (screen1 == null)
			newScreen = null;
		else
			newScreen = Bitmap.createScaledBitmap(screen1,width,height,false);
		return newScreen;
	}
	
	/**
	 * Returns the stored picture itself, not a copy, or null when the store is empty.
	 */
	private Bitmap getNonScaledScreen()
	{
		Bitmap screen1;

		screen1 = mStore.get("MAIN");
		return screen1;
	}
	
	/**
	 * At scale 10 the original is returned as is, so an m field and its g original can then be the
	 * same bitmap.
	 */
	private Bitmap getScaledIcon(float lScale,int width,int height,Bitmap bitIcon)
	{
		Bitmap iconBitmap;
		if (lScale != 10)
			iconBitmap = Bitmap.createScaledBitmap(bitIcon,width,height,false);
		else
			iconBitmap = bitIcon;
		
		return iconBitmap;

	}
	
/**
 * Reloads the picture and recomputes every target size from the current scale. If decoding throws
 * OutOfMemoryError, nothing is put, so the store stays empty. Example: 800 by 600 at scale 15 and
 * setup scale 10 gives 1200 by 900, and a 72 px icon becomes 108 with a 54 px offset.
 */
public void init()
	{
		mStore.clear();
		float lv_SetupScale  = MyImageMap.mScreen.getSetupScale();
		Bitmap screen1 = null;

		try {
			screen1 = BitmapFactory.decodeFile(mImageFile);
			mStore.put("MAIN",screen1);
		} catch (OutOfMemoryError e) {
			mCallback.outputLogEntry("DataViewBack.init()", mImageFile);
		}
		
		
		// An image that cannot be decoded leaves the sizes at 0 and the map without a picture.
		if (screen1 != null) {
			mWidth = screen1.getWidth();
			mHeight = screen1.getHeight();
		}
		
		// Every icon is placed with offsets taken from the size of gEIcon1.
		mIconWidth = gEIcon1.getWidth();
		mIconHeight = gEIcon1.getHeight();
		
		float lv_scale = MyImageMap.mScreen.getScale();

		mNewWidth = Math.round((lv_scale / 10) *	(lv_SetupScale /10) * mWidth);
		mNewHeight = Math.round((lv_scale / 10) * (lv_SetupScale /10) * mHeight);
		
		// Icons follow the scale only; the setup scale affects the picture and the point positions
		// but not the icon size.
		mNewIconWidth = Math.round((lv_scale / 10) * mIconWidth);
		mNewIconHeight = Math.round((lv_scale / 10) * mIconHeight);
		
		mIconPosAdjX = Math.round(mNewIconWidth / 2);
		mIconPosAdjY = Math.round(mNewIconHeight /2);

	}
	
	/**
	 * Same arithmetic as init, but from the sizes already measured, without reloading. The
	 * invalidate leads to onDraw, which rebuilds the bitmaps if gScale differs from mOldScale.
	 */
	protected void resetScale(float gScale)
	{
		float lv_SetupScale  = MyImageMap.mScreen.getSetupScale();

		mNewWidth = Math.round((gScale / 10) *(lv_SetupScale /10) *mWidth);
		mNewHeight = Math.round((gScale / 10) * (lv_SetupScale/10) * mHeight);
		
		mNewIconWidth = Math.round((gScale / 10) * mIconWidth);
		mNewIconHeight = Math.round((gScale / 10) * mIconHeight);
		
		mIconPosAdjX = Math.round(mNewIconWidth / 2);
		mIconPosAdjY = Math.round(mNewIconHeight /2);
		MyImageMap.mScreen.setScale(gScale);
		
		invalidate();
	}
	
	
	public void restoreCanvas()
	{

		invalidate();
	}
	
	// used to set the call back for the map activity
	protected static void setCallback(FragmentCallBack callback) 
	{
		mCallback = callback;
	}
	
	/**
	 * The picture already shown stays until the next scale change, when onDraw finds the store
	 * empty and reloads the file through init.
	 */
	protected void clearImage()
	{
		mStore.clear();
	}
	
	}
