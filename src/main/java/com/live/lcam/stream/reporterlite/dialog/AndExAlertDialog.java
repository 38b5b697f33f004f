/*
 * Builds a custom alert dialog from a Builder whose setters each store one option and return the
 * Builder for chaining. build() passes the Builder to the private constructor, which loads the
 * layout and copies the texts, edit-field settings, font and colours onto the views, then shows
 * the dialog at once. Unset colours and font are skipped, so the layout's own look stays, and the
 * edit field is set up only when showEditText is true. Both buttons go through answer, which
 * dismisses the dialog before calling the listener.
 */
package com.live.lcam.stream.reporterlite.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.live.lcam.stream.reporterlite.R;

/**
 * Alert dialog with a title, a message, an optional edit field and two buttons. Each button
 * closes the dialog and hands the edit field's text ("" when there is no field) to its listener.
 * Built and shown by Builder.build().
 */
public class AndExAlertDialog extends Dialog {

    private AndExAlertDialog(final Builder builder) {
        super(builder.activity);
        // This must come before setContentView, because window features can only be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.andex_alert_dialog);
        // This covers only touches outside the dialog; Back still cancels it.
        setCanceledOnTouchOutside(builder.cancelableOnTouchOutside);

        TextView title = findViewById(R.id.andex_title);
        TextView message = findViewById(R.id.andex_message);
        final EditText editText = findViewById(R.id.andex_edit);
        Button positive = findViewById(R.id.andex_positive);
        Button negative = findViewById(R.id.andex_negative);

        title.setText(builder.title);
        message.setText(builder.message);
        positive.setText(builder.positiveText);
        negative.setText(builder.negativeText);

        if (builder.showEditText) {
            editText.setVisibility(View.VISIBLE);
            // With show set to true, setEditText needs a non-null inputType, since its flags are
            // read here.
            editText.setInputType(builder.inputType.flags);
            if (builder.singleLine) {
                // This runs after setInputType because setSingleLine clears the multi-line flag;
                // in the other order, TEXT_MULTI_LINE would bring it back.
                editText.setSingleLine(true);
            }
            editText.setHint(builder.hint);
            if (builder.editTextContent != null) {
                editText.setText(builder.editTextContent);
                // Moves the cursor to the end of the prefilled text instead of its start.
                editText.setSelection(editText.getText().length());
            }
        }

        if (builder.font != null) {
            // The font is loaded from assets once and shared by all five views; a null font leaves
            // the layout's typefaces as they are.
            Typeface typeface = builder.font.getTypeface(builder.activity);
            // Only the title is made bold.
            title.setTypeface(typeface, Typeface.BOLD);
            message.setTypeface(typeface);
            editText.setTypeface(typeface);
            positive.setTypeface(typeface);
            negative.setTypeface(typeface);
        }
        // The colour fields are boxed Integers, so null means unset and any real colour, even 0,
        // can be applied.
        if (builder.titleTextColor != null) {
            title.setTextColor(builder.titleTextColor);
        }
        if (builder.messageTextColor != null) {
            message.setTextColor(builder.messageTextColor);
        }
        if (builder.buttonTextColor != null) {
            positive.setTextColor(builder.buttonTextColor);
            negative.setTextColor(builder.buttonTextColor);
        }

        positive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is read at click time, so it holds what the user typed; without an edit
                // field, "" is passed.
                answer(builder.positiveListener, builder.showEditText ? editText.getText().toString() : "");
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                answer(builder.negativeListener, builder.showEditText ? editText.getText().toString() : "");
            }
        });
    }

    private void answer(AndExAlertDialogListener listener, String input) {
        // The dialog is dismissed before the listener runs, so it closes even when the listener is
        // null or throws.
        dismiss();
        if (listener != null) {
            listener.OnClick(input);
        }
    }

    /**
     * Holds the options until build(). Nothing touches a view before then, so the setters can be
     * called in any order.
     */
    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private boolean cancelableOnTouchOutside;
        private Font font;
        private AndExAlertDialogListener positiveListener;
        private AndExAlertDialogListener negativeListener;
        private Integer titleTextColor;
        private Integer messageTextColor;
        private Integer buttonTextColor;
        private boolean showEditText;
        private boolean singleLine;
        private String hint;
        private InputType inputType;
        private String editTextContent;

        public Builder(Activity activity) {
            // The activity is the dialog's context and also the source of the font assets.
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeBtnText(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            this.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setFont(Font font) {
            this.font = font;
            return this;
        }

        public Builder OnPositiveClicked(AndExAlertDialogListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder OnNegativeClicked(AndExAlertDialogListener listener) {
            this.negativeListener = listener;
            return this;
        }

        /**
         * Takes a colour value, not a resource id, since it goes straight to setTextColor.
         */
        public Builder setTitleTextColor(int color) {
            this.titleTextColor = color;
            return this;
        }

        public Builder setMessageTextColor(int color) {
            this.messageTextColor = color;
            return this;
        }

        public Builder setButtonTextColor(int color) {
            this.buttonTextColor = color;
            return this;
        }

        /**
         * Shows an edit field with the given hint and input type; singleLine keeps it to one line.
         */
        public Builder setEditText(boolean show, boolean singleLine, String hint, InputType inputType) {
            this.showEditText = show;
            this.singleLine = singleLine;
            this.hint = hint;
            this.inputType = inputType;
            return this;
        }

        /**
         * Prefills the edit field.
         */
        public Builder setEDText(String text) {
            this.editTextContent = text;
            return this;
        }

        /**
         * Each call creates and shows a new dialog from the current options, so calling it twice
         * shows two dialogs.
         */
        public AndExAlertDialog build() {
            AndExAlertDialog dialog = new AndExAlertDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
