/*
 * Actions a video list row reports, each given the row's tagged file as an Object.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker.ads;

public interface VideoActionListener {
    public void onOpen(Object file);
    public void onShare(Object file);
    public void onDelete(Object file);
    public void onSelectionChanged(Object file);
}
