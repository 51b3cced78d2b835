/*
 * Shows a dialog for editing one row's item code, description, notes and a display flag, prefilled
 * from the fragment arguments, and hands the edited values back to the hosting activity. onCreate
 * reads the arguments into the member fields, onCreateDialog builds the views and fills them from
 * those fields, and onStart places and sizes the window. Either button runs addAsset, which reads
 * the views back into the same fields, packs them into ContentValues and calls updateRow on the
 * activity with the button code. Both Save and Cancel reach updateRow; only the code tells the
 * activity which was pressed.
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

public class DialogEditPDetail extends DialogFragment {

    private static final String TAG = "DialogEditPDetail";

    private FragmentCallBack callback;
    private View itemView;
    private EditText itemId;
    private EditText desc;
    private EditText notes;
    CheckBox mCheckBox;

    int mId;
    String mItemId;
    String mDesc;
    String mNotes;
    int mDisplayName;
    int mWidth;

    public static DialogEditPDetail newInstance() {
        DialogEditPDetail fragment = new DialogEditPDetail();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its default of 0 or null, and mWidth stays 0, which
        // changes the width cap in onStart.
        Bundle mBundle = getArguments();
        if (mBundle != null){
            mId = mBundle.getInt("_id");
            mItemId = mBundle.getString("deskCode");
            mDesc = mBundle.getString("surname");
            mNotes = mBundle.getString("notes");
            mDisplayName = mBundle.getInt("displayName");
            mWidth = mBundle.getInt("SCREEN_WIDTH");
        }

        setCancelable(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog returns null when the fragment is not being shown as a dialog; window
        // placement is then skipped.
        final AlertDialog mDialog = (AlertDialog) getDialog();
        if (mDialog != null) {
            Window window = getDialog().getWindow();
            // Anchors the window near the top left corner, offset 30 pixels across and 100 pixels
            // down.
            window.setGravity(Gravity.TOP | Gravity.LEFT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 30;
            params.y = 100;
            window.setAttributes(params);
            float density = getResources().getDisplayMetrics().density;
            // 380 times the density, so density 2.75 gives 1045.
            int lWidth  = (int) (density * 380);
            // Keeps the window at least 40 pixels narrower than SCREEN_WIDTH, so the 1045 from
            // density 2.75 on a 1080-pixel screen becomes 1040.
            if (lWidth > mWidth - 40){
                lWidth = mWidth - 40;
            }
            mDialog.getWindow().setLayout(lWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create the dialog

        itemView = LayoutInflater.from(getActivity()).inflate(R.layout.itemeditpdialog, null);
        itemId = (EditText) itemView.findViewById(R.id.itemId);
        desc = (EditText) itemView.findViewById(R.id.titleId);
        notes = (EditText) itemView.findViewById(R.id.notesId);
        mCheckBox = (CheckBox) itemView.findViewById(R.id.checked);


        itemId.setText(mItemId);
        desc.setText(mDesc);
        notes.setText(mNotes);

        // Only the value 1 ticks the box; 0, a missing key or any other number leaves it unticked.
        if (mDisplayName == 1){
            mCheckBox.setChecked(true);
        }else{
            mCheckBox.setChecked(false);
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.dialogstyle);
        dialogBuilder.setView(itemView);

        dialogBuilder.setPositiveButton(R.string.dialogButtonSave,
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Save and Cancel share addAsset, so the activity receives the current
                        // field contents in both cases and decides from the code whether to apply
                        // them.
                        addAsset(FragmentCallBack.OK_BUTTON);
                    }
                });
        dialogBuilder.setNegativeButton(R.string.dialogButtonCancel,
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addAsset(FragmentCallBack.CANCEL_BUTTON);
                    }
                });

        return dialogBuilder.create();
    }

    /**
     * The checkbox maps back to 1 or 0, matching the test in onCreateDialog, and _id passes
     * through unchanged to identify the row. The keys are the same ones onCreate reads from the
     * arguments.
     */
    private void addAsset(int ButtonNo){
        mItemId = itemId.getText().toString();
        mDesc = desc.getText().toString();
        mNotes = notes.getText().toString();
        if (mCheckBox.isChecked()){
            mDisplayName = 1;
        }else{
            mDisplayName = 0;
        }
        ContentValues lv_Content = new ContentValues();
        lv_Content.put("_id", mId);
        lv_Content.put("surname", mDesc);
        lv_Content.put("notes", mNotes);
        lv_Content.put("deskCode", mItemId);
        lv_Content.put("displayName", mDisplayName);
        // The cast throws ClassCastException unless the hosting activity implements
        // FragmentCallBack.
        callback = (FragmentCallBack)getActivity();
        callback.updateRow(ButtonNo, lv_Content);
    }
}
