/*
 * Lets the user enter a description and pick one screen from a list read from the screen table
 * through the content provider, then passes a ContentValues row of screen type "D" to the hosting
 * activity. The description goes into firstName and the picked screen's screenId into surname; the
 * other text columns are left blank. setupList runs inside onCreateDialog, and its cursor stays
 * open for the adapter until onDestroy. screenVector is the shared selection state: bindView
 * appends an entry holding the row's CheckBox for every bind, a box click makes updateScreenEntry
 * tick that entry and untick the others, and addAsset reads the first ticked entry. onStart
 * creates screenVector, which bindView reads.
 */
package org.veltelix.imagemap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

public class DialogAddLDetail extends DialogFragment {

    private static final String TAG = "DialogAddLDetail";

    /**
     * Public names for the button codes that addAsset passes to insertNewRow: -1 for Save and -2
     * for Cancel.
     */
    public static int OK_BUTTON = Dialog.BUTTON_POSITIVE;
    public static int CANCEL_BUTTON = Dialog.BUTTON_NEGATIVE;

    private View itemView;

    // Columns read from the screen table
    private static final String[] SCREEN_PROJECTION = new String[] {
            "_id", "screenId",
            "screenName" };

    private Cursor cursor;
    private SiteCursorAdapter mAdapter;
    /**
     * Screen width in pixels from the SCREEN_WIDTH argument; it stays 0 without arguments. onStart
     * uses it to clamp the dialog width.
     */
    private int mWidth;
    private int mDisplayName;
    private CheckBox mCheckBox;

    private ListView listItems;

    private FragmentCallBack callback;
    /**
     * Grows by one entry on every bind, so it can hold several entries for the same screen. Boxes
     * from recycled rows appear in more than one entry.
     */
    private Vector<screenEntry> screenVector;
    /**
     * One bound list row: the screen's id and name, whether it is the current choice, and the
     * CheckBox that shows it.
     */
    class screenEntry {

        private String screenId;
        private boolean checked;
        private CheckBox box;
        private String screenName;

        screenEntry( String mScreenId, boolean mChecked, String mScreenName, CheckBox cBox )
        {
            this.screenId = mScreenId;
            this.checked = mChecked;
            this.box = cBox;
            this.screenName = mScreenName;
        }

        String getScreenId()
        {
            return this.screenId;
        }

        boolean getChecked()
        {
            return this.checked;
        }

        String getScreenName()
        {
            return this.screenName;
        }

        CheckBox getCheckBox()
        {
            return this.box;
        }

        void setChecked(boolean mChecked)
        {
            this.checked = mChecked;
        }

    }

    /**
     * Returns a fragment with no arguments attached. SCREEN_WIDTH must be set with setArguments
     * before it is shown, or onStart clamps against 0.
     */
    public static DialogAddLDetail newInstance() {
        DialogAddLDetail fragment = new DialogAddLDetail();
        return fragment;
    }

    public DialogAddLDetail() {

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

        // Created on the first start only, so the entries of rows bound before the user left and
        // came back are kept. Initial capacity is 10, growing by 5.
        if (screenVector == null) {
            screenVector = new Vector<>(10,5);
        }

        AlertDialog mDialog = (AlertDialog)getDialog();
        if(mDialog != null)
        {
            Window window = getDialog().getWindow();
            window.setGravity(Gravity.TOP|Gravity.LEFT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x=30;
            params.y=100;
            window.setAttributes(params);

            // 380 times the density
            int lWidth = (int) (getResources().getDisplayMetrics().density * 380);

            // Keeps a 20 pixel margin on each side. Example: density 3.5 gives 1330; with
            // SCREEN_WIDTH 1080 the width is cut to 1040.
            if(lWidth > (mWidth-40))
            {
                lWidth = mWidth-40;
            }
            mDialog.getWindow().setLayout(lWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list's cursor stays open while the dialog shows, and is closed with it.
        cursor.close();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        itemView = LayoutInflater.from(getActivity()).inflate(R.layout.itemaddldialog, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.dialogstyle1);

        listItems = (ListView) itemView.findViewById(R.id.dialogListId);
        mCheckBox = (CheckBox) itemView.findViewById(R.id.checked);
        // The show-name box starts unticked in each newly built dialog.
        mCheckBox.setChecked(false);

        dialogBuilder.setView(itemView);

        dialogBuilder.setPositiveButton(R.string.dialogButtonSave, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                addAsset( DialogInterface.BUTTON_POSITIVE );
            }
        });

        dialogBuilder.setNegativeButton(R.string.dialogButtonCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                addAsset( DialogInterface.BUTTON_NEGATIVE );
            }
        });

        // Needs listItems found first, because setupList sets its adapter. The query runs here,
        // and the cursor stays open until onDestroy closes it.
        setupList();

