/*
 * Edits a description and a display flag, and lets the user pick one screen from a list read from
 * DataContentProvider. onCreateDialog builds the form and calls setupList, which queries the
 * provider and attaches a cursor adapter. Each time a row is bound, the adapter appends a
 * screenEntry to screenVector and wires up the row's check box, and tapping a box makes that entry
 * the only one flagged. Either dialog button sends a ContentValues row with the button code to
 * FragmentCallBack.updateRow. onStart creates screenVector before the list binds, and onDestroy
 * closes the cursor.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

public class DialogEditLDetail extends DialogFragment {

	private final static String TAG="DialogAddLDetail";
	/**
	 * Same values as the button codes the dialog listeners pass to updateAsset.
	 */
	public static int OK_BUTTON = -1;
	public static int CANCEL_BUTTON = -2;

	private EditText screenDesc;
	private ListView listItems;
	
	int mId;
	/**
	 * Read from the deskCode argument; nothing else in this class reads it.
	 */
	String mItemId;
	String mScreenDesc;
	/**
	 * Id of the chosen screen: it starts from the surname argument and is replaced by
	 * updateScreenEntry. bindView compares each row against it.
	 */
	String gScreenId;
	private int mDisplayName;
	private int mWidth;
	
	/**
	 * One entry is appended on every bind, so after rows are bound again it can hold more than one
	 * entry for the same screen.
	 */
	private Vector<screenEntry> screenVector;
	private SiteCursorAdapter mAdapter;
	private View itemView;
    /**
     * Columns read by bindView; _id is included because CursorAdapter needs a column named _id.
     */
    private static final String[ ] SCREEN_PROJECTION = {
                                                "_id",
                                                "screenId",
                                                "screenName"};
	/**
	 * Opened in setupList and held for the adapter until onDestroy.
	 */
	private Cursor cursor;
	
	private CheckBox mCheckBox;
	private FragmentCallBack callback;

	public static DialogEditLDetail newInstance() {
        DialogEditLDetail fragment = new DialogEditLDetail();
        return fragment;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle mBundle = getArguments();
        if (mBundle != null) { 

            mId = mBundle.getInt("_id");
            mItemId = mBundle.getString("deskCode");
            // The description travels under firstName and the chosen screen under surname;
            // updateAsset writes them back under the same keys.
            mScreenDesc = mBundle.getString("firstName");
            gScreenId = mBundle.getString("surname");
            mDisplayName = mBundle.getInt("displayName");
            mWidth = mBundle.getInt("SCREEN_WIDTH");
        }

		setCancelable(true);
	}

	@Override
	public void onStart() { 

		super.onStart();
		// Created on the first start only, so entries from earlier binds are kept. The list binds
		// its rows once the shown dialog is laid out, after this point.
		if (screenVector == null) {
			screenVector = new Vector<screenEntry>(10, 5);
		}
		AlertDialog mDialog = (AlertDialog)getDialog();
		if(mDialog != null) { 
			
			Window window = getDialog().getWindow();
			window.setGravity(Gravity.LEFT | Gravity.TOP);
			
			// position the dialog at a fixed offset from the top left corner
			WindowManager.LayoutParams params = window.getAttributes();
		    params.x = 30;
		    params.y = 100;
		    window.setAttributes(params);
		    // 380 dp in pixels, capped at mWidth - 40; for example, density 2.0 on a 720 px screen
		    // gives 760, which is cut to 680.
		    int lWidth = (int) (getResources().getDisplayMetrics().density * 380);
		    if (lWidth > mWidth - 40) { 
		    	lWidth = mWidth - 40;
		    }

		    mDialog.getWindow().setLayout(lWidth, WindowManager.LayoutParams.WRAP_CONTENT);

		}		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The list's cursor stays open while the dialog shows, and is closed with it.
		cursor.close();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

        itemView = LayoutInflater.from(getActivity())
                .inflate(R.layout.itemeditldialog, null);
        
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity(), R.style.dialogstyle1);
        screenDesc = (EditText)itemView.findViewById(R.id.screenDesc);
        listItems = (ListView)itemView.findViewById(R.id.dialogListId);
        mCheckBox = (CheckBox)itemView.findViewById(R.id.checked);

        // The flag is checked only when it is exactly 1; updateAsset writes back 1 or 0.
        if (mDisplayName == 1) { 
        	mCheckBox.setChecked(true);
        } else { 
        	mCheckBox.setChecked(false);
        }

        screenDesc.setText(mScreenDesc);
		dialogBuilder.setView(itemView);
		
		dialogBuilder.setPositiveButton(R.string.dialogButtonSave,
		new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int arg1) {
				updateAsset(-1);
			}
		});
		dialogBuilder.setNegativeButton(R.string.dialogButtonCancel,
		new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int arg1) {	
				updateAsset(-2);
			}
		});
		// Must run after listItems is looked up above, because it attaches the adapter to that
		// view.
		setupList();
		return dialogBuilder.create();

	}
	/**
	 * No selection or sort order is given, so every screen row comes back in the provider's
	 * default order.
	 */
	private void setupList() { 

	    ContentResolver cr = getActivity().getContentResolver();
	    
        cursor = cr.query(DataContentProvider.SCREEN_CONTENT_URI,
        		SCREEN_PROJECTION, null, null, null);
	    // Flags of 0 register no content observer, so the list does not refresh if the screen data
	    // changes while the dialog is open.
	    mAdapter = new SiteCursorAdapter(getActivity(), cursor, 0);
	    listItems.setAdapter(mAdapter);
	}

	private void updateAsset(int ButtonNo) { 

        // Same view as the screenDesc field, looked up again from itemView.
        EditText screenDesc = (EditText)itemView.findViewById(R.id.screenDesc);
        ContentValues lv_Content = new ContentValues();
        
        // This dialog does not edit these contact fields, so they are sent as empty strings, and
        // screenType is always set to D.
        lv_Content.put("title","");
        lv_Content.put("telNo","");
        lv_Content.put("mobileNo","");
        lv_Content.put("eMail","");
        lv_Content.put("notes", "");
        lv_Content.put("deskCode", "");
        lv_Content.put("_id", Integer.valueOf(mId));
        lv_Content.put("screenType","D");
        lv_Content.put("firstName", screenDesc.getText().toString());

    	if (mCheckBox.isChecked()) { 
    		mDisplayName = 1;
    	} else  { 
    		mDisplayName = 0;
    	}
    	lv_Content.put("displayName", Integer.valueOf(mDisplayName));
    	
        // Only the first flagged entry is used. If none is flagged, "surname" is left out of the
        // values. The entry of the box pre-checked in bindView starts flagged, and a tapped box
        // moves the flag through updateScreenEntry.
        for (int i = 0; i < screenVector.size(); i++) { 
       	
           	screenEntry mScreenEntry = screenVector.get(i);
           	if (mScreenEntry.getChecked()) { 
           		// For example, with entries A unflagged, B flagged and C flagged, surname is set
           		// to B's screen id.
           		lv_Content.put("surname",mScreenEntry.getScreenId());
           		break;
           	}
        }

		// The cast throws ClassCastException if the host does not implement FragmentCallBack.
		callback = (FragmentCallBack)getActivity();
		callback.updateRow(ButtonNo, lv_Content);

	}

	// check only the entry for the selected screen and clear the others
	private void updateScreenEntry(String mScreenId) {
		// Rows bound again pre-check the chosen screen.
		gScreenId = mScreenId;
        for (int i = 0; i < screenVector.size(); i++) { 
            screenEntry mFileEntry = screenVector.get(i);

            if (mFileEntry.getScreenId() == mScreenId) { 
             	// Both the entry's flag and its stored check box are set, so the flag updateAsset
             	// reads matches what the row shows.
             	mFileEntry.setChecked(true);
             	mFileEntry.getCheckBox().setChecked(true);
             	} else { 
             		mFileEntry.setChecked(false);
             		mFileEntry.getCheckBox().setChecked(false);
             	}
        }
	}

    /**
     * Links a screen's id and name to the check box it was bound to, plus a selected flag that
     * updateAsset reads.
     */
    class screenEntry { 

    	private String screenId;
    	private String screenName;
    	private boolean checked;
    	private CheckBox box;
    	
    	screenEntry(String mScreenId, boolean mChecked, String mScreenName, CheckBox cBox) { 
    		
    		screenId = mScreenId;
    		checked = mChecked;
    		box = cBox;
    		screenName = mScreenName;
    	}

    	String getScreenId() { 
    		return screenId;
    	}
    	boolean getChecked() { 
    		return checked;
    	}
    	String getScreenName() { 
    		return screenName;
    	}
    	CheckBox getCheckBox() { 
    		return box;
    	}
    	void setChecked(boolean mChecked) { 
    		checked = mChecked;
    	}
    }
    /**
     * Cursor adapter for the screen list: newView inflates row3, and bindView fills the row and
     * registers it in screenVector.
     */
    class SiteCursorAdapter extends CursorAdapter {
    	
    	private final static String TAG="SiteCursorAdapter";

    	private LayoutInflater cursorInflater;
 
    public SiteCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            cursorInflater = (LayoutInflater) context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
    }
 
    @Override
    public void bindView(View view, Context context, Cursor c) {
            // Both columns come from SCREEN_PROJECTION.
            String mScreenId = c.getString(c.getColumnIndex("screenId"));
            String mScreenName = c.getString(c.getColumnIndex("screenName"));
            TextView screenId = (TextView)view.findViewById(R.id.screenId);
            screenId.setText(mScreenId);
            
            TextView screenName = (TextView)view.findViewById(R.id.screen);
            screenName.setText(mScreenName);
            CheckBox cBox = (CheckBox)view.findViewById(R.id.checked);
            cBox.setEnabled(true);
            // Pre-checks the row for the screen passed under "surname", or the one chosen since.
            if (mScreenId.equals(gScreenId)) { 
            	cBox.setChecked(true);
            } else { 
            	cBox.setChecked(false);
            }
            screenEntry mFileEntry = new screenEntry(mScreenId,cBox.isChecked(),mScreenName,cBox);
            screenVector.add(mFileEntry);
            
            // The entry is stored as the tag so that the click listener can find which screen's
            // box was tapped.
            cBox.setTag(mFileEntry);
            // A new listener replaces any earlier one when a recycled row view is bound again.
            cBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					screenEntry lScreenEntry = (screenEntry) v.getTag();

					updateScreenEntry(lScreenEntry.getScreenId());
				}
            });
     }
 
    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
          // attachToRoot is false because the ListView adds the row view itself.
          View v = cursorInflater.inflate(R.layout.row3, parent, false);
          return v;
    }
 
    }
}
