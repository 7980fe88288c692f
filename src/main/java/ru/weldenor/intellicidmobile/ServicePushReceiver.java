/*
 * Handles phone-state broadcasts to show a popup for callers the device does not know, and cleans
 * up when the call ends. On the first broadcast of a call it registers CallStateListener. If that
 * broadcast is RINGING and ContactLookup does not find the caller, it inflates the popup layout
 * and hands it, with this receiver, to PushWaitTask. getResponse exposes the IncomingMessage text
 * written by MessageReceivingService. On IDLE it cancels the timer and the toast, unregisters the
 * listener, removes IncomingMessage and, when the addContact flag is set, deletes the first
 * contact tagged with the service email.
 */
package ru.weldenor.intellicidmobile;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class ServicePushReceiver extends BroadcastReceiver {

    private static final String TAG = ServicePushReceiver.class.getSimpleName();
    /**
     * Shared across receiver instances. A non-null value means a call is being tracked, and IDLE
     * resets it to null so the next call registers again.
     */
    private static CallStateListener phoneStateListener = null;
    /**
     * Set true on RINGING and false on IDLE.
     */
    static boolean isRinging = true;
    Timer timer = new Timer();
    TimerTask pollTask;
    // Static: each broadcast comes to a new receiver, and IDLE cancels the popup the RINGING one made.
    static Toast toast;
    /**
     * Read from preferences on RINGING, with Gravity.TOP as the default.
     */
    int toastPosition;
    private SharedPreferences prefs;

    /**
     * Returns an empty string until MessageReceivingService stores IncomingMessage. onReceive must
     * have set prefs first.
     */
    final String getResponse() {
        return prefs.getString("IncomingMessage", "");
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        prefs = context.getSharedPreferences("DefFinderSettings", Context.MODE_PRIVATE);
        // Creates a toast so the IDLE branch always has one to cancel; RINGING replaces it with a
        // fresh one.
        if (toast == null) toast = new Toast(context);

        // Only the first broadcast of a call passes this check. While the listener stays
        // registered, repeated broadcasts skip this block.
        if (phoneStateListener == null) {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            phoneStateListener = new CallStateListener();
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

            // The state is checked only after registering, so a first broadcast in any other state
            // still registers the listener.
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                toastPosition = prefs.getInt("toastPosition", Gravity.TOP);
                isRinging = true;
                toast = new Toast(context);

                String contactNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                ContactLookup contactLookup = new ContactLookup();
                // The popup is built only for numbers that ContactLookup does not find.
                if (!contactLookup.findContact(contactNumber)) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.activity_popup, null);
                    TextView text = layout.findViewById(R.id.textView_popup_output);
                    PushWaitTask pushWaitTask = new PushWaitTask(this, text, layout);
                    pushWaitTask.execute();
                }
            }
        }
        // Runs for every IDLE broadcast, whether or not this receiver instance handled the RINGING
        // one.
        if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            try {
                timer.cancel();
                toast.cancel();
                isRinging = false;
                ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                phoneStateListener = null;

                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("IncomingMessage");
                editor.apply();

                // Defaults to true, so a deletion is attempted even when the flag was never
                // written.
                boolean needToDelete = prefs.getBoolean("addContact", true);

                if (needToDelete) {

                    ContentResolver cr = context.getContentResolver();

                    try {

                        String selection = "data1 = ? ";
                        String[] selectionArgs = {"contacts@lookup-service.example"};
                        String[] lookupProjection = {"lookup"};
                        Cursor lookupCursor = cr.query(ContactsContract.Data.CONTENT_URI, lookupProjection, selection, selectionArgs, null);
                        // Only the first tagged contact is deleted here. An empty result makes
                        // getString throw, which is caught below, and the flag is still cleared.
                        lookupCursor.moveToFirst();
                        String lookupKey = lookupCursor.getString(lookupCursor.getColumnIndex("lookup"));
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                        System.out.println("The uri is " + uri.toString());
                        cr.delete(uri, null, null);
                        lookupCursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Cleared after the attempt even if deletion failed, so later IDLE broadcasts
                    // skip deletion until addContact writes true again.
                    editor.putBoolean("addContact", false);
                    editor.apply();
                }
            } catch (NullPointerException ignored) {
            }
        }
    }
}
