/*
 * Builds a ProgressDialog with the given message and cancel behaviour and returns it without
 * showing it. The caller must call show() and later dismiss it.
 */
package com.talnevex.client.Helpers.ProgressDialogHelper;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogHelper
{
    public static ProgressDialog getProgressDialog(Context context,String message,boolean cancelable,boolean cancelOnTouchOutside)
    {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }
}
