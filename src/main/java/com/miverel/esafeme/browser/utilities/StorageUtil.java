/*
 * Reports the mount state of primary external storage, mounted read-only or mounted readable and
 * writable; a read-only mount counts as not available.
 */
package com.miverel.esafeme.browser.utilities;

import android.os.Environment;

public class StorageUtil {

    public static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

}
