/*
 * show builds the dialog, sets loading_dialog as its content, puts the message under the image,
 * starts the loading animation and shows the dialog at once. The returned dialog is the caller's
 * to dismiss.
 */
package com.bribetor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.lecare.hute.R;

/**
 * The app's busy dialog (layout loading_dialog): a turning picture and a message.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
    }

    public static CustomProgressDialog show(Context context, String title, String message) {
        // This form is cancelable, so the back key closes the dialog.
        return show(context, title, message, true);
    }

    public static CustomProgressDialog show(Context context, String title, String message, boolean cancelable) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setTitle(title);
        // Must come before the findViewById calls below, which look up views in this layout.
        dialog.setContentView(R.layout.loading_dialog);
        ((TextView) dialog.findViewById(R.id.tv_loading)).setText(message);
        ImageView image = (ImageView) dialog.findViewById(R.id.iv_loading);
        image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading));
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
