package com.LorlaRel.PhotoVideoEditorAndMaker.listener;

/**
 * Reports on a compress or merge job. Calls arrive on the main thread.
 */
public interface ProgressListener {

    /**
     * fraction is the share of the job done so far, 0.42 meaning 42%.
     */
    void onProgress(float fraction);

    void onSuccess();

    void onFailure();
}
