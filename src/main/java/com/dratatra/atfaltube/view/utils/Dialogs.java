/*
 * Static helpers that build a title-less Dialog from a layout, apply the app font and set the
 * message text. The dialog is then shown either with an icon and one OK button, or as a yes/no
 * confirmation. showError and showAlert differ only in the icon they pass to showMessage. Every
 * path goes through createDialog, so each layout used needs a TextView with the id message.
 */
package com.dratatra.atfaltube.view.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.helpers.FontManager;

/**
 * Small message and confirmation dialogs.
 */
public class Dialogs {

    public static void showError(Context context, String message) {
        showMessage(context, message, R.drawable.ic_warning);
    }

    public static void showAlert(Context context, String message) {
        showMessage(context, message, R.drawable.ic_success);
    }

    /**
     * Each button calls its listener and then closes the dialog.
     */
    public static void showConfirmDialog(Context context, String message,
                                         final View.OnClickListener yes, final View.OnClickListener no) {
        // dialog_confirm must hold btn_ok and btn_cancel. Both listeners must be non-null, since
        // each is called without a check.
        final Dialog dialog = createDialog(context, R.layout.dialog_confirm, message);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so the dialog is still open during it. If the
                // listener throws, the dialog stays up.
                yes.onClick(view);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                no.onClick(view);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private static void showMessage(Context context, String message, int iconRes) {
        final Dialog dialog = createDialog(context, R.layout.dialog_message, message);
        ((ImageView) dialog.findViewById(R.id.icon)).setImageResource(iconRes);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private static Dialog createDialog(Context context, int layoutRes, String message) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView; requestWindowFeature throws once content has been
        // added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        // Applied after the layout is set, on the dialog window's own decor view rather than the
        // activity's.
        FontManager.getInstance().applyFont(dialog.getWindow().getDecorView(), FontManager.FontType.GDOM);
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        return dialog;
    }
}
