/*
 * Shows the network connection alert. StartActivity.showNetworkError displays it when no network
 * is active or a request fails.
 */
package ru.weldenor.intellicidmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

public class NetworkErrorDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = this.getActivity();
        // The OK button has no listener, so it only closes the dialog.
        return new AlertDialog.Builder(ctx)
                .setTitle(ctx.getString(R.string.networkConnection_title))
                .setMessage(ctx.getString(R.string.networkConnection_text))
                .setPositiveButton(ctx.getString(R.string.error_okBtn), null)
                .create();
    }

}
