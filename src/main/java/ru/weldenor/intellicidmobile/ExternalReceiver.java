/*
 * Passes the extras of each received broadcast to MessageReceivingService.processIncomingBundle,
 * which acts only on an "incoming" key.
 */
package ru.weldenor.intellicidmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExternalReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            MessageReceivingService.processIncomingBundle(intent.getExtras());
        }
    }
}
