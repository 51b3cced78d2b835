/*
 * Shows a person's name, title, desk code, notes and a checkbox in a dialog pinned near the
 * top-left. The caller supplies the record through setArguments. onCreate copies it and joins
 * first name and surname, onCreateDialog fills the itempdialog layout, and onStart sizes the
 * window. Both buttons report the button pressed, the checkbox state and the record id to the host
 * activity as a FragmentCallBack.
 */
package org.veltelix.imagemap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DataPDetailDialog extends DialogFragment {

	private static final String TAG = "DataPDetailDialog";	
	private View itemView;
	private TextView name;
	private TextView title;
	private TextView notes;
	private TextView deskCode;
    CheckBox mCheckBox;
	private FragmentCallBack callback;

	int mId;
	String mFirstName;
	String mSurname;
	/**
	 * First name and surname joined with one space, so "A" and "B" give "A B". It is built only
	 * when arguments exist.
	 */
	String mFullName;
	String mTitle;
	String mNotes;
	String mDeskCode;
	/**
	 * 1 ticks the checkbox and other values leave it clear. updateAsset writes back 1 or 0.
	 */
	int mDisplayName;
	
	public static DataPDetailDialog newInstance() {
		DataPDetailDialog mDetailDialog = new DataPDetailDialog();
		mDetailDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogstyle);
		return mDetailDialog;
	}	
	
	@Override
	public void onStart() {
		super.onStart();  
		// By onStart the AlertDialog from onCreateDialog exists, so its window can be placed and
		// sized.
		AlertDialog mDialog = (AlertDialog)getDialog();
		if (mDialog != null)   {  
			Window window = getDialog().getWindow();
			window.setGravity(Gravity.TOP|Gravity.LEFT); 
		     WindowManager.LayoutParams params = window.getAttributes();
		     params.x = 30;
		     params.y = 100;
		     window.setAttributes(params);
			// Pinned 30, 100 px from the top-left. Width is 380 times the density, and height
			// wraps the content.
			mDialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().density * 380), LinearLayout.LayoutParams.WRAP_CONTENT); 			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle mBundle = getArguments();
		if (mBundle != null){
			mId = mBundle.getInt("_id");
			mFirstName = mBundle.getString("firstName");
			mSurname = mBundle.getString("surname");
			mFullName = mFirstName + " " + mSurname;
			mTitle = mBundle.getString("title");
			mDeskCode = mBundle.getString("deskCode");
			mDisplayName = mBundle.getInt("displayName");
			mNotes = mBundle.getString("notes");
		}
		setCancelable(true);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {		
		itemView =  LayoutInflater.from(getActivity()).inflate(
						R.layout.itempdialog, null);				
		name = (TextView)itemView.findViewById(R.id.nameId);
		title = (TextView)itemView.findViewById(R.id.titleId);
		deskCode = (TextView)itemView.findViewById(R.id.deskId);
		mCheckBox = (CheckBox)itemView.findViewById(R.id.checked);
		notes = (TextView)itemView.findViewById(R.id.notesId);

		name.setText(mFullName);
		title.setText(mTitle);
		deskCode.setText(mDeskCode);
		if (mDisplayName == 1){
			mCheckBox.setChecked(true);
		} else {
			mCheckBox.setChecked(false);
		}
		notes.setText(mNotes);
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(),R.style.dialogstyle);
		dialogBuilder.setView(itemView);
		// Positive and negative buttons both call updateAsset. The edit and return labels differ,
		// but the checkbox state is sent either way.
		dialogBuilder.setPositiveButton(R.string.dialogButtonEdit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				updateAsset(DialogInterface.BUTTON_POSITIVE);
			} 		  
		});
		dialogBuilder.setNegativeButton(R.string.dialogButtonReturn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				updateAsset(DialogInterface.BUTTON_NEGATIVE);
			}        
		});
		return dialogBuilder.create();   
	}

	
    /**
     * Maps the checkbox to 1 or 0 and casts the host activity to FragmentCallBack at click time,
     * so a host without that interface throws ClassCastException. Example: a clear box and return
     * on record 4 give dialogFinished(BUTTON_NEGATIVE, 0, 4).
     */
    private void updateAsset(int ButtonNo) {
		if (mCheckBox.isChecked()){
			mDisplayName = 1;
		} else {
			mDisplayName = 0;
		}
		callback = (FragmentCallBack) getActivity();		
		callback.dialogFinished(ButtonNo, mDisplayName, mId);
		
	}
}
