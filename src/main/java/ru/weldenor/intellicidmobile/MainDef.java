/*
 * Main screen with three tabs: history, search and info. On creation it sends first-launch users
 * to StartActivity, makes sure MessageReceivingService is running, prunes history rows, clears the
 * missed-message counters and builds the TabHost. History loads through HistoryLoadTask only when
 * a network is up and a number is saved in the DefFinderSettings preferences. setupSearchTab and
 * setupInfoTab attach the listeners for the other two tabs when they are called. The public static
 * mainActivity and paused fields expose the current instance and whether it is in the foreground
 * without needing a reference to it.
 */
package ru.weldenor.intellicidmobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MainDef extends android.support.v7.app.q {

    private static final String TAG = MainDef.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this instance, so an
     * older instance being destroyed does not wipe a newer one.
     */
    public static Activity mainActivity;
    /**
     * True from onPause, onStop or onDestroy until the next onResume sets it false.
     */
    public static Boolean paused = false;
    TextView outputView;
    String number;
    String missedMessagesKey;
    ProgressDialog progressDialog;
    SharedPreferences settings;
    TabHost tabHost;
    ProgressBar spinner;
    ArrayList historyItems;
    SwipeRefreshLayout refreshLayout;
    ListView historyList;
    Boolean historyLoaded = false;
    BaseAdapter historyAdapter;
    /**
     * Taken from the isStartActivityWasPrev extra; when true, back exits the whole process after
     * the normal back handling.
     */
    Boolean finishOnBack = false;
    /**
     * Hosts the tab contents for the TabHost; onDestroy tells it whether this activity is
     * finishing.
     */
    LocalActivityManager localActivityManager = new LocalActivityManager(this, false);
    ArrayList entries = new ArrayList<>();

    // converts a unix timestamp in seconds to a short local date string
    public static String formatTimestamp(long seconds) {
        // Seconds are multiplied by 1000, so 86400 becomes 1970-01-02 00:00 UTC and shows as "02
        // Jan 03:00" in a UTC+3 zone with an English locale. Any exception returns the empty
        // string.
        String result = "";
        try {
            Date date = new Date(DateUtils.SECOND_IN_MILLIS * seconds);
            TimeZone timeZone = TimeZone.getDefault();
            SimpleDateFormat format = new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault());
            format.setTimeZone(timeZone);
            result = format.format(date);
        } catch (Exception e) {
        }
        return result;
    }

    final void setupSearchTab() {
        com.a.a.a.a_2.c().a(new com.a.a.a.o("Вкладка поиска"));
        setTitle("Поиск по номеру");

        // The listener gets the EditText itself rather than its current text, so the field's
        // contents can be read at click time.
        EditText numbInp = findViewById(R.id.editText_numbInp);
        Button buttonCheck = findViewById(R.id.button_check);
        buttonCheck.setOnClickListener(new SearchClickListener(this, numbInp));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final void setupInfoTab() {
        TextView historyPeriod = findViewById(R.id.history_period);
        TextView policy = findViewById(R.id.read_policy_text);
        TextView yourNumber = findViewById(R.id.phone_number);
        TextView resetOption = findViewById(R.id.reset_data);
        TextView versionApp = findViewById(R.id.app_version);
        TextView emailDeveloper = findViewById(R.id.send_email_developer);

        try {
            // versionName comes from the installed package; if the lookup fails, the label shows
            // only the prefix.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            versionApp.setText("Версия: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionApp.setText("Версия: ");
        }

        // Prepends "+" to the stored number and formats it with the rules for the RU region.
        yourNumber.setText("Ваш номер: +" + PhoneNumberUtils.formatNumber(settings.getString("number", ""), "RU"));

        policy.setOnClickListener(new PolicyOpenListener(this));
        emailDeveloper.setOnClickListener(new EmailFeedbackListener(this));
        resetOption.setOnClickListener(new ResetAppListener(this));
        historyPeriod.setOnClickListener(new HistoryPeriodClickListener(this));
    }

    final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    final void showNetworkError() {
        NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog();
        networkErrorDialog.show(getFragmentManager(), "error_dialogNetwork");
    }

    final void loadHistory() {
        new HistoryLoadTask(this).execute();
    }

    /**
     * Needs settings to be assigned. With a network and a non-empty saved number it builds the
     * history list. With an empty number it does nothing more and leaves the spinner as it is.
     * Offline, it shows the error dialog and hides the spinner.
     */
    final void checkNumberAndLoad() {
        spinner = findViewById(R.id.history_spinner);
        if (isNetworkAvailable()) {
            number = settings.getString("number", "");
            if (!number.equals(""))
                setupHistoryList();
        } else {
            showNetworkError();
            spinner.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("deprecation")
    public void setupTabs(LocalActivityManager localActivityManager) {
        // get a reference to tabHost and setup
        TabHost tabHost = findViewById(android.R.id.tabhost);
        // Binds the TabHost found by the platform id to the given manager; onCreate has already
        // called setup on the same host before this.
        tabHost.setup(localActivityManager);
    }

    public void showPeriodDialog() {
        HistoryPeriodDialog historyDialog = new HistoryPeriodDialog();
        historyDialog.show(getFragmentManager(), "history_period");
    }

    /**
     * Stores the swipe layout and the list in fields, starts the history load, then attaches
     * refresh and item-click listeners that each receive this activity.
     */
    public void setupHistoryList() {
        refreshLayout = findViewById(R.id.SRL);
        historyList = findViewById(R.id.listView_history);
        loadHistory();
        refreshLayout.setOnRefreshListener(new HistoryRefreshListener(this));
        historyList.setOnItemClickListener(new HistoryItemClickListener(this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Kills the process after the normal back handling, so the user does not return to the
        // StartActivity that launched this screen.
        if (finishOnBack)
            System.exit(1);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set first, so the static reference exists even while later steps are starting other
        // components.
        mainActivity = this;

        settings = getSharedPreferences("DefFinderSettings", Context.MODE_PRIVATE);
        // A missing flag counts as a first launch; MessageReceivingService.onCreate sets it to
        // false after it starts registration.
        Boolean isFirstLaunch = settings.getBoolean(getString(R.string.first_launch), true);
        number = settings.getString("number", "");

        if (isFirstLaunch)  {
            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);
        }

        missedMessagesKey = getString(R.string.num_of_missed_messages);
        outputView = findViewById(R.id.textView_output);
        setContentView(R.layout.activity_main_def);

        // Calls the helper's onCreate and then deleteOldRecords on a writable database, and closes
        // it before the tabs are built, so the history tab reads the table after that cleanup.
        HistoryDbHelper historyDbHelper = new HistoryDbHelper(MainDef.this);
        SQLiteDatabase db = historyDbHelper.getWritableDatabase();

        historyDbHelper.onCreate(db);
        historyDbHelper.deleteOldRecords(db);
        historyDbHelper.close();

        final Intent intent = getIntent();
        finishOnBack = intent.getBooleanExtra("isStartActivityWasPrev", false); // we come back to start intro activity or not
        number = settings.getString("number", "");

        // With no saved number and setup already done, the service is stopped and started again.
        // With a number, it is only started. In both cases a first-launch flag that is still true
        // sends the user to StartActivity instead.
        if (number.equals("")) {
            if (!settings.getBoolean(getString(R.string.first_launch), true)) {
                Intent startMessageReceivingService = new Intent(this, MessageReceivingService.class);
                stopService(startMessageReceivingService);

                Intent restartMessageReceivingService = new Intent(this, MessageReceivingService.class);
                startService(restartMessageReceivingService);
            }
            else {
                Intent startIntroActivity = new Intent(this, StartActivity.class);
                startActivity(startIntroActivity);
            }
        }
        else {
            if (!settings.getBoolean(getString(R.string.first_launch), true)) {
                Intent startMessageReceivingService = new Intent(this, MessageReceivingService.class);
                startService(startMessageReceivingService);
            }
            else {
                Intent startIntroActivity = new Intent(this, StartActivity.class);
                startActivity(startIntroActivity);
            }
        }

        int numberOfMissedMessages;
        if (settings != null) {
            numberOfMissedMessages = settings.getInt(missedMessagesKey, 0);
        } else {
            numberOfMissedMessages = 0;
        }

        // A positive count cancels the notification and resets both counters; otherwise the intent
        // extras are read.
        handleIntentExtras(numberOfMissedMessages);

        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup(localActivityManager);

        setupTabs(localActivityManager);

        // The tabs are tagged tag1, tag3 and tag4 and carry the history, search and info icons; no
        // tag2 is created.
        TabHost.TabSpec spec1 = tabHost.newTabSpec("tag1");
        spec1.setIndicator(null, android.support.v4.a.a_2.a(this, R.drawable.ic_action_history));
        spec1.setContent(R.id.tab1);
        tabHost.addTab(spec1);

        TabHost.TabSpec spec3 = tabHost.newTabSpec("tag3");
        spec3.setIndicator(null, android.support.v4.a.a_2.a(this, R.drawable.ic_action_search));
        spec3.setContent(R.id.tab3);
        tabHost.addTab(spec3);

        TabHost.TabSpec spec4 = tabHost.newTabSpec("tag4");
        spec4.setIndicator(null, android.support.v4.a.a_2.a(this, R.drawable.ic_action_info));
        spec4.setContent(R.id.tab4);
        tabHost.addTab(spec4);

        // The history tab is selected first, so checkNumberAndLoad fills it and the title is set
        // to match.
        tabHost.setCurrentTabByTag("tag1");

        checkNumberAndLoad();
        setTitle("История");

        tabHost.setOnTabChangedListener(new TabChangeListener(this));

        // Runs after all three tabs are added, because only indicators that already exist get the
        // background.
        TabWidget tw = tabHost.getTabWidget();
        for (int i = 0; i < tw.getChildCount(); i++) {
            View tabView = tw.getChildAt(i);
            tabView.setBackgroundResource(R.drawable.tab_indicator_holo); // set background
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        paused = true;
        if (mainActivity == this) mainActivity = null;
        // Passes isFinishing so the manager can tell a real finish from a destroy caused by a
        // configuration change.
        localActivityManager.dispatchDestroy(isFinishing());
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears the output text each time the activity comes back from the stopped state.
        outputView.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        outputView = findViewById(R.id.textView_output);
        // Gets the preferences handle and the output view again on every resume.
        settings = getSharedPreferences("DefFinderSettings", Context.MODE_PRIVATE);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = true;
    }

    private void handleIntentExtras(int numberOfMissedMessages) {
        String s = "";
        outputView = findViewById(R.id.textView_output);

        final String linesOfMessageKey = getString(R.string.lines_of_message_count);

        if (numberOfMissedMessages > 0) {
            NotificationManager notificationManager
                    = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Cancels the notification posted under the id R.string.notification_number.
            notificationManager.cancel(R.string.notification_number);

            SharedPreferences.Editor editor = settings.edit();
            // Both the missed-message count and the line count go back to zero, so the next launch
            // takes the extras branch.
            editor.putInt(missedMessagesKey, 0);
            editor.putInt(linesOfMessageKey, 0);
            editor.apply();
        } else {
            Intent i = this.getIntent();
            if (i != null) {
                Bundle bn = i.getExtras();

                if (bn != null) {
                    for (String key : bn.keySet()) {
                        // getString returns null for an extra that is not a string, and string
                        // concatenation writes that as "null".
                        Object value = bn.getString(key);
                        s += key + "=" + value + "\n";
                    }
                }
            }
        }
    }
}
