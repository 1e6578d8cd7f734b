// Stand-in for the Matisse media picker (com.zhihu.matisse.internal.entity.IncapableCause): why a
// filter refuses an item; the picker shows the message as a toast.
package com.zhihu.matisse.internal.entity;

public class IncapableCause {

    /** How the library would show the cause (0 is a toast); the stand-in always shows a toast. */
    public final int form;
    public final String message;

    public IncapableCause(int form, String message) {
        this.form = form;
        this.message = message;
    }
}
