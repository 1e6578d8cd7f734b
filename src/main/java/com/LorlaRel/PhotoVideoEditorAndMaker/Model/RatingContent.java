package com.LorlaRel.PhotoVideoEditorAndMaker.Model;

import com.LorlaRel.PhotoVideoEditorAndMaker.R;

/**
 * Texts and images of the rating panel and the more-apps list. The rating arrays are indexed
 * 0 = bad, 1 = good, 2 = excellent; the three app arrays have one entry per app.
 */
public class RatingContent {

    public static final String[] firstInfoTexts = {
            "We are sorry you did not like it.",
            "Thank you for your rating!",
            "We are glad you love it!"
    };

    public static final String[] secondInfoTexts = {
            "Tell us what went wrong and we will fix it.",
            "Tell us what would make the app excellent for you.",
            "Please rate us on the store, it helps us a lot."
    };

    /** The highlighted smiley of each rating. */
    public static final int[] rateImages = {
            R.drawable.badsmile1,
            R.drawable.good1,
            R.drawable.excellent1
    };

    /** The rate button's text: bad and good send feedback, excellent opens the store. */
    public static final String[] rateTexts = {
            "Send Feedback",
            "Send Suggestion",
            "Rate Us"
    };

    /** The rate button's background, in the colour of the chosen smiley's text. */
    public static final int[] rateBackgrounds = {
            R.color.box1,
            R.color.box2,
            R.color.box3
    };

    public static final int[] appIcons = {
            R.mipmap.compress,
            R.mipmap.music,
            R.drawable.type_ringtone
    };

    public static final String[] appNames = {
            "Video Compressor",
            "Music Player",
            "Ringtone Maker"
    };

    /** The package names whose store pages the list opens. */
    public static final String[] appLinks = {
            "com.LorlaRel.VideoCompressor",
            "com.LorlaRel.MusicPlayer",
            "com.LorlaRel.RingtoneMaker"
    };
}
