/*
 * Robolectric tests that drive MainDef through its search, history and info tabs against the
 * server process that ServerStandIn runs. Before each test, confirmedUser registers a number and
 * inserts four history rows of different ages. Each test then calls launch(), which builds the
 * activity and waits for its first history load. The helpers read rows through the list adapter,
 * pull to refresh through Launch.pull, and remove the active network through Robolectric's
 * ConnectivityManager shadow. Error dialogs are found by their fragment tags.
 */
package ru.weldenor.intellicidmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.weldenor.intellicidmobile.ServerStandIn.waitFor;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Launch;

@RunWith(RobolectricTestRunner.class)
public class MainDefTest {

    /**
     * Read once, when the class is initialised; every row age in confirmedUser is an offset back
     * from this instant.
     */
    static final long NOW = System.currentTimeMillis();
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Same preferences file that ServerStandIn.confirm writes, so tests can change history_period
     * here and the next pull reads the new value.
     */
    SharedPreferences preferences = context.getSharedPreferences("DefFinderSettings", Context.MODE_PRIVATE);
    MainDef main;

    @Before
    public void confirmedUser() throws Exception {
        // Stores number, key, ip and search_number with first_launch false; without these MainDef
        // opens StartActivity instead of its tabs, as the reset test shows.
        ServerStandIn.confirm(context, "79123456789");
        // The rows are one hour, one minute, three days and forty days old, so the default period,
        // a week and thirty seconds each select a different subset.
        addRow(NOW - DateUtils.HOUR_IN_MILLIS, "МТС", "Пермский край", "79125550000");
        addRow(NOW - 60_000, "МегаФон", "Санкт-Петербург", "79215550000");
        addRow(NOW - 3 * DateUtils.DAY_IN_MILLIS, "Билайн", "Ростовская область", "79605550000");
        addRow(NOW - 40 * DateUtils.DAY_IN_MILLIS, "Теле2", "Краснодарский край", "79005550000");
    }

    void addRow(long timestamp, String brand, String region, String phoneNumber) {
        ContentValues row = new ContentValues();
        row.put("timestamp", timestamp);
        row.put("brand", brand);
        row.put("region", region);
        row.put("phoneNumber", phoneNumber);
        // onCreate is called directly so that HistoryTable exists before the insert, since MainDef
        // has not opened the database yet.
        HistoryDbHelper helper = new HistoryDbHelper(context);
        helper.onCreate(helper.getWritableDatabase());
        helper.getWritableDatabase().insert("HistoryTable", null, row);
        // Closed so that MainDef later works on its own connection.
        helper.close();
    }

