package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.view.animation.TranslateAnimation;

/**
 * The slideshow's timer: a translate animation that the slideshow repeats once per frame and
 * whose listener shows the next frame on each repeat. With zero deltas the view does not move.
 */
public class SlideAnimation extends TranslateAnimation {

    public SlideAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
    }
}
