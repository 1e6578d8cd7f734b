package com.LorlaRel.PhotoVideoEditorAndMaker.Music;

import java.util.Locale;

/**
 * The audio file types the music list offers for cutting.
 */
public class AudioFiles {

    /**
     * Extensions without the dot; the list query matches file paths ending in "." + extension.
     */
    private static final String[] SUPPORTED_EXTENSIONS = {"mp3", "wav", "m4a", "aac", "ogg", "amr", "flac"};

    public static String[] getSupportedExtensions() {
        return SUPPORTED_EXTENSIONS;
    }

    /**
     * Tells whether the file at path has one of the supported extensions, in any letter case. A
     * null path is not supported.
     */
    public static boolean handlePath(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        for (String ext : SUPPORTED_EXTENSIONS) {
            if (lower.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }
}