    void launch() throws InterruptedException {
        main = Robolectric.buildActivity(MainDef.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // waitFor idles the main looper up to 500 times, sleeping 20 ms between tries (about 10
        // s), and fails if the spinner is still visible, so every test starts after the background
        // load.
        waitFor(() -> main.spinner.getVisibility() == View.GONE);
    }

    ListView list() {
        return (ListView) main.findViewById(R.id.listView_history);
    }

    String row(int position) {
        // Builds a fresh row view with no recycled view, and joins name and time with " | " so
        // tests can check the name by prefix without fixing the clock text.
        View row = list().getAdapter().getView(position, null, list());
        return ((TextView) row.findViewById(R.id.NAME_CELL)).getText() + " | " + ((TextView) row.findViewById(R.id.TIME_CELL)).getText();
    }

    void pull() {
        Launch.pull(main.findViewById(R.id.SRL));
    }

    void noNetwork() {
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    boolean shown(String tag) {
        return main.getFragmentManager().findFragmentByTag(tag) != null;
    }

    void tab(String tag) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
    }

    String search(String number) throws InterruptedException {
        TextView output = (TextView) main.findViewById(R.id.textView_output);
        // Cleared first, so the wait below ends on this lookup's answer rather than on the
        // previous one.
        output.setText("");
        TextView field = (TextView) main.findViewById(R.id.editText_numbInp);
        field.setText(number);
        main.findViewById(R.id.button_check).performClick();
        waitFor(() -> output.getText().length() > 0);
        return output.getText().toString();
    }

    @Test
    public void searchShowsOperatorAndRegionOrWhyNot() throws Exception {
        launch();
        tab("tag3");
        // no view holds the focus: no keyboard to hide, and the lookup runs all the same
        assertEquals("МТС\nСвердловская область", search("8 (912) 100-20-30"));
        // Now a view holds the focus, so the next two lookups also go through the keyboard-hiding
        // path.
        shadowOf(main).setCurrentFocus(main.findViewById(R.id.editText_numbInp));
        // Ten digits give the wrong-format message, and a number the server does not know gives
        // the no-match text.
        assertEquals("Не правильно набран номер", search("912 100 20 30"));
        assertEquals("Нет совпадений", search("+7 800 100-20-30"));
    }

    @Test
    public void historyShowsTheDaysRowsNewestFirstAndDropsOldOnes() throws Exception {
        launch();
        // Launching also starts MessageReceivingService.
        assertEquals(MessageReceivingService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        // Only the minute-old and hour-old rows fall in the default period, and the newer of the
        // two comes first.
        assertEquals(2, list().getAdapter().getCount());
        assertTrue(row(0), row(0).startsWith("МегаФон, Санкт-Петербург | "));
        assertTrue(row(1).startsWith("МТС, Пермский край | "));
        assertEquals(View.GONE, main.findViewById(R.id.textView_emptyHistory).getVisibility());
        // Three rows remain, so launch deleted the forty-day-old row but kept the three-day-old
        // one.
        assertEquals(3, new HistoryDbHelper(context).getReadableDatabase().rawQuery("SELECT * FROM HistoryTable", null).getCount());
    }

    @Test
    public void pullReloadsHistoryAndAnEmptyReloadClearsTheList() throws Exception {
        launch();
        // A week is 604,800,000 ms, which takes in the three-day row, so the pull below must show
        // 3 rows.
        preferences.edit().putLong("history_period", DateUtils.WEEK_IN_MILLIS).commit();
        pull();
        // The wait also needs refreshLayout.a() to be false, so the next step does not overlap
        // this reload.
        waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 3 && !main.refreshLayout.a());

        // With 30,000 ms no row qualifies, because the youngest is 60,000 ms old; the list then
        // loses its adapter and the empty text shows.
        preferences.edit().putLong("history_period", 30_000).commit();
        pull();
        waitFor(() -> !main.refreshLayout.a());
        assertNull(list().getAdapter());
        assertEquals(View.VISIBLE, main.findViewById(R.id.textView_emptyHistory).getVisibility());
    }

    @Test
    public void pullWithoutNetworkStopsAndShowsError() throws Exception {
        launch();
        noNetwork();
        pull();
        waitFor(() -> shown("error_dialogNetwork"));
        // After a network error refreshLayout.a() is false again, and the list keeps the rows it
        // had.
        assertFalse(main.refreshLayout.a());
        assertEquals(2, list().getAdapter().getCount());
    }

    @Test
    public void tappingRowOpensInfoWhoseButtonCallsTheNumber() throws Exception {
        launch();
        // Position 0 is the minute-old row, because rows are sorted newest first.
        list().performItemClick(null, 0, 0);
        Intent info = shadowOf(main).getNextStartedActivity();
        HistoryInfo screen = Robolectric.buildActivity(HistoryInfo.class, info).setup().get();
        assertEquals("МегаФон", ((TextView) screen.findViewById(R.id.info_name)).getText().toString());
        assertEquals("Санкт-Петербург", ((TextView) screen.findViewById(R.id.info_descr)).getText().toString());
        assertFalse(((TextView) screen.findViewById(R.id.info_date)).getText().toString().isEmpty());
        screen.findViewById(R.id.info_callnumber_history_button).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent dials the stored 11-digit number with its leading 7 turned into 8.
        assertEquals("tel:89215550000", call.getDataString());

        // Without a network, tapping a row shows the network dialog and opens no info screen.
        noNetwork();
        list().performItemClick(null, 0, 0);
        waitFor(() -> shown("error_dialogNetwork"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void infoTabShowsVersionNumberAndChoosesPeriod() throws Exception {
        launch();
        tab("tag4");
        assertEquals("Версия: 1.0", ((TextView) main.findViewById(R.id.app_version)).getText().toString());
        // The stored number is shown after +7, with any separators between its groups of digits.
        assertTrue(((TextView) main.findViewById(R.id.phone_number)).getText().toString().matches("Ваш номер: \\+7\\D*912\\D*345\\D*67\\D*89"));

        main.findViewById(R.id.history_period).performClick();
        waitFor(() -> shown("history_period"));
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag("history_period")).getDialog();
        // No choice has been saved yet, so the dialog starts on item 0.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        // Item 1 saves both the week in milliseconds and its own index, and the next pull uses the
        // week.
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals(DateUtils.WEEK_IN_MILLIS, preferences.getLong("history_period", 0));
        assertEquals(1, preferences.getInt("history_period_checked_item", 0));
        pull();
        waitFor(() -> list().getAdapter().getCount() == 3);
    }

    @Test
    public void policyFromInfoTabOnlyClosesOnBack() throws Exception {
        launch();
        tab("tag4");
        main.findViewById(R.id.read_policy_text).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The Policy intent is flagged as coming from MainDef; on back, that Policy just finishes,
        // unlike the one opened from StartActivity.
        assertTrue(intent.getBooleanExtra("isStartedFromMD", false));
        Policy policy = Robolectric.buildActivity(Policy.class, intent).setup().get();
        assertEquals("http://policy-site.example/policy-mob.html",
                shadowOf((WebView) policy.findViewById(R.id.webViewPolicy)).getLastLoadedUrl());
        policy.onBackPressed();
        assertTrue(policy.isFinishing());
        assertNull(shadowOf(policy).getNextStartedActivity());
    }

    @Test
    public void feedbackOpensMailChooserOrToastsWithoutMailApp() throws Exception {
        launch();
        tab("tag4");
        main.findViewById(R.id.send_email_developer).performClick();
        // The started activity is a chooser, and the mail intent travels inside it as
        // EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Письмо разработчикам"));

        // From here Robolectric resolves started intents, and with no mail app installed the click
        // ends in the toast.
        shadowOf(main.getApplication()).checkActivities(true);
        main.findViewById(R.id.send_email_developer).performClick();
        assertEquals("Не установлено ни одного email клиента.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetClearsEverythingAndNextLaunchStartsOver() throws Exception {
        launch();
        tab("tag4");
        main.findViewById(R.id.reset_data).performClick();
        // Reset finishes the activity, empties the preferences, stops the service and deletes
        // every history row.
        assertTrue(main.isFinishing());
        assertTrue(preferences.getAll().isEmpty());
        assertEquals(MessageReceivingService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, new HistoryDbHelper(context).getReadableDatabase().rawQuery("SELECT * FROM HistoryTable", null).getCount());

        MainDef again = Robolectric.buildActivity(MainDef.class).setup().get();
        // With the stored number gone, a fresh MainDef sends the user back to StartActivity.
        assertEquals(StartActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
