/*
 * Lets the user tick any number of screens from the provider's screen list and export them under a
 * file name, as CSV or as zip according to the FILETYPE argument. onCreate reads the file type,
 * default name and screen width, onCreateDialog builds the form and calls setupList to bind a
 * cursor adapter, and onStart creates screenVector and sizes the window. As rows bind, one
 * screenEntry per row _id is cached in screenVector and kept in step with that row's checkbox. On
 * Output, outputScreen asks the host to delete a file, gathers the ticked screen ids and passes
 * them to the host with the entered name; Cancel does nothing.
 */
package org.veltelix.imagemap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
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

public class DialogOutputScreen extends DialogFragment {

    private static final String TAG = "DialogOutputScreen";

    public static int OUTPUT_BUTTON = -1;
    public static int CANCEL_BUTTON = -2;

    private FragmentDelCallBack callback;
    private View itemView;
    private EditText fileName;
    private ListView listItems;
    private String mFileName;
    private String mFileType;

    private SiteCursorAdapter mAdapter;

    /**
     * One entry per screen _id, in the order rows were first bound; screens never scrolled into
     * view have no entry and cannot be ticked.
     */
    private Vector<screenEntry> screenVector;
    private Cursor cursor;

    private static final String[] PROJECTION =
            new String[] {"_id",
                    "screenId",
                    "screenName"};

    private int mWidth;

    public static DialogOutputScreen newInstance() {
        DialogOutputScreen fragment = new DialogOutputScreen();
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogstyle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        final AlertDialog mDialog = (AlertDialog) getDialog();
        // getDialog returns null when the fragment is not being shown as a dialog; window setup is
        // then skipped.
        if (mDialog != null) {
            // Created only when the dialog exists, before rows bind, and on the first start only,
            // so ticks survive a restart.
            if (screenVector == null) {
                screenVector = new Vector<screenEntry>(10, 5);
            }
            Window window = getDialog().getWindow();
            window.setGravity(Gravity.TOP | Gravity.LEFT);
            WindowManager.LayoutParams params = window.getAttributes();
            // Anchors the window near the top left corner, offset 30 pixels across and 100 pixels
            // down.
            params.x = 30;
            params.y = 100;
            window.setAttributes(params);
            float density = getResources().getDisplayMetrics().density;
            // 380 times the density. The width is capped at mWidth - 40, so 720 gives 680.
            int lWidth  = (int) (density * 380);
            if (lWidth > mWidth - 40){
                lWidth = mWidth - 40;
            }
            mDialog.getWindow().setLayout(lWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle mBundle = getArguments();
        if (mBundle != null){
            // Only "csv" selects CSV output in outputScreen; any other value selects zip.
            mFileType = mBundle.getString("FILETYPE");
            mFileName = mBundle.getString("FILENAME");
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

        itemView = LayoutInflater.from(getActivity()).inflate(R.layout.outputdialog, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.dialogstyle1);
        fileName = (EditText) itemView.findViewById(R.id.fileNameId);
        // Prefilled with the FILENAME argument; outputScreen reads back whatever the user left in
        // this field.
        fileName.setText(mFileName);
        listItems = (ListView) itemView.findViewById(R.id.dialogListId);
        dialogBuilder.setView(itemView);

        dialogBuilder.setPositiveButton(R.string.dialogButtonOutput,
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        outputScreen(OUTPUT_BUTTON);
                    }
                });
        dialogBuilder.setNegativeButton(R.string.dialogButtonCancel,
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        outputScreen(CANCEL_BUTTON);
                    }
                });

        // The adapter needs listItems, so setupList must run after the view lookups above.
        setupList();

