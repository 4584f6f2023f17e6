// Stand-in for the Fuzz dialog library: shows platform AlertDialogs.
package com.fuzz.android.dialogs;

import android.app.AlertDialog;
import android.content.*;

public class DialogModule {
    private final Context mContext;

    public DialogModule(Context context) {
        mContext = context;
    }

    public static void makeDialog(Context context, String message, String title, String button, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(message).setTitle(title).setPositiveButton(button, listener).show();
    }

    public void makeDialog(String message, String title, DialogInterface.OnClickListener listener) {
        makeDialog(mContext, message, title, mContext.getString(android.R.string.ok), listener);
    }

    public void makeQuestion(String message, String title, String yes, String no, DialogInterface.OnClickListener listener) {
        makeQuestion(message, title, yes, no, null, listener);
    }

    public void makeQuestion(String message, String title, String yes, String no, String cancel, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(mContext).setMessage(message).setTitle(title).setPositiveButton(yes, listener)
                .setNegativeButton(no, listener).setNeutralButton(cancel, listener).setCancelable(false).show();
    }
}
