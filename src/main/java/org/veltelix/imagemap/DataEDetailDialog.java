/*
 * Shows one person's record in a dialog fragment placed near the top-left of the screen, with
 * buttons that dial the desk or mobile number. The caller passes the record in the arguments
 * bundle. onCreate copies it into fields, onCreateDialog inflates itemedialog and fills the views,
 * and onStart sizes the window. Either dialog button reads the checkbox and reports the button,
 * the checkbox state and the record id to the host activity, which must implement
 * FragmentCallBack.
 */
package org.veltelix.imagemap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DataEDetailDialog extends DialogFragment {

	private static final String TAG = "DataEDetailDialog";	
	private View itemView;
	private TextView name;
	private TextView surname;
	private TextView title;
	private TextView telNo;
	private TextView mobileNo;
	private TextView email;
	private TextView deskCode;
    CheckBox mCheckBox;
    ImageButton mTelButton;
    ImageButton mMobileButton;
	private FragmentCallBack callback;

	/**
	 * Record values copied from the arguments in onCreate. With no arguments the strings stay
	 * null, and mId and mDisplayName stay 0.
	 */
	int mId;
	String mFirstName;
	String mSurname;
	String mTitle;
	String mTelNo;
	String mMobileNo;
	String mEmail;
	String mDeskCode;
	/**
	 * Checkbox state as an int: 1 means ticked and any other value shows it clear. updateAsset
	 * writes back 1 or 0.
	 */
	int mDisplayName;
	
	/**
	 * No arguments are attached here, so the caller must call setArguments with the keys read in
	 * onCreate before the dialog is shown.
	 */
	public static DataEDetailDialog newInstance() {
		DataEDetailDialog mDetailDialog = new DataEDetailDialog();
		mDetailDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogstyle);
		return mDetailDialog;
	}	
	
	@Override
	public void onStart() {
		super.onStart();  
		// By onStart the dialog built in onCreateDialog exists, so the cast to AlertDialog holds
		// and its window can be placed and sized.
		AlertDialog mDialog = (AlertDialog)getDialog();
		if (mDialog != null)   {  
			Window window = getDialog().getWindow();
			window.setGravity(Gravity.TOP|Gravity.LEFT); 
		     WindowManager.LayoutParams params = window.getAttributes();
		     params.x = 30;
		     params.y = 100;
		     window.setAttributes(params);
			// Gravity TOP|LEFT makes x and y offsets from the top-left corner (30, 100 px). The
			// width is 380 times the display density, so a density of 2.75 gives 1045 px. The
			// height wraps the content.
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
			mTitle = mBundle.getString("title");
			mTelNo = mBundle.getString("telNo");
			mMobileNo = mBundle.getString("mobileNo");
			mEmail = mBundle.getString("eMail");
			mDeskCode = mBundle.getString("deskCode");
			mDisplayName = mBundle.getInt("displayName");
		}
		setCancelable(true);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {		
		// Inflated with a null parent because the view goes to the AlertDialog builder below
		// rather than into a container.
		itemView =  LayoutInflater.from(getActivity()).inflate(
						R.layout.itemedialog, null);				
		name = (TextView)itemView.findViewById(R.id.nameId);
		surname= (TextView)itemView.findViewById(R.id.surnameId);
		title = (TextView)itemView.findViewById(R.id.titleId);
		telNo = (TextView)itemView.findViewById(R.id.telNoId);
		mobileNo=(TextView)itemView.findViewById(R.id.mobileNoId);
		email = (TextView)itemView.findViewById(R.id.emailId);
		deskCode = (TextView)itemView.findViewById(R.id.deskId);
		mCheckBox = (CheckBox)itemView.findViewById(R.id.checked);
		mTelButton = (ImageButton)itemView.findViewById(R.id.telButton);
		// Each button dials the number taken from the arguments, not the text read back from the
		// view.
		mTelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				makeTelCall(mTelNo);
			}
		});
		mMobileButton = (ImageButton)itemView.findViewById(R.id.mobileButton);
		mMobileButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				makeTelCall(mMobileNo);
			}
		});
		name.setText(mFirstName);
		surname.setText(mSurname);
		title.setText(mTitle);
		telNo.setText(mTelNo);
		mobileNo.setText(mMobileNo);
		email.setText(mEmail);	
		deskCode.setText(mDeskCode);
		if (mDisplayName == 1){
			mCheckBox.setChecked(true);
		} else {
			mCheckBox.setChecked(false);
		}
		// Both buttons go through updateAsset, so the checkbox state is reported whether the user
		// confirms or cancels. Only the button constant tells them apart.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(),R.style.dialogstyle);
		dialogBuilder.setView(itemView);
		dialogBuilder.setPositiveButton(R.string.dialogButtonOk, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				updateAsset(DialogInterface.BUTTON_POSITIVE);
			} 		  
		});
		dialogBuilder.setNegativeButton(R.string.dialogButtonCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				updateAsset(DialogInterface.BUTTON_NEGATIVE);
			}        
		});
		return dialogBuilder.create();   
	}
	
    /**
     * Builds a tel: URI and starts ACTION_CALL, which places the call directly and needs the
     * CALL_PHONE permission on Android.
     */
    private void makeTelCall(String callNumber) {
    	String mCallNumber  = "tel:" + callNumber;
    	Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse(mCallNumber));
		startActivity(callIntent);
	}

	/**
	 * ButtonNo is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. The host activity is fetched
	 * at click time and cast to FragmentCallBack, so a host without that interface throws
	 * ClassCastException. Example: a ticked box and OK on record 7 give
	 * dialogFinished(BUTTON_POSITIVE, 1, 7).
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
