/*
 * Builds its content in code. A translucent dark vertical panel holds the given image above a
 * white caption, centered in a dialog whose window has no title and a transparent background.
 */
package com.jalvotra.hotel.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A frameless dialog showing an image above a short text while a request runs.
 */
public class TransparentProgressDialog extends Dialog {

    public TransparentProgressDialog(Context context, String text, int resourceIdOfImage) {
        super(context);
        // Must come before setContentView, because Android throws when a window feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(32, 32, 32, 32);
        // 0xCC000000 is black at 204/255 opacity, about 80 percent.
        layout.setBackgroundColor(0xCC000000);

        ImageView image = new ImageView(context);
        image.setImageResource(resourceIdOfImage);
        layout.addView(image);

        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        layout.addView(label);

        setContentView(layout);
    }
}
