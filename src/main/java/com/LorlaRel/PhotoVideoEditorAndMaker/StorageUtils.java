/*
 * Returns, as a path string, the app's own external files directory for a media kind. The match is
 * exact: "audio" maps to Music, "video" to Movies, and any other value to Pictures.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    public static String getMediaDirectory(String mediaType, Context context) {
        File targetLocation;
        if (mediaType.equals("audio")) {
            targetLocation = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        } else if (mediaType.equals("video")) {
            targetLocation = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        } else {
            targetLocation = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        }
        // getExternalFilesDir returns null when shared storage is unavailable, and this toString
        // call would then throw NullPointerException.
        return targetLocation.toString();
    }

}
