package com.live.lcam.stream.reporterlite.dialog;

/**
 * Called by an AndExAlertDialog button with the text of the dialog's edit field, or "" when the
 * dialog shows none.
 */
public interface AndExAlertDialogListener {
    void OnClick(String input);
}