        return dialogBuilder.create();
    }

    private void setupList () {

        ContentResolver cr = getActivity().getContentResolver();

        // No selection or sort order is passed, so the list gets the provider's screen rows in its
        // default order. The projection includes _id, which CursorAdapter requires.
        cursor = cr.query(DataContentProvider.SCREEN_CONTENT_URI, SCREEN_PROJECTION, null, null, null);

        // Flag 0 sets no auto-requery and no content observer, so rows added while the dialog is
        // open do not appear.
        mAdapter = new SiteCursorAdapter(getActivity(), cursor, 0);

        listItems.setAdapter(mAdapter);
    }


    /**
     * Fills each row3 line with a screen id, a name and a tick box, and ties the box to a
     * screenEntry.
     */
    class SiteCursorAdapter extends CursorAdapter {

        private static final String TAG = "SiteCursorAdapter";

        private LayoutInflater cursorInflater;

        public SiteCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);

            cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void bindView(View view, Context context, Cursor c) {

            String mScreenId = c.getString(c.getColumnIndex("screenId"));
            String mScreenName = c.getString(c.getColumnIndex("screenName"));

            TextView screenId = (TextView)view.findViewById(R.id.screenId);
            screenId.setText(mScreenId);
            TextView screenName = (TextView)view.findViewById(R.id.screen);
            screenName.setText(mScreenName);

            // Row views are recycled, so the box is enabled and set again on every bind.
            CheckBox cBox = (CheckBox)view.findViewById(R.id.checked);
            cBox.setEnabled(true);
            cBox.setChecked(false);
            // A row bound again shows the tick that its screen already has.
            for (screenEntry mOldEntry : screenVector) {
                if (mOldEntry.getScreenId().equals(mScreenId) && mOldEntry.getChecked()) {
                    cBox.setChecked(true);
                }
            }

            // Records the box's state after the restore, and the box itself, so a later click on
            // another row can untick it through this entry.
            screenEntry mFileEntry = new screenEntry( mScreenId, cBox.isChecked(), mScreenName, cBox) ;

            screenVector.add(mFileEntry);

            // The listener reads its entry back from the tag. This bind has just replaced the tag,
            // so a reused view reports the screen it shows now.
            cBox.setTag(mFileEntry);

            cBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    screenEntry lScreenEntry = (screenEntry) v.getTag();
                    updateScreenEntry(lScreenEntry.getScreenId());
                }
            });


        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup parent) {
            // Inflates without attaching to the parent. CursorAdapter then calls bindView to fill
            // the new view.
            return cursorInflater.inflate(R.layout.row3, parent, false);
        }


    }

    /**
     * Builds the row at click time: screenType "D", the description in firstName, the chosen
     * screenId in surname, other text columns empty, and the point at 20,20.
     */
    private void addAsset(int ButtonNo) {

        EditText screenDesc = (EditText) itemView.findViewById(R.id.screenDesc);

        ContentValues lv_Content = new ContentValues();

        lv_Content.put("screenType","D");
        lv_Content.put("firstName", screenDesc.getText().toString() );

        if (mCheckBox.isChecked()) {
            mDisplayName = 1;
        }
        else
        {
            mDisplayName = 0;
        }

        // Scans in bind order and stops at the first ticked entry. If none is ticked, no surname
        // key is put at all, unlike the empty strings given to the other columns.
        for (int i = 0; i < screenVector.size(); i++) {
            screenEntry mScreenEntry = screenVector.get(i);
            if( mScreenEntry.getChecked())
            {
                lv_Content.put("surname", mScreenEntry.getScreenId());
                break;
            }
        }

        lv_Content.put("title","");
        lv_Content.put("telNo","");
        lv_Content.put("mobileNo","");
        lv_Content.put("eMail","");
        lv_Content.put("notes","");
        lv_Content.put("deskCode","");
        lv_Content.put("displayName", mDisplayName);
        lv_Content.put("xPoint", 20);
        lv_Content.put("yPoint", 20);

        // Hand the new row and the pressed button to the hosting activity
        callback = (FragmentCallBack) getActivity();

        callback.insertNewRow(ButtonNo, lv_Content);

    }

    /**
     * Sets each entry, and the CheckBox it recorded, to ticked or unticked by the id test.
     * Choosing a screen therefore unticks the boxes held by the other entries, and addAsset picks
     * up the ticked one.
     */
    private void updateScreenEntry(String mScreenId)
    {
        for (int i = 0; i < screenVector.size(); i++) {
            screenEntry mFileEntry = screenVector.get(i);

            if( mFileEntry.getScreenId() == mScreenId )
            {
                mFileEntry.setChecked(true);
                mFileEntry.getCheckBox().setChecked(true);
            }
            else
            {
                mFileEntry.setChecked(false);
                mFileEntry.getCheckBox().setChecked(false);
            }
        }
    }


}
