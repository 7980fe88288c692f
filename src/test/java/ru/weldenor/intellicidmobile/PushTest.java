/*
 * Robolectric tests for push messages, incoming-call popups and saved search suggestions. Before
 * each test, ContactsProvider is registered at the contacts authority, a number is confirmed,
 * first_launch is set back to true with the push paths, and MessageReceivingService is created.
 * push() broadcasts a RECEIVE intent restricted to the app's own package with a JSON extra. call()
 * delivers a phone-state change. contact() looks a number up through PhoneLookup. Tests then check
 * contacts, preferences, toasts and history rows.
 */
package ru.weldenor.intellicidmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.weldenor.intellicidmobile.ServerStandIn.waitFor;

import android.app.SearchManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.SearchRecentSuggestions;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import device.ContactsProvider;
import host.Launch;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences preferences = context.getSharedPreferences("DefFinderSettings", Context.MODE_PRIVATE);

    @Before
    public void confirmedUserOnFirstLaunch() throws Exception {
        // Registered first, because pushes and calls read and write contacts through this
        // authority.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ServerStandIn.confirm(context, "79123456789");
        // first_launch true undoes what confirm stored, so creating the service goes through token
        // registration with these sender and endpoint paths.
        preferences.edit().putBoolean("first_launch", true).putString("google_project_number", "/mob/api/v1/push/sender/")
                .putString("create_platform_endpoint", "/mob/api/v1/push/endpoint/").commit();
        Robolectric.buildService(MessageReceivingService.class).create();
    }

    void push(String incoming) {
        // The category and package keep the broadcast to the app's own receivers.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(context.getPackageName()).setPackage(context.getPackageName()).putExtra("incoming", incoming));
        // Lets the receiver's main-thread work finish before the test asserts on it.
        ShadowLooper.idleMainLooper();
    }

    /** As the start delivers it, like a phone: to a new instance of each receiver that the manifest declares. */
    void call(String state, String number) throws Exception {
        Launch.deliver(context, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        ShadowLooper.idleMainLooper();
    }

    String popup() {
        // The popup is a toast with a custom view, and its text is read from
        // textView_popup_output.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView_popup_output)).getText().toString();
    }

    /** The display name of the contact that has the number, or null. */
    String contact(String number) {
        // ContactsProvider matches with PhoneNumberUtils.compare, so the same number written with
        // +7 or 7 finds the same contact.
        try (Cursor found = context.getContentResolver().query(Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, number), null, null, null, null)) {
            return found.moveToFirst() ? found.getString(found.getColumnIndex("display_name")) : null;
        }
    }

    @Test
    public void firstLaunchRegistersTheTokenWithTheServer() throws Exception {
        // Waits until the server console logs an endpoint for the confirmed number with a
        // 64-hex-digit token; after that, first_launch is false.
        waitFor(() -> ServerStandIn.console().matches("(?s).*Push endpoint for \\+79123456789: [0-9a-f]{64}\n.*"));
        assertFalse(preferences.getBoolean("first_launch", true));
    }

    @Test
    public void pushAddsContactMessageAndHistoryRow() throws Exception {
        // phoneNumber given as an array adds a contact for each number, named by a fixed prefix,
        // the brand and the region.
        push("{\"brand\":\"МТС\",\"region\":\"Пермский край\",\"phoneNumber\":[\"79125550001\",\"79125550002\"]}");
        assertEquals("\uD83C\uDFE2 МТС, Пермский край", contact("+79125550001"));
        assertEquals("\uD83C\uDFE2 МТС, Пермский край", contact("79125550002"));
        // The preference keeps the brand and region on two lines for the popup.
        assertEquals("МТС\nПермский край", preferences.getString("IncomingMessage", ""));

        MainDef main = Robolectric.buildActivity(MainDef.class).setup().get();
        // The same push also writes one history row, which MainDef loads.
        waitFor(() -> main.historyItems != null && main.historyItems.size() == 1);
        assertEquals("МТС", ((java.util.HashMap) main.historyItems.get(0)).get("brand"));

        // A push without a region, and a push that is not JSON, add no contact and leave the
        // stored message as it was.
        push("{\"brand\":\"Билайн\",\"phoneNumber\":\"79605550003\"}");
        push("not json");
        assertNull(contact("79605550003"));
        assertEquals("МТС\nПермский край", preferences.getString("IncomingMessage", ""));
    }

    @Test
    public void eachUnknownCallerGetsPopupOnceThePushArrivesAndIdleClearsIt() throws Exception {
        // The call rings before any push arrives; the popup may appear only once the push for that
        // number lands.
        call(TelephonyManager.EXTRA_STATE_RINGING, "+79215550004");
        Thread.sleep(500);
        push("{\"brand\":\"МегаФон\",\"region\":\"Санкт-Петербург\",\"phoneNumber\":\"79215550004\"}");
        // A second, identical push still ends with the expected popup text.
        push("{\"brand\":\"МегаФон\",\"region\":\"Санкт-Петербург\",\"phoneNumber\":\"79215550004\"}");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("МегаФон\nСанкт-Петербург", popup());

        call(TelephonyManager.EXTRA_STATE_IDLE, "+79215550004");
        // Going idle cancels the toast, clears the stored message and removes the contact that the
        // push added.
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        assertEquals("", preferences.getString("IncomingMessage", ""));
        assertNull(contact("79215550004"));

        // the next caller's push comes after the three checks: the timer shows it
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The count taken before ringing lets the wait below end once a background task from the
        // ringing call has finished, so the push is sent after it.
        long done = tasks.getCompletedTaskCount();
        call(TelephonyManager.EXTRA_STATE_RINGING, "+79125550005");
        waitFor(() -> tasks.getCompletedTaskCount() > done);
        push("{\"brand\":\"МТС\",\"region\":\"Пермский край\",\"phoneNumber\":\"79125550005\"}");
        int shown = ShadowToast.shownToastCount();
        Thread.sleep(1500); // the main looper does not run meanwhile
        // While the main looper is not run, no toast may appear, which checks that the popup is
        // posted to the main thread.
        assertEquals("shown off the main thread", shown, ShadowToast.shownToastCount());
        waitFor(() -> popup().startsWith("МТС"));
        // Ends the call so that the popup is cancelled.
        call(TelephonyManager.EXTRA_STATE_IDLE, "+79125550005");
    }

    @Test
    public void knownCallerWrittenAnyWayGetsNoPopup() throws Exception {
        ArrayList<ContentProviderOperation> contact = new ArrayList<>();
        contact.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).build());
        // The phone is stored with spaces and a dash, so the lookup below must still match the +7
        // form.
        contact.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
                .withValue("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).withValue("data1", "+7 912 345-67-89").build());
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, contact);
        // A stored message exists, so any popup would have text to show.
        preferences.edit().putString("IncomingMessage", "МТС\nСвердловская область").commit();

        assertTrue(new ContactLookup().findContact("+79123456789"));
        call(TelephonyManager.EXTRA_STATE_RINGING, "+79123456789");
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // For a number already in the contacts, no toast appears even after waiting and idling.
        assertNull(ShadowToast.getLatestToast());
        call(TelephonyManager.EXTRA_STATE_IDLE, "+79123456789");
    }

    @Test
    public void suggestionProviderAnswersSavedQueries() throws Exception {
        new SearchRecentSuggestions(context, SuggestionProvider.AUTHORITY, SuggestionProvider.MODE).saveRecentQuery("79123456789", null);
        // saveRecentQuery saves on a thread of its own
        waitFor(() -> "79123456789".equals(firstSuggestion("7912")));
    }

    private String firstSuggestion(String query) {
        // Queries the suggestion path of SuggestionProvider with the prefix as the only selection
        // argument, and returns the first row's SUGGEST_COLUMN_TEXT_1, or null.
        try (Cursor suggestions = context.getContentResolver().query(Uri.parse("content://" + SuggestionProvider.AUTHORITY
                + "/" + SearchManager.SUGGEST_URI_PATH_QUERY), null, null, new String[] {query}, null)) {
            return suggestions.moveToFirst() ? suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)) : null;
        }
    }
}
