package com.melnevia.gunapp.util;

import android.os.Environment;

import java.io.Closeable;
import java.io.IOException;

/**
 * Static storage checks and helpers that need no Context.
 */
public class FileSystemUtils {
    /**
     * Checks if external storage is available for read and write
     */
    public static boolean isExternalMediaReady() {
        String state = Environment.getExternalStorageState();
        boolean externalStorageAvailable;
        boolean externalStorageWriteable;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            externalStorageAvailable = externalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            externalStorageAvailable = true;
            // A read-only mount still counts as not ready, because writing is required.
            externalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            externalStorageAvailable = externalStorageWriteable = false;
        }
        // Both flags must be true, so only MEDIA_MOUNTED gives true.
        return externalStorageAvailable && externalStorageWriteable;
    }

    /**
     * Closes a stream that may be null or already closed. A failure to close is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Nothing more can be done with a stream that fails to close.
        }
    }
}
