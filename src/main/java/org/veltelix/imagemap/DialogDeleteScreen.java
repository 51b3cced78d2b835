/*
 * Lists every stored screen with a checkbox and, on Delete, passes the screenId of each checked
 * row to the host activity's deleteData. onCreateDialog queries the screens and binds them through
 * the inner adapter. onStart creates screenVector, which keeps each bound screen's checked state
 * by row _id so it survives row recycling. Cancel and dismissal delete nothing.
 */
package org.veltelix.imagemap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

public class DialogDeleteScreen extends DialogFragment {
	private static final String TAG = "DialogDeleteScreen";
	/**
	 * Button codes handed to deleteScreen; only DELETE_BUTTON triggers a deletion.
	 */
	public static int DELETE_BUTTON = DialogInterface.BUTTON_POSITIVE;
	public static int CANCEL_BUTTON = DialogInterface.BUTTON_NEGATIVE;
	/**
	 * Columns loaded for the list; bindView reads all three.
	 */
	private static final String[] PROJECTION = new String[] {
		"_id", 
		"screenId",
		"screenName"
	};	
	private ListView listItems;
	private SiteCursorAdapter mAdapter;
	private FragmentDelCallBack callback;
	private Cursor cursor;
	private View itemView;
	/**
	 * Checked state per bound screen row, keyed by row _id; a row never scrolled into view has no
	 * entry and so is never deleted.
	 */
	private Vector<screenEntry> screenVector;
	private int mWidth;

	public static DialogDeleteScreen newInstance() {
	    DialogDeleteScreen fragment = new DialogDeleteScreen();
	    fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogstyle);

