/*
 * Collects a title, an item id, notes and a tick box in a dialog, and passes them to the hosting
 * activity through FragmentCallBack.insertNewRow as one ContentValues row of screen type "P". The
 * title is stored under surname, the item id under deskCode and the notes under notes; firstName
 * and the contact columns get empty strings, and the point starts at 20,20. onCreate reads the
 * screen width argument, onCreateDialog builds the form, and onStart places and sizes the shown
 * window. Save and Cancel both call addAsset, which passes the row together with the pressed
 * button's code.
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

public class DialogAddPDetail extends DialogFragment {

    private static final String TAG = "DialogAddPDetail";

    private View itemView;

    /**
     * Screen width in pixels from the SCREEN_WIDTH argument; it is 0 when no arguments were set.
     */
    int mWidth;
    int mId;

    private EditText title;
    private EditText notes;
    private EditText itemId;
    CheckBox mCheckBox;

    private FragmentCallBack callback;

    public DialogAddPDetail() {

    }

    /**
     * Returns a fragment with no arguments attached. SCREEN_WIDTH must be set with setArguments
     * before showing, or the clamp in onStart works from 0.
     */
    public static DialogAddPDetail newInstance() {
        DialogAddPDetail fragment = new DialogAddPDetail();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle mBundle = getArguments();

        if(mBundle != null)
        {
            mWidth = mBundle.getInt("SCREEN_WIDTH");
        }
        setCancelable(true);

    }

    public void onStart()
    {
        super.onStart();

        AlertDialog mDialog = (AlertDialog)getDialog();
        if(mDialog != null)
        {
            Window window = getDialog().getWindow();
            // TOP|LEFT gravity makes x and y pixel offsets from the top-left corner: 30 in and 100
            // down.
            window.setGravity(Gravity.TOP|Gravity.LEFT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x=30;
            params.y=100;
            window.setAttributes(params);

            // 380 times the density
            int lWidth = (int) (getResources().getDisplayMetrics().density * 380);

            // The test is strictly greater. Example: density 2.0 gives 760. With SCREEN_WIDTH 800
            // the limit is 760, so the width stays 760. With SCREEN_WIDTH 768 it is cut to 728.
            if(lWidth > (mWidth-40))
            {
                lWidth = mWidth-40;
            }
            mDialog.getWindow().setLayout(lWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        itemView = LayoutInflater.from(getActivity()).inflate(R.layout.itemaddpdialog, null);

        itemId = (EditText)itemView.findViewById(R.id.itemId);
        title = (EditText) itemView.findViewById(R.id.titleId);
        notes = (EditText) itemView.findViewById(R.id.notesId);

        mCheckBox = (CheckBox) itemView.findViewById(R.id.checked);
        // Each newly built dialog starts with the box unticked.
        mCheckBox.setChecked(false);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.dialogstyle1);

        dialogBuilder.setView(itemView);

        dialogBuilder.setPositiveButton(R.string.dialogButtonSave, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                addAsset( DialogInterface.BUTTON_POSITIVE );
            }
        });

        dialogBuilder.setNegativeButton(R.string.dialogButtonCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel passes the same row, with BUTTON_NEGATIVE (-2) instead of BUTTON_POSITIVE
                // (-1).
                addAsset( DialogInterface.BUTTON_NEGATIVE );
            }
        });

        return dialogBuilder.create();
    }

    /**
     * Reads the three fields at click time and maps them onto the shared row layout. Example:
     * title text "Printer" with the box ticked gives surname "Printer", firstName "" and
     * displayName 1.
     */
    private void addAsset(int ButtonNo) {

        // mFirstName holds the title field's text and is stored under surname below.
        String mFirstName = title.getText().toString();
        String mNotes = notes.getText().toString();
        String mDeskCode = itemId.getText().toString();
        // Starts at 0 and becomes 1 only when the box is ticked.
        int mDisplayName = 0;

        if (mCheckBox.isChecked()) {
            mDisplayName = 1;
        }

        ContentValues lv_Content = new ContentValues();

        lv_Content.put("screenType","P");
        lv_Content.put("surname", mFirstName);
        lv_Content.put("firstName", "");
        lv_Content.put("title","");
        lv_Content.put("telNo","");
        lv_Content.put("mobileNo","");
        lv_Content.put("eMail","");
        lv_Content.put("notes", mNotes);
        lv_Content.put("deskCode", mDeskCode);
        lv_Content.put("displayName", mDisplayName);
        lv_Content.put("xPoint", 20);
        lv_Content.put("yPoint", 20);

        // Hand the new row and the pressed button to the hosting activity
        callback = (FragmentCallBack) getActivity();

        // insertNewRow receives the row even after Cancel. In the shown code, ButtonNo is the only
        // thing that tells the two buttons apart.
        callback.insertNewRow(ButtonNo, lv_Content);

    }

}
