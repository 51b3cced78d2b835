/*
 * Shows a dialog that lists every file row from the content provider with a check box each, plus
 * screen name and screen id fields, and on OK inserts a screen row for the checked file.
 * onCreateDialog builds the view and queries the file cursor, which the adapter binds row by row.
 * Each bound row appends a fileEntry to fileVector, which bindView, the check box click handler
 * and updateAsset all share. Clicking a box runs updateScreenEntry, which keeps a single file id
 * checked, and the cursor is closed in onDestroy.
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

public class DataAddScreenDialog extends DialogFragment
{
	private static final String TAG = "DataAddScreenDialog";
	/**
	 * Button codes passed to updateAsset; they reuse the AlertDialog button constants, so the same
	 * values name the positive and negative buttons.
	 */
	public static int OK_BUTTON = AlertDialog.BUTTON_POSITIVE;
	public static int CANCEL_BUTTON = AlertDialog.BUTTON_NEGATIVE;
	private Cursor cursor;
	private SiteCursorAdapter mAdapter;
	/**
	 * Gains one entry per bindView call, so a file bound more than once has several entries with
	 * the same id, and updateScreenEntry updates each matching one rather than stopping at the
	 * first.
	 */
	private Vector<fileEntry> fileVector;
	private ListView listItems;
	/**
	 * Kept so updateAsset can read the two text fields from the inflated layout when OK is
	 * pressed.
	 */
	private View itemView;
	private FragmentDelCallBack callback;

	public static DataAddScreenDialog newInstance() 
	{
	    DataAddScreenDialog fragment = new DataAddScreenDialog();
	    return fragment;
	}	
	
	@Override
	public void onStart()
	{
	   	super.onStart();    
	   	// Created on the first start only, so entries from earlier bindings are kept when the
	   	// dialog starts again.
	   	if (fileVector == null) {
	   		fileVector = new Vector<fileEntry> (10, 5);
	   	}
	   	final AlertDialog mDialog = (AlertDialog) getDialog();  	   	
	   	if (mDialog != null)
	   	{
	   		Window window = DataAddScreenDialog.this.getDialog().getWindow();
	   		// With top-left gravity, the x and y set below are offsets from the screen's top-left
	   		// corner.
	   		window.setGravity(Gravity.TOP | Gravity.LEFT);
	   		WindowManager.LayoutParams params = window.getAttributes(); 
	 
	        // set top location of dialog.
	        params.x = 30; // left X location
	        params.y = 100; // top Y location
	        window.setAttributes(params); 
	   		
	   		// The width is 380 times the density, so at 2.625 it is 997 px.
	   		mDialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().density * 380), WindowManager.LayoutParams.WRAP_CONTENT);
	   	}
	}  
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Back dismisses the dialog without either button listener running, so no screen row is
        // inserted.
        setCancelable(true);                
    }
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list's cursor stays open while the dialog shows, and is closed with it.
        cursor.close();
    }

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
	{
	    LayoutInflater mInflater = LayoutInflater.from(getActivity());
	    // A null parent is fine here because AlertDialog.Builder attaches the view through
	    // setView.
	    itemView = mInflater.inflate(R.layout.adddialog, null);
	    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(),R.style.dialogstyle);        
	    listItems = (ListView) itemView.findViewById(R.id.dialogListId);
	    dialogBuilder.setView(itemView);
	    dialogBuilder.setPositiveButton(R.string.dialogButtonOk, new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int arg1) 
            {
   	            updateAsset(OK_BUTTON);  	        	
            }
	      });            
	    // Cancel button, user cancels adding the screen.
	    dialogBuilder.setNegativeButton(R.string.dialogButtonCancel, new DialogInterface.OnClickListener()
	    {
            public void onClick(DialogInterface dialog, int arg1)
            {
            	updateAsset(CANCEL_BUTTON);
            }
        });
	    // Must follow the findViewById above, since setupList sets the adapter on listItems.
	    setupList();	    
	    return (dialogBuilder.create());
	}	
	
    private void setupList()
    {
        ContentResolver cr = getActivity().getContentResolver();
        String selection = null;
        String[] selectionArgs = null;
        // No projection, selection or sort order, so every row of the file table is listed with
        // all its columns.
        cursor = cr.query(DataContentProvider.FILE_CONTENT_URI, null, selection, selectionArgs, null);                 
        mAdapter = new SiteCursorAdapter(getActivity(), cursor, 0);               
        listItems.setAdapter(mAdapter);
    }       
    
	/**
	 * Only the OK code does any work: it inserts one screen row from the first checked entry in
	 * fileVector and the two text fields. The activity must implement FragmentDelCallBack or the
	 * cast throws. With nothing checked, no row is inserted.
	 */
	private void updateAsset(int ButtonNo)
	{
		if (ButtonNo == OK_BUTTON)
		{
			callback = (FragmentDelCallBack) getActivity();
			EditText screenName = (EditText) itemView.findViewById(R.id.screenName);
			EditText screenId = (EditText) itemView.findViewById(R.id.screenIdInput);
    	
			for(int i = 0; i < fileVector.size(); i++)
			{	
				fileEntry mFileEntry = fileVector.get(i);
				if (mFileEntry.getChecked())
				{
					ContentValues lv_Content = new ContentValues();
           	
					lv_Content.clear();
					lv_Content.put("screenId", screenId.getText().toString());
					lv_Content.put("screenName", screenName.getText().toString());
					lv_Content.put("fileName", mFileEntry.getFileName());
					// Only the id, name and file come from the dialog; these remaining columns get
					// the same fixed values for every inserted screen.
					lv_Content.put("display", 1);
					lv_Content.put("scale", 10.0);
					lv_Content.put("xPoint", 0);
					lv_Content.put("yPoint", 0);
					
           	
					ContentResolver cr = getActivity().getContentResolver();           
					cr.insert(DataContentProvider.SCREEN_CONTENT_URI, lv_Content);
					// Leaving after the first insert gives one screen row per OK, even when
					// duplicate entries for the same id are all checked.
					break;           	
				}
			}
		}
	}
	
    /**
     * Acts like a radio group: every entry whose id matches is checked and all others are cleared,
     * both in the stored flag and on the check box view. For example, with entries for ids 3, 5
     * and 5, clicking id 5 leaves 3 unchecked and both 5 entries checked, and clicking an already
     * checked box keeps it checked.
     */
    private void updateScreenEntry(int mId)
    {
    	for(int i = 0; i < fileVector.size(); i++)
    	{	
    		fileEntry mFileEntry = fileVector.get(i);
    		if (mFileEntry.getId() == mId)
    		{
    			mFileEntry.setChecked(true);
    			mFileEntry.getCheckBox().setChecked(true);
    		}
    		else//Not the checkbox being altered
    		{
    			mFileEntry.setChecked(false);
    			mFileEntry.getCheckBox().setChecked(false);
    		}    		
    	}
    }	
	
	/**
	 * Record of one bound row: the file id and name, the checked flag that updateAsset reads, and
	 * the check box that updateScreenEntry sets.
	 */
	class fileEntry
	{
		private int id;
		boolean checked;
		CheckBox box;
		String fileName;		
				
		fileEntry(int mId,boolean mChecked, String mFileName, CheckBox cBox )
		{
			id = mId;
			checked = mChecked;
			box = cBox;
			fileName = mFileName;			
		}
		
		int getId()
		{
			return(id);
		}
		
		boolean getChecked()
		{
			return(checked);
		}
		
		String getFileName()
		{
			return(fileName);
		}
		
		CheckBox getCheckBox()
		{
			return(box);
		}
		
		void setChecked(boolean mChecked)
		{
			checked = mChecked;
		}
	}

	/**
	 * newView inflates a row2 row, and bindView fills it from the cursor and registers its
	 * fileEntry.
	 */
	class SiteCursorAdapter extends CursorAdapter
	{
		private static final String TAG = "SiteCursorAdapter";
		private LayoutInflater cursorInflater;        
       
		public SiteCursorAdapter(final Context context, final Cursor c, int flags)
		{
			super(context, c, flags);        	
			cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
       
		@Override
		public void bindView(View view, Context context, Cursor c)
		{
			// The cursor must supply _id and fileName columns.
			final int mId = c.getInt(c.getColumnIndex("_id"));
			final String mFileName = c.getString(c.getColumnIndex("fileName"));
			
			// Set the content of the file ID column
			TextView fileId = (TextView) view.findViewById(R.id.fileId);
			fileId.setText(Integer.toString(mId));
            
			// Set the content of the file column
			TextView fileName = (TextView) view.findViewById(R.id.file);

			fileName.setText(mFileName);
            
			// Set up the entry check box of the row
			final CheckBox cBox = (CheckBox) view.findViewById(R.id.checked);
			cBox.setEnabled(true);
			// Rows start unchecked, or checked when their file already is, matching the new entry
			// below.
			cBox.setChecked(false);			
			for (fileEntry mOldEntry : fileVector) {
				if (mOldEntry.getId() == mId && mOldEntry.getChecked()) {
					cBox.setChecked(true);
				}
			}
			
			// Created required functionality to support a single checked element
			final fileEntry mFileEntry = new fileEntry(mId, cBox.isChecked(), mFileName, cBox);
			fileVector.add(mFileEntry);
			// The tag lets the click handler find the entry whose box was clicked.
			cBox.setTag(mFileEntry);
			cBox.setOnClickListener(new View.OnClickListener()
			{	                    		
				@Override
				public void onClick(View v)
				{
					fileEntry lScreenEntry = (fileEntry)v.getTag();										
					// By now the box has already toggled itself; updateScreenEntry then sets its
					// final state and clears every other box.
					updateScreenEntry(lScreenEntry.getId());
				}
			});        	        
		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent)
		{
			// Attach is false because the ListView adds the row itself.
			return cursorInflater.inflate(R.layout.row2, parent, false);
		} 
	}
}
