package ru.weldenor.intellicidmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

/**
 * Error dialog tagged "error_dialogOnCreate". The OK button has no listener, so it only closes the
 * dialog.
 */
public class IncorrectNumberDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = this.getActivity();
        return new AlertDialog.Builder(ctx)
                .setTitle(ctx.getString(R.string.incorrectNumberInput))
                .setMessage(ctx.getString(R.string.incorrectNumberInputText))
                .setPositiveButton(ctx.getString(R.string.error_okBtn), null)
                .create();
    }
}
