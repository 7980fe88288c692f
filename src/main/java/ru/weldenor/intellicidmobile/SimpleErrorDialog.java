/*
 * Shows a general error alert built from the PIN-check title and the simple error text.
 * StartActivity.showSimpleError displays it when the code check returns neither 200 nor 403.
 */
package ru.weldenor.intellicidmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

public class SimpleErrorDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = this.getActivity();
        return new AlertDialog.Builder(ctx)
                .setTitle(ctx.getString(R.string.checkPinError_title))
                .setMessage(ctx.getString(R.string.simpleError_text))
                .setPositiveButton(ctx.getString(R.string.error_okBtn), null)
                .create();
    }

}
