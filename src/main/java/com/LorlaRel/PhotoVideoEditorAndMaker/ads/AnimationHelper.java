/*
 * Provides one shared helper that starts endless pulse animations with the YoYo library and tracks
 * whether one is running. playPulse attaches a listener that sets isAnimating on start and clears
 * it on end or cancel. On end, the listener also reports to an optional Callback with a null
 * value.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker.ads;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class AnimationHelper {
    private static AnimationHelper instance;

    /**
     * Shared by every animation the helper starts, so it reflects the most recent start, end or
     * cancel event among them.
     */
    public boolean isAnimating;

    private AnimationHelper() {

    }

    public static AnimationHelper getInstance() {
        if (instance == null) {
            instance = new AnimationHelper();
        }
        return instance;
    }

    public void playPulse(View view, Callback callback) {
        YoYo.with(Techniques.Pulse)
                .duration(1000)
                .repeatMode(ValueAnimator.REVERSE)
                .repeat(YoYo.INFINITE)
                .withListener(new CallbackListener(callback))
                .playOn(view);
    }

    private class CallbackListener implements Animator.AnimatorListener {

        private Callback callback;

        public CallbackListener(Callback value) {
            this.callback = value;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            isAnimating = true;

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isAnimating = false;
            if (callback != null) {
                callback.onResult(null);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            isAnimating = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

}
