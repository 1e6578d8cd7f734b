package com.LorlaRel.PhotoVideoEditorAndMaker.Model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of frames of a video with two handles that mark the start and the end of a selection.
 * Progress values run from 0 (start of the video) to 1 (end); the left one always stays below
 * the right one.
 */
public class VideoTimelineView extends View {

    /**
     * Told when the user drags a handle, with the handle's new progress.
     */
    public interface VideoTimelineDelegate {
        void onLeftProgressChanged(float progress);

        void onRightProgressChanged(float progress);
    }

    /** The smallest distance kept between the two handles. */
    private static final float MIN_GAP = 0.01f;

    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final float handleWidth;
    private final float touchSlop;

    private String videoPath;
    private VideoTimelineDelegate delegate;
    private float leftProgress = 0f;
    private float rightProgress = 1f;
    private boolean draggingLeft, draggingRight;
    /** Distance between the finger and the dragged handle's edge when the drag began. */
    private float dragOffset;

    /** One tile per slot of the row; a slot stays empty until its frame is read. */
    private Bitmap[] frames = new Bitmap[0];
    private int frameWidth;
    /** Raised on each new load, so a loader that is no longer current drops its frames. */
    private volatile int loadGeneration;

    public VideoTimelineView(Context context) {
        this(context, null);
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleWidth = 12 * density;
        touchSlop = 16 * density;
        handlePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    /**
     * Shows the frames of the given video and puts the handles back at its start and end.
     */
    public void setVideoPath(String path) {
        videoPath = path;
        leftProgress = 0f;
        rightProgress = 1f;
        loadFrames();
        invalidate();
    }

    public void setDelegate(VideoTimelineDelegate delegate) {
        this.delegate = delegate;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            loadFrames();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        loadGeneration++;
        clearFrames();
    }

    private float trackWidth() {
        return getWidth() - 2 * handleWidth;
    }

    private float leftHandleX() {
        return handleWidth + leftProgress * trackWidth();
    }

    private float rightHandleX() {
        return handleWidth + rightProgress * trackWidth();
    }

    private void clearFrames() {
        for (Bitmap frame : frames) {
            if (frame != null) {
                frame.recycle();
            }
        }
        frames = new Bitmap[0];
    }

    /**
     * Drops the frames shown so far and reads new ones on a worker thread: tiles as high as the
     * view and about as wide, as many as fill the track. Each tile shows as soon as it is read.
     */
    private void loadFrames() {
        final int generation = ++loadGeneration;
        clearFrames();
        final String path = videoPath;
        final int tileSize = getHeight();
        final float track = trackWidth();
        if (path == null || tileSize <= 0 || track <= 0) {
            return;
        }
        final int count = (int) Math.ceil(track / tileSize);
        frameWidth = (int) Math.ceil(track / count);
        final int tileWidth = frameWidth;
        final Bitmap[] tiles = new Bitmap[count];
        frames = tiles;

        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long durationUs = duration == null ? 0 : Long.parseLong(duration) * 1000;
                    for (int i = 0; i < count && generation == loadGeneration; i++) {
                        final int index = i;
                        // Each tile shows the frame at the middle of the stretch of time it covers.
                        long timeUs = durationUs * (2 * i + 1) / (2 * count);
                        Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame == null) {
                            continue;
                        }
                        final Bitmap tile = ThumbnailUtils.extractThumbnail(frame, tileWidth, tileSize);
                        if (tile != frame) {
                            frame.recycle();
                        }
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (generation == loadGeneration) {
                                    tiles[index] = tile;
                                    invalidate();
                                } else {
                                    tile.recycle();
                                }
                            }
                        });
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        float left = leftHandleX();
        float right = rightHandleX();

        for (int i = 0; i < frames.length; i++) {
            if (frames[i] != null) {
                canvas.drawBitmap(frames[i], handleWidth + i * frameWidth, 0, framePaint);
            }
        }

        // The parts outside the selection are dimmed.
        canvas.drawRect(handleWidth, 0, left, height, shadePaint);
        canvas.drawRect(right, 0, getWidth() - handleWidth, height, shadePaint);

        // The handles sit just outside the selection, joined by a line at the top and bottom.
        float line = handleWidth / 4;
        canvas.drawRect(left - handleWidth, 0, left, height, handlePaint);
        canvas.drawRect(right, 0, right + handleWidth, height, handlePaint);
        canvas.drawRect(left, 0, right, line, handlePaint);
        canvas.drawRect(left, height - line, right, height, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A touch picks the nearer handle, if it lands on or close to one.
                float left = leftHandleX();
                float right = rightHandleX();
                float toLeft = Math.abs(x - (left - handleWidth / 2));
                float toRight = Math.abs(x - (right + handleWidth / 2));
                float reach = handleWidth / 2 + touchSlop;
                if (toLeft <= reach && toLeft <= toRight) {
                    draggingLeft = true;
                    dragOffset = x - left;
                } else if (toRight <= reach) {
                    draggingRight = true;
                    dragOffset = x - right;
                } else {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!draggingLeft && !draggingRight) {
                    return false;
                }
                float progress = (x - dragOffset - handleWidth) / trackWidth();
                if (draggingLeft) {
                    progress = Math.max(0f, Math.min(progress, rightProgress - MIN_GAP));
                    if (progress != leftProgress) {
                        leftProgress = progress;
                        invalidate();
                        if (delegate != null) {
                            delegate.onLeftProgressChanged(leftProgress);
                        }
                    }
                } else {
                    progress = Math.min(1f, Math.max(progress, leftProgress + MIN_GAP));
                    if (progress != rightProgress) {
                        rightProgress = progress;
                        invalidate();
                        if (delegate != null) {
                            delegate.onRightProgressChanged(rightProgress);
                        }
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean wasDragging = draggingLeft || draggingRight;
                draggingLeft = false;
                draggingRight = false;
                return wasDragging;
            }
        }
        return false;
    }
}
