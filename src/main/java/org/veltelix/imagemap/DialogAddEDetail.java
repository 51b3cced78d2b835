/*
 * Shows a form for a person's first name, surname, title, telephone and mobile numbers, email and
 * desk code, plus a tick box, and hands the entries to the hosting activity as one ContentValues
 * row of screen type "E". onCreate reads the screen width from the arguments, and onCreateDialog
 * inflates the form and wires Save and Cancel. onStart, which runs once the dialog exists, pins
 * the window near the top left and limits its width. Both buttons call addAsset, so the activity
 * receives the row either way and is told which button was pressed.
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

public class DialogAddEDetail extends DialogFragment {

    private static final String TAG = "DialogAddEDetail";

    private View itemView;

    /**
     * Screen width in pixels, taken from the SCREEN_WIDTH argument; it stays 0 when no arguments
     * are set. onStart compares it with the dialog's pixel width.
     */
    int mWidth;
    int mId;
    /**
     * Set to 1 when the tick box is checked at button time, else 0, and stored as displayName.
     */
    int mDisplayName;

    String mFirstName;
    String mSurname;
    String mTitle;
    String mTelNo;
    String mMobileNo;
    String mEmail;
    String mNotes;
    String mDeskCode;

    private EditText firstName;
    private EditText surname;
    private EditText title;
    private EditText telNo;
    private EditText mobileNo;
    private EditText email;
    private EditText deskCode;
    CheckBox mCheckBox;
    ImageButton mTelButton;
    ImageButton mMobileButton;

    private FragmentCallBack callback;

    public DialogAddEDetail() {

    }

    /**
     * Returns a fragment with no arguments attached. SCREEN_WIDTH has to be added with
     * setArguments before the fragment is shown, or the width check in onStart works from 0.
     */
    public static DialogAddEDetail newInstance() {
        DialogAddEDetail fragment = new DialogAddEDetail();
        return fragment;
    }


    public void onStart()
    {
        super.onStart();

        // getDialog returns null when the fragment is not shown as a dialog, and then no window
        // setup is done.
        AlertDialog mDialog = (AlertDialog)getDialog();
        if(mDialog != null)
        {
            Window window = getDialog().getWindow();
            // With TOP|LEFT gravity, x and y below are pixel offsets from the top-left corner, so
            // the dialog sits 30 pixels in and 100 pixels down.
            window.setGravity(Gravity.TOP|Gravity.LEFT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x=30;
            params.y=100;
            window.setAttributes(params);

            // 380 times the density
            int lWidth = (int) (getResources().getDisplayMetrics().density * 380);

            // Keeps a 20 pixel margin on each side. Example: density 2.625 gives 997; with
            // SCREEN_WIDTH 720 the width is cut to 680.
            if(lWidth > (mWidth -40 ))
            {
                lWidth = mWidth -40;
            }
            mDialog.getWindow().setLayout(lWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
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
        // The back key dismisses the dialog without a button click, so addAsset is not called and
        // no row is passed on.
        setCancelable(true);

    }

    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        itemView = LayoutInflater.from(getActivity()).inflate(R.layout.itemaddedialog, null);

        firstName = (EditText) itemView.findViewById(R.id.firstNameId);
        surname = (EditText) itemView.findViewById(R.id.nameId);
        title = (EditText) itemView.findViewById(R.id.titleId);
        telNo = (EditText) itemView.findViewById(R.id.telNoId);
        mobileNo = (EditText) itemView.findViewById(R.id.mobileNoId);
        email = (EditText) itemView.findViewById(R.id.emailId);
        deskCode = (EditText) itemView.findViewById(R.id.deskId);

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
                // Cancel also builds and passes the row. Only the button code differs:
                // BUTTON_NEGATIVE (-2) here, BUTTON_POSITIVE (-1) for Save.
                addAsset( DialogInterface.BUTTON_NEGATIVE );
            }
        });

        return dialogBuilder.create();
    }

    /**
     * Reads every field at click time, so the row holds what is on screen then. Notes is always
     * empty and the map point always starts at 20,20. Example: with the box ticked and only the
     * surname filled in, the row holds that surname, empty strings in the other text columns and
     * displayName 1.
     */
    private void addAsset(int ButtonNo) {

        mFirstName = firstName.getText().toString();
        mSurname = surname.getText().toString();
        mTitle = title.getText().toString();
        mTelNo = telNo.getText().toString();
        mMobileNo = mobileNo.getText().toString();
        mEmail = email.getText().toString();
        mDeskCode = deskCode.getText().toString();
        mNotes = "";

        if (mCheckBox.isChecked()) {
            mDisplayName = 1;
        }
        else
        {
            mDisplayName = 0;
        }

        ContentValues lv_Content = new ContentValues();

        lv_Content.put("screenType", "E");
        lv_Content.put("firstName", mFirstName);
        lv_Content.put("surname", mSurname);
        lv_Content.put("title", mTitle);
        lv_Content.put("telNo", mTelNo);
        lv_Content.put("mobileNo", mMobileNo);
        lv_Content.put("eMail", mEmail);
        lv_Content.put("notes", mNotes);
        lv_Content.put("deskCode", mDeskCode);
        lv_Content.put("displayName", mDisplayName);
        lv_Content.put("xPoint", 20);
        lv_Content.put("yPoint", 20);

        // The activity is looked up and cast on each click, so the host must implement
        // FragmentCallBack, or a ClassCastException is thrown.
        callback = (FragmentCallBack) getActivity();

        callback.insertNewRow(ButtonNo, lv_Content);
    }

}
