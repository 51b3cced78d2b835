/*
 * Edits a contact record in a dialog. onCreate loads the record from the arguments, onCreateDialog
 * puts each value into an EditText and the displayName flag into a check box, and onStart
 * positions and sizes the window. Either dialog button reads every view back, packs the record
 * into ContentValues under the same keys it was read from, and hands it with the button code to
 * the host's FragmentCallBack.updateRow. Cancel sends the edited values too, so the receiver has
 * to tell save from cancel by the button code alone.
 */
package org.veltelix.imagemap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

public class DialogEditEDetail extends DialogFragment {
	
	private final static String TAG="DialogEditEDetail";

	private EditText firstName;
	private EditText surname;
	private EditText title;
	private EditText telNo;
	private EditText mobileNo;
	private EditText email;
	private EditText deskCode;
	
	String mFirstName;
	String mSurname;
	String mTitle;
	String mTelNo;
	String mMobileNo;
	String mEmail;
	String mDeskCode;
	/**
	 * Never edited in this dialog; it is sent back unchanged so the receiver knows which row the
	 * values belong to, and it is 0 if no bundle was given.
	 */
	int mId;
	int mDisplayName;
	int mWidth;
	private View itemView;
	private FragmentCallBack callback;
	ImageButton mTelButton;
	ImageButton mMobileButton;
	CheckBox mCheckBox;

	/**
	 * No style is set here, unlike the display dialogs, so the fragment keeps the default
	 * DialogFragment style; the builder still applies dialogstyle.
	 */
	public static DialogEditEDetail newInstance() {
        DialogEditEDetail fragment = new DialogEditEDetail();
        return fragment;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle mBundle = getArguments();
        // With no bundle, the strings stay null and the EditTexts start empty.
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
		AlertDialog mDialog = (AlertDialog)getDialog();
		if(mDialog != null) { 
			
			Window window = getDialog().getWindow();
			window.setGravity(Gravity.LEFT | Gravity.TOP);
			
			// position the dialog at a fixed offset from the top left corner
			WindowManager.LayoutParams params = window.getAttributes();
		    params.x = 30;
		    params.y = 100;
		    window.setAttributes(params);
		    // Same width rule as the display dialogs: 380 dp in pixels, capped at mWidth - 40; for
		    // example, density 2.0 on a 700 px screen gives 660.
		    int lWidth = (int) (getResources().getDisplayMetrics().density * 380);
		    if (lWidth > mWidth - 40) { 
		    	lWidth = mWidth - 40;
		    }

		    mDialog.getWindow().setLayout(lWidth, WindowManager.LayoutParams.WRAP_CONTENT);

		}		
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

       itemView = LayoutInflater.from(getActivity())
                .inflate(R.layout.itemeditedialog, null);
        
        firstName = (EditText)itemView.findViewById(R.id.firstNameId);
        // Surname uses the view id nameId; first name has its own id, firstNameId.
        surname = (EditText)itemView.findViewById(R.id.nameId);
        title = (EditText)itemView.findViewById(R.id.titleId);
        telNo = (EditText)itemView.findViewById(R.id.telNoId);
        mobileNo = (EditText)itemView.findViewById(R.id.mobileNoId);
        email = (EditText)itemView.findViewById(R.id.emailId);
        deskCode = (EditText)itemView.findViewById(R.id.deskId);
        mCheckBox = (CheckBox)itemView.findViewById(R.id.checked);
        mCheckBox.setChecked(false);
        
        firstName.setText(mFirstName);
        surname.setText(mSurname);
        title.setText(mTitle);
        telNo.setText(mTelNo);
        mobileNo.setText(mMobileNo);
        email.setText(mEmail);
        deskCode.setText(mDeskCode);
        // Checked only when the flag is exactly 1; updateAsset writes back 1 or 0 using the same
        // encoding.
        if (mDisplayName == 1) { 
        	mCheckBox.setChecked(true);
        } else { 
        	mCheckBox.setChecked(false);
        }

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity(), R.style.dialogstyle);
		dialogBuilder.setView(itemView);
		
		// Save sends -1 (BUTTON_POSITIVE) and cancel sends -2 (BUTTON_NEGATIVE).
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
		return dialogBuilder.create();

	}
	/**
	 * Values come from the views, not the fields, so whatever the user typed is sent, and the
	 * fields are overwritten with it. getText().toString() gives an empty string for a cleared
	 * field, never null.
	 */
	private void updateAsset(int ButtonNo) { 

		mFirstName = firstName.getText().toString();
		mSurname = surname.getText().toString();
		mTitle = title.getText().toString();
		mTelNo = telNo.getText().toString();
		mMobileNo = mobileNo.getText().toString();
		mEmail = email.getText().toString();
		mDeskCode = deskCode.getText().toString();
		if (mCheckBox.isChecked()) { 
			mDisplayName = 1;
		} else  { 
			mDisplayName = 0;
		}

        // Keys match the ones onCreate reads, except SCREEN_WIDTH, which is not sent back.
        ContentValues lv_Content = new ContentValues();
        
        lv_Content.put("_id", Integer.valueOf(mId));
        lv_Content.put("firstName", mFirstName);
        lv_Content.put("surname", mSurname);
        lv_Content.put("title", mTitle);
        lv_Content.put("telNo", mTelNo);
        lv_Content.put("mobileNo", mMobileNo);
        lv_Content.put("eMail", mEmail);
        lv_Content.put("deskCode", mDeskCode);
        lv_Content.put("displayName", Integer.valueOf(mDisplayName));

		// The cast throws ClassCastException if the host activity does not implement
		// FragmentCallBack.
		callback = (FragmentCallBack)getActivity();
		callback.updateRow(ButtonNo, lv_Content);
		
	}
}
