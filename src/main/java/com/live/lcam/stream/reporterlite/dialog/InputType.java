package com.live.lcam.stream.reporterlite.dialog;

/**
 * Kinds of text the dialog's edit field takes, as android.text.InputType flags.
 */
public enum InputType {
    TEXT_MULTI_LINE(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE);

    final int flags;

    InputType(int flags) {
        this.flags = flags;
    }
}
