/*
 * A single-method callback that delivers a result as an untyped Object.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker.ads;

public interface Callback {
    public void onResult(Object values);
}
