/*
 * Declares the calls a host activity provides to this package's dialogs, plus the button codes
 * they pass, which equal DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. DialogEditPDetail
 * casts its activity to this type and calls updateRow with one of these codes.
 */
package org.veltelix.imagemap;

import android.content.ContentValues;

public interface FragmentCallBack {

    public static int OK_BUTTON = -1;
    public static int CANCEL_BUTTON = -2;

    public void dialogStarted(int dialog);
    public void dialogFinished(int dialog, int buttonPressed, int returnData);
    public void callSiteMaps(int id);
    public void insertNewRow(int button, ContentValues contentValues);
    public void updateRow(int button, ContentValues contentValues);
    public void deleteRow(int button, int id);
    public void openMainMenu();
    public void setMenuItems(boolean enableMenu);
    public void outputLogEntry(String tag, String text);
    public void setScale(float scale);
    public void updateScreenData(float scale, float scrollPercentage);
}
