/*
 * Shows a dialog listing the import files of one type from DataContentProvider, with a check box
 * on each row, and hands the chosen file name to the hosting activity. The type and the screen
 * width come from the fragment arguments FILETYPE and SCREEN_WIDTH. setupList opens the list's
 * cursor during onCreateDialog, and onDestroy closes it. As rows bind, each file id gets one
 * fileEntry in fileVector, which keeps its check state while rows are reused, and a click leaves
 * only that entry checked. Import passes the first checked file to importCsvData when the type is
 * "csv" and to importZipData otherwise.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

public class DialogAddData extends DialogFragment {

	private static final String TAG = "DialogAddData";
	public static int OK_BUTTON = DialogInterface.BUTTON_POSITIVE;
	public static int CANCEL_BUTTON = DialogInterface.BUTTON_NEGATIVE;
	private FragmentDelCallBack callback;
	private View itemView;
	private ListView listItems;
	private SiteCursorAdapter mAdapter;
	private Cursor cursor;

	CheckBox mCheckBox;
	private Vector<fileEntry> fileVector;

	/**
	 * Check state of one listed file, kept apart from the rows because the adapter reuses them;
	 * box is the check box of the row that last bound this entry.
	 */
	class fileEntry {

		private int id;
		boolean checked;
		CheckBox box;
		String fileName;

		fileEntry(int mId, boolean mChecked,String mFileName, CheckBox cBox) {
			id = mId;
			checked = mChecked;
			box = cBox;
			fileName = mFileName;
		}
		
		int getId() {
			return id;
		}

		boolean getChecked() {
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
			// Only the row that still shows this entry follows it.
			if (box.getTag() == this) {
				box.setChecked(mChecked);
			}
		}

	}
	private int mWidth;
	private String mFileType;

	static public DialogAddData newInstance() {
		DialogAddData fragment = new DialogAddData();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onCreateDialog calls equals on mFileType, so callers must supply FILETYPE.
		Bundle mBundle = getArguments();
		if (mBundle != null) 
		{
			mFileType= mBundle.getString("FILETYPE");
			mWidth = mBundle.getInt("SCREEN_WIDTH");
		}

		setCancelable(true);
	}


	@Override
	public void onStart()
	{
		super.onStart();
		// Created on the first start only, so entries survive a restart; rows add themselves as
		// they bind. Capacity starts at 10 and grows by 5.
		if (fileVector == null) {
			fileVector = new Vector<fileEntry>(10, 5);
		}
		Window window = getDialog().getWindow();

		// Pins the dialog 30 px from the left and 100 px from the top.
		window.setGravity(Gravity.TOP | Gravity.LEFT);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 30;
		params.y = 100;
		params.horizontalMargin = 0.0f;
		params.verticalMargin = 0.0f;
		
		window.setAttributes(params);

		AlertDialog mDialog = (AlertDialog)getDialog();
		if( mDialog != null) {

			// 380 times the density, so 2.75 gives 1045. That is then capped at the screen width
			// minus 40, for example 700 becomes 660.
			int dialogWidth = (int) (getResources().getDisplayMetrics().density * 380);
			if (dialogWidth > (mWidth - 40))
				dialogWidth = mWidth - 40;
			
		    mDialog.getWindow().setLayout(dialogWidth,WindowManager.LayoutParams.WRAP_CONTENT);
	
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
		
		itemView = LayoutInflater
				.from(getActivity())
				.inflate(R.layout.itemadddatadialog,
						null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity(),R.style.dialogstyle1);
		
		listItems = (ListView)itemView.findViewById(R.id.dialogListId);
		TextView subText = (TextView)itemView.findViewById(R.id.subTextId);
		
		
		// Any type other than "csv" is treated as zip here and on import.
		if (mFileType.equals("csv"))
			subText.setText(getString(R.string.buttonImportCsv));
		else
			subText.setText(getString(R.string.buttonImportZip));

		dialogBuilder.setView(itemView);

		dialogBuilder.setPositiveButton(R.string.dialogButtonImport,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						inputDataCall(DialogAddData.OK_BUTTON);
						
					}
				});

		dialogBuilder.setNegativeButton(R.string.dialogButtonCancel,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int arg1) {
						inputDataCall(DialogAddData.CANCEL_BUTTON);

					}
				});

		setupList();
		return dialogBuilder.create();
	}

	private void setupList()
	{
		ContentResolver cr = getActivity().getContentResolver();
		if (cr != null)
		{
			// The file type is passed as the query's selection string; any filtering it causes is
			// done by the provider.
			cursor = cr.query(DataContentProvider.CSV_FILE_CONTENT_URI,null,mFileType,null,null);
			mAdapter = new SiteCursorAdapter(getActivity(), cursor, 0);
			listItems.setAdapter(mAdapter);
		} 
		
		
	}
	
	/**
	 * Only OK acts. The hosting activity must implement FragmentDelCallBack for the cast to
	 * succeed. Only the first checked entry is imported, and with none checked nothing happens.
	 */
	private void inputDataCall(int ButtonNo) {

		if (ButtonNo == DialogAddData.OK_BUTTON) {
			// Callback methods
			callback = (FragmentDelCallBack) getActivity();
			for (int i=0; i<fileVector.size();i++)
			{
				fileEntry mFileEntry = fileVector.get(i);
				if(mFileEntry.getChecked())
				{
					if (mFileType.equals("csv"))
						callback.importCsvData(mFileEntry.getFileName());
					else
						callback.importZipData(mFileEntry.getFileName());
					return;
				}
			}

		}

	}

	class SiteCursorAdapter extends CursorAdapter {

		private static final String TAG = "SiteCursorAdapter";
		private LayoutInflater cursorInflater;

		public SiteCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			cursorInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor c) {

			int mId = c.getInt(c.getColumnIndex("_id"));
			
			String mFileName = c.getString(c.getColumnIndex("fileName"));

			TextView fileId = (TextView) view.findViewById(R.id.fileId);
			fileId.setText((Integer.toString(mId)));

			TextView fileName = (TextView) view.findViewById(R.id.file);
			fileName.setText(mFileName);

			CheckBox cBox = (CheckBox) view.findViewById(R.id.checked);
			cBox.setEnabled(true);

			// For a known id, the entry moves to this row's box and the box shows the stored
			// state, so a reused row never keeps the previous file's tick.
			int mReturn = findFileEntry(mId);

			fileEntry mFileEntry;
			if (mReturn == -1) {
				cBox.setChecked(false);
				mFileEntry = new fileEntry(mId, false,mFileName,cBox);
				fileVector.add(mFileEntry);
			} else {
				mFileEntry = (fileEntry) fileVector.get(mReturn);
				mFileEntry.box = cBox;
				cBox.setChecked(mFileEntry.getChecked());
			}

			// The tag links the box to its entry, both for the click handler and for
			// fileEntry.setChecked.
			cBox.setTag(mFileEntry);
			cBox.setOnClickListener(new View.OnClickListener() {

				// The box toggles itself first, then updateFileEntry sets this entry true and all
				// others false, so clicking a ticked box ticks it again: the choice can be changed
				// but not cleared.
				public void onClick(View v) {

					fileEntry lScreenEntry = (fileEntry) v.getTag();
					updateFileEntry(lScreenEntry.getId());
					}
			});
			


		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {

			// Only inflates the row; bindView fills it for each cursor position.
			return cursorInflater.inflate(R.layout.row2, parent, false);

		}

	}

	/**
	 * Linear scan that returns the last matching index, or -1. bindView adds an entry only when
	 * none matches, so each id appears at most once.
	 */
	private int findFileEntry(int mId) {
		int mRet = -1;
		

		for (int i = 0; i < fileVector.size(); i++)

		{
			fileEntry mFileEntry = (fileEntry) fileVector.get(i);
			if (mFileEntry.getId() == mId) {
				mRet = i;
			}
		}
		return mRet;
	}

	/**
	 * Entries whose rows are off screen only have their stored flag changed.
	 */
	private void updateFileEntry(int mId) {

		for (int i = 0; i < fileVector.size(); i++)

		{
			fileEntry mFileEntry = (fileEntry) fileVector.get(i);
			if (mFileEntry.getId() == mId) {
				mFileEntry.setChecked(true);

			} else {
				mFileEntry.setChecked(false);
			}
		}

		return;
	}

}
