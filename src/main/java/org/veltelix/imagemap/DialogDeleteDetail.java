/*
 * Asks the user to confirm deleting one item, showing its deskCode text, and hands the choice back
 * to the host activity. onCreate reads the row _id, deskCode and screen width from the arguments,
 * and onCreateDialog shows the text. Both buttons pass their button code and that _id to the
 * activity's deleteRow, which decides what to do.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class DialogDeleteDetail extends DialogFragment {
	private static final String TAG = "DialogDeleteDetail";
	private FragmentCallBack callback;
	private View itemView;
	String mDeskCode;
	int mId;
	int mWidth;
	private TextView name;
	
	public static DialogDeleteDetail newInstance() {
	    DialogDeleteDetail fragment = new DialogDeleteDetail();

	    return fragment;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		AlertDialog mDialog = (AlertDialog)getDialog();
		if (mDialog != null) {
			// With TOP|LEFT gravity, x and y are offsets from the top-left corner. The width is
			// 380 px times the density, capped at SCREEN_WIDTH - 40.
			Window window = getDialog().getWindow();				
			window.setGravity(Gravity.TOP | Gravity.LEFT);
			
			WindowManager.LayoutParams params = window.getAttributes();
			params.x = 30;
			params.y = 100;
			window.setAttributes(params);
			
			int lWidth = (int) (380 * getResources().getDisplayMetrics().density);
			if (lWidth > (mWidth - 40)) {
				lWidth =  mWidth - 40;
			}
			
		    mDialog.getWindow().setLayout(lWidth, LayoutParams.WRAP_CONTENT);
		}
	}
	
	@Override	 
	public void onCreate(Bundle savedInstanceState) {   
	    super.onCreate(savedInstanceState);
	    
		Bundle mBundle = getArguments();
		if (mBundle != null) {
			// The _id read here is the value later handed to deleteRow.
			mId = mBundle.getInt("_id");
			mDeskCode = mBundle.getString("deskCode");
			mWidth = mBundle.getInt("SCREEN_WIDTH");
		}
		
		setCancelable(true);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		itemView = LayoutInflater.from(getActivity()).inflate(R.layout.itemdeletedialog, null);
		
		name = (TextView) itemView.findViewById(R.id.dialogDeleteId);
		// The deskCode is shown in the dialog body so the user sees which item the deletion is
		// for.
		name.setText(mDeskCode);
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(),R.style.dialogstyle1);
		dialogBuilder.setView(itemView);
		dialogBuilder.setPositiveButton(R.string.dialogButtonDelete, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int arg1) {
		    	deleteAsset( DialogInterface.BUTTON_POSITIVE);
		    }
		});	
		
		dialogBuilder.setNegativeButton(R.string.dialogButtonCancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int arg1) {
		    	deleteAsset( DialogInterface.BUTTON_NEGATIVE);
		    }
		});
		
		return dialogBuilder.create();
	}
	
    /**
     * Called for both Delete and Cancel, so the activity tells them apart by ButtonNo. The host
     * activity must implement FragmentCallBack, since the cast throws otherwise.
     */
    private void deleteAsset(int ButtonNo) {
		callback = (FragmentCallBack) getActivity();
		callback.deleteRow(ButtonNo, mId);   
    }

}