	    return fragment;
	}
	
	@Override	 
	public void onCreate(Bundle savedInstanceState) {   
	    super.onCreate(savedInstanceState);
	    
		Bundle mBundle = getArguments();
		if (mBundle != null) {
			mWidth = mBundle.getInt("SCREEN_WIDTH");
		}
		
		setCancelable(true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The list's cursor stays open while the dialog shows, and is closed with it.
		cursor.close();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		itemView = LayoutInflater.from(getActivity()).inflate(R.layout.deletedialog, null);
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(),R.style.dialogstyle1);
		listItems = (ListView) itemView.findViewById(R.id.dialogListId);
		dialogBuilder.setView(itemView);
		dialogBuilder.setPositiveButton(R.string.dialogButtonDelete, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int arg1) {
		    	deleteScreen(DELETE_BUTTON);
		    }
		});	
		
		dialogBuilder.setNegativeButton(R.string.dialogButtonCancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int arg1) {
		    	deleteScreen(CANCEL_BUTTON);
		    }
		});
		
		ContentResolver cr = getActivity().getContentResolver();
		// Every screen row, unfiltered.
		cursor = cr.query(DataContentProvider.SCREEN_CONTENT_URI, PROJECTION, null, null, null);
		
		mAdapter = new SiteCursorAdapter(getActivity(), cursor, 0);
		listItems.setAdapter(mAdapter);
		
		return dialogBuilder.create();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	
		// Created on the first start only. bindView adds an entry per screen row as rows are shown.
		if (screenVector == null) {
			screenVector = new Vector< screenEntry>(10, 5);
		}
		
		// safety check
		AlertDialog mDialog = (AlertDialog)getDialog();
		if (mDialog != null) {
			Window window = getDialog().getWindow();				
			// With TOP|LEFT gravity, the window sits 30 px from the left and 100 px from the top.
			window.setGravity(Gravity.TOP | Gravity.LEFT);
			
			WindowManager.LayoutParams params = window.getAttributes();
			params.x = 30;
			params.y = 100;
			window.setAttributes(params);
			
			// 380 times the density, e.g. 2.625 gives 997 px, capped at mWidth - 40.
			int lWidth = (int) (380 * getResources().getDisplayMetrics().density);
			if (lWidth > (mWidth - 40)) {
				lWidth =  mWidth - 40;
			}
			
		    mDialog.getWindow().setLayout(lWidth, LayoutParams.WRAP_CONTENT);
		}
	}

    /**
     * Collects the screenIds of checked entries and passes them to the activity's deleteData; with
     * nothing checked, an empty array is still passed. The first pass counts so the second can
     * fill an array of exact size. E.g. three entries with the second and third checked give a
     * length-2 array, in the order the rows were first bound.
     */
    private void deleteScreen(int ButtonNo) {

    	
	    if(ButtonNo==DELETE_BUTTON){
	    	// The host activity must implement FragmentDelCallBack, since the cast throws
	    	// otherwise.
	    	callback = (FragmentDelCallBack) getActivity();
	    	
	    	int mCount = 0;
	    	for (int i=0; i < screenVector.size(); i++) {
	    		screenEntry mScreenEntry = screenVector.get(i);
	    		if (mScreenEntry.getChecked()) {
	    			mCount++;
	    		}	    		
	    	}
	    	
	    	String[] mScreenId = new String[mCount];
	    	int mNo = 0;
	    	for (int i=0; i < screenVector.size(); i++) {
	    		screenEntry mScreenEntry = screenVector.get(i);
	    		if (mScreenEntry.getChecked()) {
	    			mScreenId[mNo++] = mScreenEntry.getScreenId();
	    		}	    		
	    	}
	    		
		    callback.deleteData(mScreenId);
	    }
    	
    }
    
    /**
     * Index of the entry for this row _id in screenVector, or -1 if it has not been bound; a
     * linear scan.
     */
    private int findScreenEntry(int mId) {
    	int mRet = -1;
		for (int i=0; i < screenVector.size(); i++) {
			screenEntry mScreenEntry = screenVector.get(i);
			if (mScreenEntry.getId() == mId) {
				mRet = i;
				break;
			}
		}
		
		return mRet;
    }

    /**
     * Sets the state of the first entry with this _id. Ids are unique in the vector because
     * bindView adds an entry only when findScreenEntry finds none.
     */
    private void updateScreenEntry(int mId, boolean mChecked) {
		for (int i=0; i < screenVector.size(); i++) {
			screenEntry mScreenEntry = screenVector.get(i);
			if (mScreenEntry.getId() == mId) {
	    		mScreenEntry.setChecked(mChecked);
	    		break;
			}
		}
    }
    
    /**
     * Checkbox state for one screen row. It holds no view, and bindView copies checked into
     * whichever box shows the row. Any number of screens may be checked at once.
     */
    class screenEntry {
    	private int id;
    	private String screenId;
    	boolean checked;

    	screenEntry(int mId, String mScreenId, boolean mChecked) {
    		id = mId;
    		screenId = mScreenId;
    		checked = mChecked;
    	}
    	
    	int getId(){
    		return id;
    	}

    	String getScreenId(){
    		return screenId;
    	}

    	boolean getChecked(){
    		return checked;
    	}

    	void setChecked(boolean mChecked) {
    		checked = mChecked;
    	}

    }
    
    /**
     * Binds each screen row and keeps its CheckBox in step with screenVector.
     */
    class SiteCursorAdapter extends CursorAdapter {
    	private static final String TAG = "SiteCursorAdapter";
        private LayoutInflater cursorInflater;

        public SiteCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void bindView(View view, Context context, Cursor c) {
        	
			int mId = c.getInt( c.getColumnIndex("_id"));
			String mScreenId = c.getString( c.getColumnIndex("screenId"));
			String mScreenName = c.getString( c.getColumnIndex("screenName"));
			
            TextView screenId = (TextView) view.findViewById(R.id.screenId);
            screenId.setText(mScreenId);
            
            TextView screenName = (TextView) view.findViewById(R.id.screen);
            screenName.setText(mScreenName);
            
		    CheckBox cBox = (CheckBox) view.findViewById(R.id.checked);
		    cBox.setEnabled(true);
		    // check if screen is already checked
			int mReturn = findScreenEntry(mId);
		    if (mReturn == -1) {
		    	// First bind of this _id: a new unchecked entry is added and set as the box's tag.
		    	final screenEntry mScreenEntry = new screenEntry(mId, mScreenId, false);
		    	screenVector.add(mScreenEntry);
			    cBox.setChecked(false);
			    
			    cBox.setTag(mScreenEntry);

			    cBox.setOnClickListener(new View.OnClickListener(){  
			        @Override  
			        public void onClick(View v) {  
			        	// The CheckBox has already toggled when onClick runs, so isChecked is the
			        	// new state. It is copied into the entry found through the row's current
			        	// tag.
			        	screenEntry lScreenEntry = (screenEntry) v.getTag();
			        	
			            if (((CheckBox) v).isChecked()) {
			            	updateScreenEntry(lScreenEntry.getId(), true);
			            } else {
			            	updateScreenEntry(lScreenEntry.getId(), false);
			            }
			        }
			    });

		    } else {
		    	final screenEntry mScreenEntry = screenVector.get(mReturn);
		    	// Restores the stored state on a recycled row so it does not show the previous
		    	// screen's check.
		    	if (mScreenEntry.getChecked()) {
				    cBox.setChecked(true);
		    	} else {
				    cBox.setChecked(false);
		    	}
		    
			    cBox.setTag(mScreenEntry);

			    cBox.setOnClickListener(new View.OnClickListener(){  
			        @Override  
			        public void onClick(View v) {  
			        	screenEntry lScreenEntry = (screenEntry) v.getTag();
			        	
			            if (((CheckBox) v).isChecked()) {
			            	updateScreenEntry(lScreenEntry.getId(), true);
			            } else {
			            	updateScreenEntry(lScreenEntry.getId(), false);
			            }
			        }
			    });
			    		    	
		    }
        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup parent) {
            // Rows use the row1 layout, which must provide the screenId, screen and checked views.
            return cursorInflater.inflate(R.layout.row1, parent, false);
        }
    }  	

}
