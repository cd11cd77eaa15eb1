/*
 * Builder collects texts and click listeners; create then inflates alert_dialog, fills the title
 * and message, and wires both buttons to the one dialog it returns. A button whose text was never
 * set is hidden. A click only calls that button's listener with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE; nothing here dismisses the dialog, so a listener that should close it must call
 * dismiss.
 */
package com.bribetor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bribetor.lecare.hute.R;

/**
 * The app's confirm dialog (layout alert_dialog): a title, a message and up to two buttons.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
            ((TextView) layout.findViewById(R.id.alert_title)).setText(title);
            ((TextView) layout.findViewById(R.id.alert_msg)).setText(message);
            button(dialog, (TextView) layout.findViewById(R.id.alert_id_ok), positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            button(dialog, (TextView) layout.findViewById(R.id.alert_id_cancel), negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            // create does not show the dialog; the caller must call show.
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * The parameters are final because the click listener below captures them.
         */
        private void button(final CustomDialog dialog, TextView view, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides the button; an empty text still shows an empty button.
            if (text == null) {
                view.setVisibility(View.GONE);
                return;
            }
            view.setText(text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a text but no listener, the button shows and does nothing when clicked.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
