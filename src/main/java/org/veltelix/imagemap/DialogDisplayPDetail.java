/*
 * Shows a record's description, desk code, display flag and scrollable notes read-only in a dialog
 * and tells the host activity which button closed it. Calls run in the same order as in
 * DialogDisplayEDetail: onCreate copies the arguments into fields, onCreateDialog builds the view
 * from them, and onStart positions and sizes the window. Each dialog button passes its code, the
 * value 1 and the record id to the host's FragmentCallBack.
 */
package org.veltelix.imagemap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

public class DialogDisplayPDetail extends DialogFragment {

	private final static String TAG="DialogDisplayPDetail";
	
	private TextView desc;
	private TextView deskCode;
	private TextView notes;
	
	/**
	 * Filled from the arguments in onCreate; with no bundle they stay 0 or null.
	 */
	int mId;
	String mDesc;
	String mDeskCode;
	String mNotes;
	int mDisplayName;
	int mWidth;
	private View itemView;
	private FragmentCallBack callback;

	CheckBox mCheckBox;
	
	/**
	 * The caller attaches the argument bundle with setArguments before showing; onCreate reads all
	 * values from it.
	 */
	public static DialogDisplayPDetail newInstance() {
        DialogDisplayPDetail fragment = new DialogDisplayPDetail();
        fragment.setStyle(STYLE_NORMAL, R.style.dialogstyle);
        return fragment;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle mBundle = getArguments();
        if (mBundle != null) { 
            mId = mBundle.getInt("_id");
            // The description is read from the key surname, so the caller has to store it under
            // that key.
            mDesc = mBundle.getString("surname");
            mDeskCode = mBundle.getString("deskCode");
            mDisplayName = mBundle.getInt("displayName");
            mNotes = mBundle.getString("notes");
            mWidth = mBundle.getInt("SCREEN_WIDTH");
        }
		setCancelable(true);
	}
	@Override
	public void onStart() { 

		super.onStart();
		AlertDialog mDialog = (AlertDialog)getDialog();
		// Null when the fragment is not shown as a dialog; all window changes are skipped then.
		if(mDialog != null) { 
			
			Window window = getDialog().getWindow();
			window.setGravity(Gravity.LEFT | Gravity.TOP);
			
			// position the dialog at a fixed offset from the top left corner
			WindowManager.LayoutParams params = window.getAttributes();
		    params.x = 30;
		    params.y = 100;
		    window.setAttributes(params);
		    // 380 dp in pixels, capped at mWidth - 40; for example, density 3.0 gives 1140, which
		    // on a 1080 px screen becomes 1040.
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
                .inflate(R.layout.itempdialog, null);
        
        desc = (TextView)itemView.findViewById(R.id.nameId);
        deskCode = (TextView)itemView.findViewById(R.id.deskId);
        mCheckBox = (CheckBox)itemView.findViewById(R.id.checked);
        notes = (TextView)itemView.findViewById(R.id.notesId);
        // Lets the notes view scroll its own text when the layout limits its height, instead of
        // cutting long notes off.
        notes.setMovementMethod(new ScrollingMovementMethod());
        
        desc.setText(mDesc);
        deskCode.setText(mDeskCode);
        // A value of 1 checks the box; the box is display only and its state is never read back
        // here.
        if (mDisplayName == 1) { 
        	mCheckBox.setChecked(true);
        } else { 
        	mCheckBox.setChecked(false);
        }
        notes.setText(mNotes);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.dialogstyle1);
		dialogBuilder.setView(itemView);
		
		// Edit sends -1 and return sends -2, matching DialogInterface.BUTTON_POSITIVE and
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
	 * Sends 1 as the second argument, where DialogDisplayEDetail sends 0, so the receiver can tell
	 * which dialog closed. The cast throws if the host does not implement FragmentCallBack.
	 */
	private void updateAsset(int ButtonNo) { 

		callback = (FragmentCallBack)getActivity();
		callback.dialogFinished(ButtonNo, 1, mId);

	}
}
