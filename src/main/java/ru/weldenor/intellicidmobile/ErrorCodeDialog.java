/*
 * Shows an alert built from the wrong-code title and text resources. StartActivity.showCodeError
 * displays it when the code check returns HTTP 403.
 */
package ru.weldenor.intellicidmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

public class ErrorCodeDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = this.getActivity();
        return new AlertDialog.Builder(ctx)
                .setTitle(ctx.getString(R.string.errorCodeTitle))
                .setMessage(ctx.getString(R.string.errorCodeText))
                .setPositiveButton(ctx.getString(R.string.error_okBtn), null)
                .create();
    }
}
