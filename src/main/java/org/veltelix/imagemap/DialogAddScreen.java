/*
 * Shows a dialog that lists the file rows from the content provider. The user picks one file, and
 * on save the dialog inserts a screen row that links the entered screen id, name, scale and
 * display flag to that file. onCreateDialog queries the files and gives the cursor to the inner
 * adapter. onStart creates the selection store and swaps the Save button's handler for a
 * validator, so the dialog closes only once the input passes. bindView keeps one fileEntry per
 * file id in fileVector, which outlives row recycling and is what validation and insertion read.
 */
package org.veltelix.imagemap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

public class DialogAddScreen extends DialogFragment {
	private static final String TAG = "DialogAddScreen";
	/**
	 * Button codes passed to addScreen; only OK_BUTTON leads to an insert, and any other value
	 * does nothing.
	 */
	public static int OK_BUTTON = DialogInterface.BUTTON_POSITIVE;
	public static int CANCEL_BUTTON = DialogInterface.BUTTON_NEGATIVE;
	/**
	 * Columns read back by the duplicate screen id check; only the row count of that query is
	 * used.
	 */
	private static final String[] SCREEN_PROJECTION = new String[] {
		"_id", 
		"screenId",
		"screenName"
	};	
	private ListView listItems;
	private SiteCursorAdapter mAdapter;
	private FragmentDelCallBack callback;
	private Cursor cursor;
	private View itemView;
	private int mWidth;
	/**
	 * Selection state per file id, one entry for each file row bound so far; at most one entry is
	 * checked, as updateFileEntry enforces.
	 */
	private Vector<fileEntry> fileVector;
	/**
	 * Display-name checkbox from the dialog layout; it starts checked, and its state becomes the 0
	 * or 1 display value of the inserted row.
	 */
	CheckBox mCheckBox;

	public static DialogAddScreen newInstance() {
	    DialogAddScreen fragment = new DialogAddScreen();

	    return fragment;
	}
	
