/*
 * Shows one contact record read-only in a dialog and tells the host activity which button closed
 * it. onCreate copies the record out of the argument bundle into fields, onCreateDialog inflates
 * the layout and fills its views from those fields, and onStart, which runs once the dialog
 * exists, pins the window near the top left and caps its width. The two image buttons dial the
 * desk or mobile number. The dialog buttons pass their button code, the value 0 and the record id
 * to the host, which must implement FragmentCallBack.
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
import android.widget.TextView;

public class DialogDisplayEDetail extends DialogFragment {

    private final static String TAG="DialogDisplayEDetail";
	
	private TextView name;
	private TextView surname;
	private TextView title;
	private TextView telNo;
	private TextView mobileNo;
	private TextView email;
	private TextView deskCode;
	
	/**
	 * Record values copied from the arguments in onCreate; with no bundle they keep their
	 * defaults, 0 for ints and null for strings.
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
	 * A value of 1 starts the check box checked; any other value, including a missing key (0),
	 * leaves it clear.
	 */
	int mDisplayName;
	/**
	 * Caller-supplied screen width, compared in onStart against a width already converted to
	 * pixels.
	 */
	int mWidth;
	
	private View itemView;
	private FragmentCallBack callback;
	ImageButton mTelButton;
	ImageButton mMobileButton;
	CheckBox mCheckBox;
	
	/**
	 * The caller has to attach the argument bundle with setArguments before showing, because
	 * onCreate reads every record value from getArguments.
	 */
	public static DialogDisplayEDetail newInstance() {
        DialogDisplayEDetail fragment = new DialogDisplayEDetail();
        fragment.setStyle(STYLE_NORMAL, R.style.dialogstyle1);
        return fragment;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keys must match the ones the caller writes; getInt returns 0 and getString returns null
		// for a missing key.
		Bundle mBundle = getArguments();
        if (mBundle != null) { 
            mId = mBundle.getInt("_id");
            mFirstName = mBundle.getString("firstName");
            mSurname = mBundle.getString("surname");
            mTitle = mBundle.getString("title");
            mTelNo = mBundle.getString("telNo");
            mMobileNo = mBundle.getString("mobileNo");
            mEmail = mBundle.getString("eMail");
            mDeskCode = mBundle.getString("deskCode");
            mDisplayName = mBundle.getInt("displayName");
            mWidth = mBundle.getInt("SCREEN_WIDTH");
        }

		setCancelable(true);
	}
	@Override
	public void onStart() { 

		super.onStart();
		// getDialog returns null when the fragment is not shown as a dialog, so every window
		// change is guarded by this check.
		AlertDialog mDialog = (AlertDialog)getDialog();
		if(mDialog != null) { 
			
			Window window = getDialog().getWindow();
			window.setGravity(Gravity.LEFT | Gravity.TOP);
			
			// position the dialog at a fixed offset from the top left corner
			WindowManager.LayoutParams params = window.getAttributes();
		    params.x = 30;
		    params.y = 100;
		    window.setAttributes(params);
		    // Preferred width is 380 dp in pixels, capped at the screen width less 40 px. For
		    // example, density 2.0 gives 760, which on a 720 px screen is cut to 680; density 1.5
		    // on 1080 px gives 570, which is kept.
		    int lWidth = (int) (getResources().getDisplayMetrics().density * 380);
		    if (lWidth > mWidth - 40) { 
		    	lWidth = mWidth - 40;
		    }

		    // Only the width is fixed; the height wraps the content.
		    mDialog.getWindow().setLayout(lWidth, WindowManager.LayoutParams.WRAP_CONTENT);

		}		
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated with no parent because the AlertDialog hosts the view through setView.
        itemView = LayoutInflater.from(getActivity())
                .inflate(R.layout.itemedialog, null);
        
        name = (TextView)itemView.findViewById(R.id.nameId);
        surname = (TextView)itemView.findViewById(R.id.surnameId);
        title = (TextView)itemView.findViewById(R.id.titleId);
        telNo = (TextView)itemView.findViewById(R.id.telNoId);
        mobileNo = (TextView)itemView.findViewById(R.id.mobileNoId);
        email = (TextView)itemView.findViewById(R.id.emailId);
        deskCode = (TextView)itemView.findViewById(R.id.deskId);
        mCheckBox = (CheckBox)itemView.findViewById(R.id.checked);
        
	    mTelButton = (ImageButton)itemView.findViewById(R.id.telButton);
	    // The listener reads mTelNo when it is clicked, so it dials the number taken from the
	    // arguments.
	    mTelButton.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				makeTelCall(mTelNo);
			}
		});
	
	    mMobileButton = (ImageButton)itemView.findViewById(R.id.mobileButton);
	    mMobileButton.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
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
        // The check box only mirrors the displayName flag; this class never reads its state back.
        if (mDisplayName == 1) { 
        	mCheckBox.setChecked(true);
        } else { 
        	mCheckBox.setChecked(false);
        }

        
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity(), R.style.dialogstyle);
		dialogBuilder.setView(itemView);
		
		// Edit reports -1 and return reports -2, the values of DialogInterface.BUTTON_POSITIVE and
		// BUTTON_NEGATIVE.
		dialogBuilder.setPositiveButton(R.string.dialogButtonEdit,
		new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int arg1) {
				updateAsset(-1);
			}
		});
		dialogBuilder.setNegativeButton(R.string.dialogButtonReturn,
		new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int arg1) {	
				updateAsset(-2);
			}
		});
		return dialogBuilder.create();

	}
	/**
	 * Prefixes the raw number with the tel: scheme and starts ACTION_CALL, which places the call
	 * directly instead of opening the dialer.
	 */
	private void makeTelCall(String callNumber)
	    {

	        String mCallNumber = "tel:" + callNumber;
	        Intent callIntent = new Intent(Intent.ACTION_CALL);
	        
	        callIntent.setData(Uri.parse(mCallNumber));
	        startActivity(callIntent);
	        
	    }
	/**
	 * The host activity is cast to FragmentCallBack on each call, so a host that does not
	 * implement it throws ClassCastException here. The second argument is 0 here and 1 in
	 * DialogDisplayPDetail, so the receiver can tell the two dialogs apart by that value.
	 */
	private void updateAsset(int ButtonNo) { 

		callback = (FragmentCallBack)getActivity();
		callback.dialogFinished(ButtonNo, 0, mId);

	}
}
