/*
 * Declares the calls a host activity provides to the screen dialogs: DialogEditScreen calls
 * updateScreen, and DialogOutputScreen calls deleteFile, then outputCsvData or outputZipData with
 * ticked screen ids and the file name.
 */
package org.veltelix.imagemap;

import android.content.ContentValues;

public interface FragmentDelCallBack {

    public static int DELETE_BUTTON = -1;
    public static int SAVE_BUTTON = -1;
    public static int CANCEL_BUTTON = -2;

    public void deleteData(String[] screen);
    public void outputCsvData(String[] screen, String mType);
    public void outputZipData(String[] screen, String mType);
    public void updateScreen(ContentValues contentValues);
    public void importZipData(String ZipFiles);
    public void importCsvData(String CsvFiles);
    public void deleteFile();

}
