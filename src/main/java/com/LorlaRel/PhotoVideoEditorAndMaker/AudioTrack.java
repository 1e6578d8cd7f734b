package com.LorlaRel.PhotoVideoEditorAndMaker;

/**
 * One row of the music list: the display name, the duration already formatted as text (or the
 * raw store value when it could not be formatted), and the file path.
 */
public class AudioTrack {

    private final String title;
    private final String duration;
    private final String path;

    public AudioTrack(String title, String duration, String path) {
        this.title = title;
        this.duration = duration;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }
}
