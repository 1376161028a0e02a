/*
 * Shows one shared message dialog pinned to the top of the screen at full display width, with its
 * style, layout and view ids looked up by name in the app's package at runtime. The static field
 * keeps that dialog across calls: showMessage creates it on first use and dismiss clears it. Each
 * showMessage call applies the window settings, content view, key listener, background and text
 * again. The back key is consumed and outside touches don't cancel, so dismiss is the only exit
 * shown here.
 */
package com.pellalix.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class DialogHelper {
    /**
     * Single dialog shared by every caller; null until the first non-empty showMessage.
     */
    private static AlertDialog dialog = null;

    /**
     * The field is only cleared when the dialog is showing; a dialog that exists but is hidden is
     * kept and reused.
     */
    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void showMessage(Context context, String title, String msgText) {
        // Null or empty message text shows nothing and leaves any current dialog as it is.
        if (TextUtils.isEmpty(msgText)) return;
        if (dialog == null) {
            int style = context.getResources().getIdentifier("YYDialogFullscreen", "style", context.getPackageName());
            AlertDialog.Builder builder = new AlertDialog.Builder(context, style);
            dialog = builder.create();
        }
        // Shown before the window is changed, so the setContentView below replaces the content
        // AlertDialog installs on creation and the width applies to the live window.
        dialog.show();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Full display width in pixels, e.g. 1080 on a 1080-pixel-wide screen.
        lp.width = dm.widthPixels;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setGravity(Gravity.TOP);
        int view = context.getResources().getIdentifier("yy_top_dialog_view", "layout", context.getPackageName());
        dialog.getWindow().setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes back key events with repeat count 0 and passes on the rest.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        //设置弹框背景
        LinearLayout layout = dialog.findViewById(context.getResources().getIdentifier("tv_dialog_layout", "id", context.getPackageName()));
        // The background is built in code: a rectangle with a 6 px corner radius, a 2 px grey
        // border and a white fill.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(6);
        drawable.setStroke(2, Color.parseColor("#888888"));
        drawable.setColor(Color.WHITE);
        layout.setBackground(drawable);

        // The title view is looked up by id name each call because the content view was just set
        // again.
        TextView titleText = dialog.findViewById(context.getResources().getIdentifier("tv_dialog_title", "id", context.getPackageName()));
        titleText.setText(title);

        TextView messageText = dialog.findViewById(context.getResources().getIdentifier("tv_dialog_message", "id", context.getPackageName()));
        messageText.setText(msgText);
    }
}
