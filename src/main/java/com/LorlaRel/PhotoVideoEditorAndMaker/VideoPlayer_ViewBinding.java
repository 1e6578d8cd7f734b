/*
 * Binds VideoPlayer's annotated fields and click handler to views inside a given root view. The
 * constructor looks up each required view by id, casts it to the field's type and assigns it, and
 * it attaches debounced listeners for the four click ids that forward to videoPlayer.onClick. The
 * clickable views are also kept here so that unbind can detach their listeners after nulling every
 * bound field. unbind works once; a second call throws IllegalStateException.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VideoPlayer_ViewBinding implements Unbinder {
    /**
     * Set to null by the first unbind, which is how a repeated unbind is detected.
     */
    private VideoPlayer target;

    /**
     * Kept only so unbind can remove the listeners set in the constructor.
     */
    private View rateClickView;
    private View badView;
    private View goodView;
    private View excellentView;

    /**
     * Each lookup uses its description string in the exception raised when the id is missing or
     * the view has the wrong type, so one absent view stops the whole bind.
     */
    public VideoPlayer_ViewBinding(final VideoPlayer videoPlayer, View view) {
        this.target = videoPlayer;
        videoPlayer.adContainerView = Utils.findRequiredViewAsType(view, R.id.adContainerView, "field 'adContainerView'", RelativeLayout.class);
        videoPlayer.moreAppsLayout = Utils.findRequiredViewAsType(view, R.id.moreAppsLayout, "field 'moreAppsLayout'", LinearLayout.class);
        videoPlayer.feedbackLayout = Utils.findRequiredViewAsType(view, R.id.feedbackLayout, "field 'feedbackLayout'", LinearLayout.class);
        videoPlayer.appList = Utils.findRequiredViewAsType(view, R.id.appList, "field 'appList'", RecyclerView.class);

        videoPlayer.badImage = Utils.findRequiredViewAsType(view, R.id.badImage, "field 'badImage'", ImageView.class);
        videoPlayer.goodImage = Utils.findRequiredViewAsType(view, R.id.goodImage, "field 'goodImage'", ImageView.class);
        videoPlayer.excellentImage = Utils.findRequiredViewAsType(view, R.id.excellentImage, "field 'excellentImage'", ImageView.class);

        videoPlayer.badText = Utils.findRequiredViewAsType(view, R.id.badText, "field 'badText'", TextView.class);
        videoPlayer.goodText = Utils.findRequiredViewAsType(view, R.id.goodText, "field 'goodText'", TextView.class);
        videoPlayer.excellentText = Utils.findRequiredViewAsType(view, R.id.excellentText, "field 'excellentText'", TextView.class);

        videoPlayer.information1 = Utils.findRequiredViewAsType(view, R.id.information1, "field 'information1'", TextView.class);
        videoPlayer.information2 = Utils.findRequiredViewAsType(view, R.id.information2, "field 'information2'", TextView.class);

        videoPlayer.rateImage = Utils.findRequiredViewAsType(view, R.id.rateimage, "field 'rateImage'", ImageView.class);
        videoPlayer.rateText = Utils.findRequiredViewAsType(view, R.id.rateText, "field 'rateText'", TextView.class);
        // rateClick is both a field and a click target. It is found once, cast separately for the
        // field, and its view is stored for unbinding.
        View clickView = Utils.findRequiredView(view, R.id.rateClick, "field 'rateclick' and method 'onClick'");
        videoPlayer.rateclick = Utils.castView(clickView, R.id.rateClick, "field 'rateclick'", LinearLayout.class);
        this.rateClickView = clickView;
        // DebouncingOnClickListener drops a second click that arrives before the first has been
        // handled, so a fast double tap calls onClick once.
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                videoPlayer.onClick(view);
            }
        });

        videoPlayer.videoview = Utils.findRequiredViewAsType(view, R.id.videoview, "field 'videoview'", VideoView.class);
        videoPlayer.imageview = Utils.findRequiredViewAsType(view, R.id.imageview, "field 'imageview'", ImageView.class);

        // The bad, good and excellent ids are click targets only. The faces and labels are the
        // separate badImage and badText fields and their counterparts.
        clickView = Utils.findRequiredView(view, R.id.bad, "method 'onClick'");
        this.badView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                videoPlayer.onClick(view);
            }
        });
        clickView = Utils.findRequiredView(view, R.id.good, "method 'onClick'");
        this.goodView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                videoPlayer.onClick(view);
            }
        });
        clickView = Utils.findRequiredView(view, R.id.excellent, "method 'onClick'");
        this.excellentView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                videoPlayer.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        VideoPlayer videoPlayer = this.target;
        if (videoPlayer != null) {
            this.target = null;
            videoPlayer.adContainerView = null;
            videoPlayer.moreAppsLayout = null;
            videoPlayer.feedbackLayout = null;
            videoPlayer.appList = null;

            videoPlayer.badImage = null;
            videoPlayer.goodImage = null;
            videoPlayer.excellentImage = null;

            videoPlayer.badText = null;
            videoPlayer.goodText = null;
            videoPlayer.excellentText = null;

            videoPlayer.information1 = null;
            videoPlayer.information2 = null;

            videoPlayer.rateImage = null;
            videoPlayer.rateText = null;
            videoPlayer.rateclick = null;

            videoPlayer.videoview = null;
            videoPlayer.imageview = null;

            // Detaching the listeners stops the views from keeping the activity reachable through
            // the forwarding lambdas.
            this.rateClickView.setOnClickListener(null);
            this.rateClickView = null;
            this.badView.setOnClickListener(null);
            this.badView = null;
            this.goodView.setOnClickListener(null);
            this.goodView = null;
            this.excellentView.setOnClickListener(null);
            this.excellentView = null;
            return;
        }
        // Reached only when target is already null, meaning unbind was called before on this
        // binding.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