        return dialogBuilder.create();
    }

    /**
     * Queries every screen row for only the three columns bindView reads, and keeps the cursor in
     * a field so onDestroy can close it.
     */
    private void setupList(){
        ContentResolver cr = getActivity().getContentResolver();
        cursor = cr.query(DataContentProvider.SCREEN_CONTENT_URI,
                PROJECTION, null, null, null);

        mAdapter = new SiteCursorAdapter(getActivity(), cursor, 0);
        listItems.setAdapter(mAdapter);
    }

    /**
     * Counts ticked entries first so the array is sized exactly, then fills it in screenVector
     * order. With entries A ticked, B not and C ticked, lv_No is 2 and screens holds the screen
     * ids of A and C.
     */
    private void outputScreen(int ButtonNo){
        if (ButtonNo == OUTPUT_BUTTON){
            callback = (FragmentDelCallBack)getActivity();
            // deleteFile is called on every Output press, before anything is counted, even when no
            // screen is ticked.
            callback.deleteFile();
            mFileName = fileName.getText().toString();
            int lv_No = 0;
            for(int i = 0; i < screenVector.size(); i++){
                screenEntry mScreenEntry = screenVector.get(i);
                if (mScreenEntry.getChecked() == true){
                    lv_No++;
                }
            }
            String[] screens = new String[lv_No];
            int mCount = 0;
            for(int i = 0; i < screenVector.size(); i++){
                screenEntry mScreenEntry = screenVector.get(i);
                if (mScreenEntry.getChecked() == true){
                    screens[mCount] = mScreenEntry.getScreenId();
                    mCount++;
                }
            }
            // With nothing ticked, no output call is made.
            if (lv_No > 0){
                if (mFileType.equals("csv")){
                    callback.outputCsvData(screens, mFileName);
                }else{
                    callback.outputZipData(screens, mFileName);
                }
            }
        }
    }

    class SiteCursorAdapter extends CursorAdapter {

        private static final String TAG = "SiteCursorAdapter";

        private LayoutInflater cursorInflater;

        public SiteCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void bindView(View view, Context context, Cursor c) {
            int mId = c.getInt(c.getColumnIndex("_id"));
            String mScreenId = c.getString(c.getColumnIndex("screenId"));
            String mScreenName = c.getString(c.getColumnIndex("screenName"));

            TextView screenId = (TextView) view.findViewById(R.id.screenId);
            screenId.setText(mScreenId);

            TextView screenName = (TextView) view.findViewById(R.id.screen);
            screenName.setText(mScreenName);

            // Rows are recycled, so the tick lives in the cached entry, looked up by _id; a screen
            // seen for the first time starts unticked.
            int mReturn = findScreenEntry(mId);
            CheckBox cBox = (CheckBox) view.findViewById(R.id.checked);
            cBox.setEnabled(true);
            if (mReturn == -1){
                cBox.setChecked(false);
                screenEntry mScreenEntry = new screenEntry(mId, mScreenId, false);
                screenVector.add(mScreenEntry);
                cBox.setTag(mScreenEntry);
            }else{
                screenEntry mScreenEntry = screenVector.get(mReturn);
                cBox.setChecked(mScreenEntry.getChecked());
                cBox.setTag(mScreenEntry);
            }

            // Reads the box state after the click has toggled it and stores it in the entry, so
            // each row ticks independently and several screens can be chosen.
            cBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    screenEntry lScreenEntry = (screenEntry)v.getTag();
                    if (((CheckBox)v).isChecked()){
                        updateScreenEntry(lScreenEntry.getId(), true);
                    }else{
                        updateScreenEntry(lScreenEntry.getId(), false);
                    }
                }
            });
        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup parent) {
            return cursorInflater.inflate(R.layout.row1, parent, false);
        }
    }

    /**
     * Linear search by _id returning the index in screenVector or -1; entries are added only when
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
     * Updates only the first entry with this _id; the others keep their ticks.
     */
    private void updateScreenEntry(int mId, boolean mChecked){
        for(int i = 0; i < screenVector.size(); i++){
            screenEntry mScreenEntry = screenVector.get(i);
            if (mScreenEntry.getId() == mId){
                mScreenEntry.setChecked(mChecked);
                break;
            }
        }
    }

    /**
     * Holds a screen's _id for lookup, its screenId for output and whether it is ticked.
     */
    class screenEntry{

        private int id;
        private String screenId;
        boolean checked;

        screenEntry(int mId, String mScreenId, boolean mChecked){
            id = mId;
            screenId = mScreenId;
            checked = mChecked;
        }

        int getId(){
            return id;
        }
        String getScreenId(){
            return screenId;
        }
        boolean getChecked(){
            return checked;
        }
        void setChecked(boolean mChecked){
            checked = mChecked;
        }
    }

}
