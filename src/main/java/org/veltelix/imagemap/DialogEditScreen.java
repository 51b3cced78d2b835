/*
 * Lists every screen row from the content provider in a dialog, lets the user pick one, shows that
 * screen's details in a small form, and saves an edited scale and display flag for it through the
 * host activity. onCreateDialog builds the form and binds a cursor adapter to a query, and onStart
 * creates screenVector and sizes the window. As the list binds rows, one screenEntry per row _id
 * is cached in screenVector and each row checkbox is wired to updateScreenEntry, which copies the
 * picked entry into the form and makes it the only checked entry. On Save, updateScreen takes the
 * checked entry, clamps the scale and sends _id, display and setupScale through
 * FragmentDelCallBack; Cancel sends nothing. The cursor stays open from onCreateDialog until
 * onDestroy.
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

public class DialogEditScreen extends DialogFragment {

    private static final String TAG = "DialogEditScreen";

    /**
     * These equal DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; updateScreen acts only on
     * OK_BUTTON.
     */
    public static int OK_BUTTON = -1;
    public static int CANCEL_BUTTON = -2;

    private FragmentDelCallBack callback;
    private View itemView;

    private int mWidth;

    private TextView mScreenName;
    private TextView mFileName;
    private TextView mScreenId;
    private EditText mSetupScale;
    private CheckBox mCheckBox;
    private ListView listItems;

    private ScreenCursorAdapter mAdapter;

    /**
     * One cached entry per screen _id, in the order rows were first bound; it holds the selection
     * while list rows are recycled.
     */
    private Vector<screenEntry> screenVector;
    private Cursor cursor;

    /**
     * bindView reads all six columns by name, so each must stay in this projection.
     */
    private static final String[] SCREEN_PROJECTION = new String[] {
            "_id",
            "screenId",
            "screenName",
            "fileName",
            "setupScale",
            "display"
    };


    public static DialogEditScreen newInstance() {
        return new DialogEditScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the dialog

        Bundle mBundle = getArguments();
        if (mBundle != null){
            // The width cap in onStart relies on this value; without arguments it stays 0.
            mWidth = mBundle.getInt("SCREEN_WIDTH");
        }

        setCancelable(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list's cursor stays open while the dialog shows, and is closed with it.
        cursor.close();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create the dialog

        itemView = LayoutInflater.from(getActivity()).inflate(R.layout.itemeditscreendialog, null);
        mScreenName = (TextView) itemView.findViewById(R.id.screenName);
        mFileName = (TextView) itemView.findViewById(R.id.fileName);
        mScreenId = (TextView) itemView.findViewById(R.id.screenIdInput);
        mSetupScale = (EditText) itemView.findViewById(R.id.screenScale);
        listItems = (ListView)itemView.findViewById(R.id.dialogListId);
        mCheckBox = (CheckBox)itemView.findViewById(R.id.checked);
        // The display box starts unticked and is only set once a row is picked.
        mCheckBox.setChecked(false);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.dialogstyle1);
        dialogBuilder.setView(itemView);

        dialogBuilder.setPositiveButton(R.string.dialogButtonSave,
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateScreen(OK_BUTTON);
                    }
                });
        dialogBuilder.setNegativeButton(R.string.dialogButtonCancel,
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateScreen(CANCEL_BUTTON);
                    }
                });

        ContentResolver cr = getActivity().getContentResolver();
        // No selection or sort order is passed, so every screen row is listed in the provider's
        // default order.
        cursor = cr.query(DataContentProvider.SCREEN_CONTENT_URI,
                SCREEN_PROJECTION, null, null, null);

        // Flags 0 registers no content observer, so the list shows the rows as they were when this
        // query ran.
        mAdapter = new ScreenCursorAdapter(getActivity(), cursor, 0);
        listItems.setAdapter(mAdapter);

        return dialogBuilder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // bindView reads this vector, so it must exist before the list binds rows. It is created
        // on the first start only, so cached entries and the selection survive a restart.
        if (screenVector == null) {
            screenVector = new Vector<screenEntry>(10, 5);
        }

        AlertDialog mDialog = (AlertDialog) getDialog();
        if (mDialog != null) {
            Window window = mDialog.getWindow();
            window.setGravity(Gravity.TOP | Gravity.LEFT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 30;
            params.y = 100;
            params.horizontalMargin = 0;
            params.verticalMargin = 0;
            window.setAttributes(params);
            float density = getResources().getDisplayMetrics().density;
            // Same sizing as the other dialogs: 380 times the density, and the width is capped at
            // mWidth - 40.
            int lWidth  = (int) (density * 380);
            if (lWidth > mWidth - 40){
                lWidth = mWidth - 40;
            }
            mDialog.getWindow().setLayout(lWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Walks the cached entries for the first checked one and sends its update; if nothing was
     * picked, or Cancel was pressed, the host is not called.
     */
    private void updateScreen(int ButtonNo){
        if (ButtonNo == OK_BUTTON){
            callback = (FragmentDelCallBack)getActivity();
            EditText scaleValue = (EditText)itemView.findViewById(R.id.screenScale);
            mCheckBox = (CheckBox)itemView.findViewById(R.id.checked);
            for(int i = 0; i < screenVector.size(); i++){
                screenEntry mScreenEntry = screenVector.get(i);
                if (mScreenEntry.getChecked()){
                    String scaleValueStr = scaleValue.getText().toString();
                    // Empty input falls back to a scale of 10. A number too large for an int
                    // counts as the largest scale, 50.
                    if (scaleValueStr.length() == 0 || scaleValueStr == null){
                        scaleValueStr = "10";
                    }
                    int lv_scale;
                    try {
                        lv_scale = Integer.parseInt(scaleValueStr);
                    } catch (NumberFormatException e) {
                        lv_scale = 50;
                    }
                    if (lv_scale < 1){
                        lv_scale = 1;
                    }else if (lv_scale > 50){
                        lv_scale = 50;
                    }
                    // The display flag comes from the form checkbox, which the user may have
                    // changed after picking the row.
                    int lv_display = 0;
                    if (mCheckBox.isChecked()){
                        lv_display = 1;
                    }
                    // Only _id, display and setupScale are sent; the screen id, name and file name
                    // shown in the form are not written back.
                    ContentValues lv_Content = new ContentValues();
                    lv_Content.clear();
                    lv_Content.put("_id",mScreenEntry.getId());
                    lv_Content.put("display", lv_display);
                    lv_Content.put("setupScale", lv_scale);
                    callback.updateScreen(lv_Content);
                    // Stops at the first checked entry; updateScreenEntry keeps at most one entry
                    // checked, so no later entry would match.
                    return;
                }
            }
        }
    }

    /**
     * Binds each cursor row to a row3 view and keeps the row's checkbox, the cached screenEntry
     * and the form in step.
     */
    class ScreenCursorAdapter extends CursorAdapter{

        private static final String TAG = "ScreenCursorAdapter";

        private LayoutInflater cursorInflater;

        public ScreenCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void bindView(View view, Context context, Cursor c) {
            int lv_Id = c.getInt(c.getColumnIndex("_id"));
            String lv_ScreenId = c.getString(c.getColumnIndex("screenId"));
            String lv_ScreenName = c.getString(c.getColumnIndex("screenName"));
            String lv_FileName = c.getString(c.getColumnIndex("fileName"));
            int lv_SetupScale = c.getInt(c.getColumnIndex("setupScale"));
            int lv_Display = c.getInt(c.getColumnIndex("display"));

            TextView screenId = (TextView) view.findViewById(R.id.screenId);
            screenId.setText(lv_ScreenId);

            TextView screenName = (TextView) view.findViewById(R.id.screen);
            screenName.setText(lv_ScreenName);

            CheckBox lv_CheckBoxRow = (CheckBox) view.findViewById(R.id.checked);
            lv_CheckBoxRow.setEnabled(true);
            // The list reuses row views, so the same screen may be bound many times; looking the
            // entry up by _id keeps its checked state across rebinds. A screen seen for the first
            // time gets a new, unchecked entry.
            int mReturn = findScreenEntry(lv_Id);
            screenEntry mScreenEntry;
            if (mReturn == -1){
                mScreenEntry = new screenEntry(lv_Id, lv_ScreenId, lv_ScreenName,
                        lv_FileName, lv_SetupScale, lv_Display, lv_CheckBoxRow);
                screenVector.add(mScreenEntry);
                lv_CheckBoxRow.setChecked(false);
            }else{
                mScreenEntry = screenVector.get(mReturn);
                // Moves the entry's box to the view now showing it, so setChecked reaches the
                // visible checkbox and not a recycled one.
                mScreenEntry.box = lv_CheckBoxRow;
                lv_CheckBoxRow.setChecked(mScreenEntry.getChecked());
            }
            // The tag links this view to its current entry; screenEntry.setChecked compares it to
            // tell whether the view still shows that entry.
            lv_CheckBoxRow.setTag(mScreenEntry);
            // Any click, tick or untick, selects this row: updateScreenEntry sets it checked
            // again, so clicking a ticked row keeps it ticked and clicking another row moves the
            // tick there.
            lv_CheckBoxRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    screenEntry lScreenEntry = (screenEntry) v.getTag();
                    updateScreenEntry(lScreenEntry.getId());
                }
            });
        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup parent) {
            // Inflated without attaching to the parent; the list attaches it, and bindView fills
            // it.
            return cursorInflater.inflate(R.layout.row3, parent, false);
        }
    }

    /**
     * Linear search by _id returning the index in screenVector or -1. Entries are added only when
     * this returns -1, so each _id appears once.
     */
    private int findScreenEntry(int mId){
        int mRet = -1;
        for(int i = 0; i < screenVector.size(); i++){
            screenEntry mScreenEntry = screenVector.get(i);
            if (mScreenEntry.getId() == mId){
                mRet = i;
                break;
            }
        }
        return mRet;
    }

    /**
     * One pass gives single selection. With entries 3, 7 and 9, clicking 7 fills the form from
     * entry 7 and ticks it while 3 and 9 are unticked. Only a stored display of 1 ticks the form's
     * box.
     */
    private void updateScreenEntry(int mId){
        for(int i = 0; i < screenVector.size(); i++){
            screenEntry mScreenEntry = screenVector.get(i);
            if (mScreenEntry.getId() == mId){
                mScreenId.setText(mScreenEntry.getScreenId());
                mScreenName.setText(mScreenEntry.getScreenName());
                mFileName.setText(mScreenEntry.getFileName());
                // The stored scale is shown as text, so saving without editing resends it, still
                // clamped to 1 to 50.
                mSetupScale.setText(Integer.toString(mScreenEntry.getSetupScale()));
                if (mScreenEntry.getDisplay() == 1){
                    mCheckBox.setChecked(true);
                }else{
                    mCheckBox.setChecked(false);
                }
                mScreenEntry.setChecked(true);
            }else{
                mScreenEntry.setChecked(false);
            }
        }
    }

    /**
     * Copy of a row's values taken when it is first bound, plus its checked state and the checkbox
     * it was last bound to; later binds only update box, not the values.
     */
    class screenEntry{
        private int id;
        private String screenId;
        private String screenName;
        private String fileName;
        private int setupScale;
        private int display;
        boolean checked;
        CheckBox box;

        screenEntry(int mId, String mScreenId, String mScreenName, String mFileName,
                    int mSetupScale, int mDisplay, CheckBox mBox){
            id = mId;
            screenId = mScreenId;
            screenName = mScreenName;
            fileName = mFileName;
            setupScale = mSetupScale;
            display = mDisplay;
            box = mBox;
            checked = false;
        }

        int getId(){
            return id;
        }
        String getScreenId(){
            return screenId;
        }
        String getScreenName(){
            return screenName;
        }
        String getFileName(){
            return fileName;
        }
        int getSetupScale(){
            return setupScale;
        }
        int getDisplay(){
            return display;
        }
        /**
         * Uses the same 1 or 0 encoding as the display column.
         */
        void setDisplay(boolean mDisplay){
            if (mDisplay){
                display = 1;
            }else{
                display = 0;
            }
        }
        boolean getChecked(){
            return checked;
        }
        /**
         * Also updates the checkbox last bound to this entry, while that row still shows it.
         */
        void setChecked(boolean mChecked){
            checked = mChecked;
            // A recycled view may have been rebound to another entry; its tag then points
            // elsewhere and the visible box is left alone.
            if (box.getTag() == this){
                box.setChecked(mChecked);
            }
        }
        CheckBox getCheckBox(){
            return box;
        }
    }
}