	@Override	 
	public void onCreate(Bundle savedInstanceState) {   
	    super.onCreate(savedInstanceState);
	    
		Bundle mBundle = getArguments();
		if (mBundle != null) {
			// SCREEN_WIDTH is compared with pixel widths in onStart to cap the dialog's width.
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
		// The inflated view is kept so the validator and addScreen can read its input fields after
		// the dialog is built.
		itemView = LayoutInflater.from(getActivity()).inflate(R.layout.itemaddscreendialog, null);
		listItems = (ListView) itemView.findViewById(R.id.dialogListId);
		mCheckBox = (CheckBox) itemView.findViewById(R.id.checked);
		mCheckBox.setChecked(true);
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(),R.style.dialogstyle1);
		dialogBuilder.setView(itemView);
		dialogBuilder.setPositiveButton(R.string.dialogButtonSave, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int arg1) {
		    	// This Save listener is superseded in onStart, where the button's own click
		    	// handler is replaced with the validating one.
		    	addScreen(OK_BUTTON);
		    }
		});	
		
		dialogBuilder.setNegativeButton(R.string.dialogButtonCancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int arg1) {
		    	// Cancel reaches addScreen with CANCEL_BUTTON, which inserts nothing; the dialog
		    	// then closes as usual.
		    	addScreen(CANCEL_BUTTON);
		    }
		});
		
		ContentResolver cr = getActivity().getContentResolver();
		// All columns of every file row; bindView reads _id and fileName from them.
		cursor = cr.query(DataContentProvider.FILE_CONTENT_URI, null, null, null, null);
		
		mAdapter = new SiteCursorAdapter(getActivity(), cursor, 0);
		listItems.setAdapter(mAdapter);
		
		return dialogBuilder.create();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Created on the first start only. bindView fills it with one entry per file row as rows
		// are shown, so it must exist before the list binds.
		if (fileVector == null) {
			fileVector = new Vector< fileEntry>(10, 5);
		}
	
		// safety check
		AlertDialog mDialog = (AlertDialog)getDialog();
		if (mDialog != null) {
			Window window = mDialog.getWindow();				
			// With TOP|LEFT gravity, the x and y below are offsets of 30 and 100 px from the
			// top-left corner.
			window.setGravity(Gravity.TOP | Gravity.LEFT);
			
			WindowManager.LayoutParams params = window.getAttributes();
			params.x = 30;
			params.y = 100;
			params.horizontalMargin = 0;
			params.verticalMargin = 0;
			window.setAttributes(params);
			
			// 380 times the density, e.g. 2.625 gives 997 px. The result is then capped at
			// mWidth - 40.
			int lWidth = (int) (380 * getResources().getDisplayMetrics().density);
			if (lWidth > (mWidth - 40)) {
				lWidth =  mWidth - 40;
			}
			
		    mDialog.getWindow().setLayout(lWidth, LayoutParams.WRAP_CONTENT);

		    // validate the input before letting the dialog close
		    Button positiveButton = (Button) mDialog.getButton(Dialog.BUTTON_POSITIVE);
	    	// Setting a listener on the button itself replaces the AlertDialog handler that
	    	// dismisses on any click, so a failed check leaves the dialog open with its message
	    	// shown.
	    	positiveButton.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
					Boolean wantToCloseDialog = false;
					
					TextView errorMessage = (TextView) itemView.findViewById(R.id.errorMessage);
					EditText screenIdInput = (EditText) itemView.findViewById(R.id.screenIdInput);
					String mInputScreenId = screenIdInput.getText().toString();
	                // Checks run in order and stop at the first failure: empty screen id, no file
	                // checked, empty screen name, then a screen id already stored. Each failure
	                // sets its own message.
	                if (mInputScreenId ==null || mInputScreenId.length()==0) {
	                	errorMessage.setText(getString(R.string.invalidScreenId));
	                } else {
	            		Boolean screenChecked = false;
	            		for (int i=0; i < fileVector.size(); i++) {
	            			fileEntry mFileEntry = fileVector.get(i);
	            			if (mFileEntry.getChecked()) {
	            				screenChecked = true;
	            				break;
	            			}
	            		}
	            		
	            		if (screenChecked == false) {
	   		        		errorMessage.setText(getString(R.string.invalidScreenNo));
	            		} else {
		                	EditText screenName = (EditText) itemView.findViewById(R.id.screenName);
		                
		                	if (screenName.getText() == null || screenName.getText().length() ==0) {
		                		errorMessage.setText(getString(R.string.invalidScreenDesc));
		                	} else {
								ContentResolver cr = getActivity().getContentResolver();
								String myWhere = "screenId = ?";
								// Looks for an existing screen row with the same id, passed as a
								// selection argument; e.g. entering an id that is already stored
								// gives a count of 1 and the duplicate message.
								Cursor cursor = cr.query(DataContentProvider.SCREEN_CONTENT_URI, SCREEN_PROJECTION, myWhere, new String[] {mInputScreenId}, null);
	
								if (cursor.getCount() == 0) {
									wantToCloseDialog = true;		
								} else {
			                		errorMessage.setText(getString(R.string.invalidDupScreenId));
								}
								// close the cursor
								cursor.close();
		                	}
	            		}
	                }
	                
	                // Only after every check passes is the row inserted and the dialog dismissed
	                // by hand.
	                if(wantToCloseDialog) {
			    		addScreen(OK_BUTTON);	
	                    dismiss();
	                }

	        }
	    });
			
		}
	}

    /**
     * Inserts one screen row for the checked file, and only when ButtonNo is OK_BUTTON. Inputs are
     * read from the dialog view, not passed in. Because updateFileEntry leaves at most one entry
     * checked, the loop inserts at most once and stops at the first match.
     */
    private void addScreen(int ButtonNo) {

    	
	    if(ButtonNo==OK_BUTTON){
	    	// The host activity is cast here, so it must implement FragmentDelCallBack or the cast
	    	// throws.
	    	callback = (FragmentDelCallBack) getActivity();
	    	
	    	EditText screenName = (EditText) itemView.findViewById(R.id.screenName);
	    	EditText screenId = (EditText) itemView.findViewById(R.id.screenIdInput);
	    	EditText scaleValue = (EditText) itemView.findViewById(R.id.screenScale);
	    	String scaleValueStr = scaleValue.getText().toString();
	    	// An empty scale field falls back to 10.
	    	if (scaleValueStr.length() == 0 || scaleValueStr == null) {
	    		scaleValueStr = "10";
	    	}
	    	// A number too large for an int counts as the largest scale. Parsed values are
	    	// clamped to 1..50, e.g. "75" becomes 50 and "0" becomes 1.
	    	int lv_scale;
	    	try {
	    		lv_scale = Integer.parseInt(scaleValueStr);
	    	} catch (NumberFormatException e) {
	    		lv_scale = 50;
	    	}
	    	if (lv_scale < 1) {
	    		lv_scale = 1;
	    	} else if (lv_scale > 50) {
	    		lv_scale = 50;
	    	}
	    	// 1 when the display-name box is checked, else 0.
	    	int mDisplayName = 0;
	    	
	    	if (mCheckBox.isChecked()) {
	    		mDisplayName = 1;
	    	}
	    		
    		for (int i=0; i < fileVector.size(); i++) {
    			fileEntry mFileEntry = fileVector.get(i);
    			if (mFileEntry.getChecked()) {
					// insert a record into screen list
					ContentValues lv_Content = new ContentValues();
					lv_Content.clear();
					lv_Content.put("screenId", screenId.getText().toString());
					lv_Content.put("screenName", screenName.getText().toString());
					lv_Content.put("fileName", mFileEntry.getFileName());
					lv_Content.put("setupScale", lv_scale);
					lv_Content.put("display", mDisplayName);
					// Every new screen starts at scale 10.0 and point 0,0, apart from the
					// setupScale just computed.
					lv_Content.put("scale", 10.0);
					lv_Content.put("xPoint", 0);
					lv_Content.put("yPoint", 0);
					
					ContentResolver cr = getActivity().getContentResolver();
					cr.insert(DataContentProvider.SCREEN_CONTENT_URI, lv_Content);	
					break;
	    			}
    		}
	    }
    	
    }

    /**
     * Returns the index in fileVector of the entry with this file id, or -1 when that row has not
     * been bound yet; a linear scan.
     */
    private int findFileEntry(int mId) {
    	int mRet = -1;
		for (int i=0; i < fileVector.size(); i++) {
			fileEntry mFileEntry = fileVector.get(i);
			if (mFileEntry.getId() == mId) {
				mRet = i;
				break;
			}
		}
		
		return mRet;
    }

    // only one file can be selected at a time
    private void updateFileEntry(int mId) {
		// Marks the entry with this id checked and clears every other one. Clicking an already
		// checked box therefore leaves it checked: the CheckBox toggles off, then setChecked(true)
		// turns it back on.
		for (int i=0; i < fileVector.size(); i++) {
			fileEntry mFileEntry = fileVector.get(i);
			if (mFileEntry.getId() == mId) {
				mFileEntry.setChecked(true);
			} else {
				mFileEntry.setChecked(false);
			}
		}
    }
    
    /**
     * Selection record for one file row; box is the CheckBox most recently bound to it, which may
     * since have been reused for another file's row.
     */
    class fileEntry {
    	private int id;
    	String fileName;
    	boolean checked;
    	CheckBox box;

    	fileEntry(int mId, boolean mChecked, String mFileName, CheckBox cBox) {
    		id = mId;
    		checked = mChecked;
    		box = cBox;
    		fileName = mFileName;
    	}
    	
    	int getId(){
    		return id;
    	}

    	boolean getChecked(){
    		return checked;
    	}

    	String getFileName() {
    		return fileName;
    	}
    	
    	CheckBox getCheckBox() {
    		return box;
    	}

    	void setChecked(boolean mChecked) {
    		checked = mChecked;
    		// Updates the CheckBox last bound to this entry, while that row still shows it.
    		if (box.getTag() == this) {
    			box.setChecked(mChecked);
    		}
    	}

    }
    
    /**
     * Fills each recycled list row from the file cursor and ties its CheckBox to the matching
     * fileEntry.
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
			String mFileName = c.getString( c.getColumnIndex("fileName"));
			
            TextView fileId = (TextView) view.findViewById(R.id.fileId);
            fileId.setText(Integer.toString(mId));
            
            TextView fileName = (TextView) view.findViewById(R.id.file);
            fileName.setText(mFileName);
            
		    CheckBox cBox = (CheckBox) view.findViewById(R.id.checked);
		    cBox.setEnabled(true);
		    // check if file is already checked
			int mReturn = findFileEntry(mId);
		    if (mReturn == -1) {
		    	// First bind of this file id: a new unchecked entry is stored and becomes the
		    	// box's tag.
		    	final fileEntry mFileEntry = new fileEntry(mId, false, mFileName, cBox);
		    	fileVector.add(mFileEntry);
			    cBox.setChecked(false);
			    
			    cBox.setTag(mFileEntry);

			    cBox.setOnClickListener(new View.OnClickListener(){  
			        @Override  
			        public void onClick(View v) {  
			        	// The entry is read from the tag rather than captured, because the view
			        	// may be rebound to another file, and each bind resets the tag to the file
			        	// the row now shows.
			        	fileEntry lScreenEntry = (fileEntry) v.getTag();
		        		updateFileEntry(lScreenEntry.getId());
			        }
			    });

		    } else {
		    	final fileEntry mFileEntry = fileVector.get(mReturn);
		    	// A recycled row now shows this file, so the entry takes over the box. The box is
		    	// set from the stored state, not from whatever the previous file left in it.
		    	mFileEntry.box = cBox;
		    	if (mFileEntry.getChecked()) {
				    cBox.setChecked(true);
		    	} else {
				    cBox.setChecked(false);
		    	}
		    
			    cBox.setTag(mFileEntry);

			    cBox.setOnClickListener(new View.OnClickListener(){  
			        @Override  
			        public void onClick(View v) {  
			        	fileEntry lScreenEntry = (fileEntry) v.getTag();
		        		updateFileEntry(lScreenEntry.getId());
			        }
			    });
			    		    	
		    }
        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup parent) {
            // Rows use the row2 layout, which must hold the fileId, file and checked views that
            // bindView looks up.
            return cursorInflater.inflate(R.layout.row2, parent, false);
        }
    }  	

}
