package com.jalvotra.hotel.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows the screens' messages as an alert with a title and an OK button.
 */
public class MessageDialog {

    public void MessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
