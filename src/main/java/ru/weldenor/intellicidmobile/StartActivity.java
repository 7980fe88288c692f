/*
 * Runs the first-launch flow as pages of a ViewFlipper, where each page's button starts a listener
 * or task that calls back into this activity. The tasks share this activity's progressDialog,
 * preferences and flipper fields, and use its error dialogs and isNetworkAvailable. The displayed
 * page is saved in onPause and in onSaveInstanceState and restored in onCreate, so the flow
 * resumes at the same page.
 */
package ru.weldenor.intellicidmobile;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends android.support.v7.app.q {
    ViewFlipper flipper;
    /**
     * Shared with the tasks: each task's onPreExecute assigns it and the task dismisses it, and
     * onDestroy dismisses any that is left.
     */
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    String tag = "StartActivity";
    private static int savedFlipperState;
    public static Activity currentActivity;
    SmsSendClient apiClient = new SmsSendClient();

    void saveServerSettings (String string) throws JSONException {

        // Each getString throws JSONException if its key is missing, and apply comes last, so a
        // response missing any key writes nothing.
        JSONObject serverSettings = new JSONObject(string);

        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("search_number", serverSettings.getString("search_number"));
        editor.putString("google_project_number", serverSettings.getString("google_project_number"));
        editor.putString("create_platform_endpoint", serverSettings.getString("create_platform_endpoint"));
        editor.apply();

    }

    final void startInitUser() {

        InitUserTask initUser = new InitUserTask(this);
        initUser.execute();

    }

    final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo actNet = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, hence the null check.
        return actNet != null && actNet.isConnected();
    }

    public void showOnCreateError(){

        DialogFragment showError = new IncorrectNumberDialog();
        showError.show(getFragmentManager(), "error_dialogOnCreate");

    }

    public void showCodeError(){

        DialogFragment showError = new ErrorCodeDialog();
        showError.show(getFragmentManager(), "error_dialogCodeError");

    }

    public void showNetworkError() {

        DialogFragment showError = new NetworkErrorDialog();
        showError.show(getFragmentManager(), "error_dialogNetwork");

    }

    public void showSimpleError() {

        DialogFragment showError = new SimpleErrorDialog();
        showError.show(getFragmentManager(), "error_dialogSimpleError");

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stored in preferences as well as the bundle, so a later launch after the process has
        // ended still resumes at the same page.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("flipperState", flipper.getDisplayedChild());
        editor.apply();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before anything else so tasks can finish this instance through the static field. It
        // always points at the most recently created StartActivity; an earlier one still open is
        // finished, so one start flow stays.
        if (currentActivity != null) currentActivity.finish();
        currentActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startactivityflipper);

        preferences = getSharedPreferences("DefFinderSettings", MODE_PRIVATE);

        flipper = findViewById(R.id.startFlipper);

        // Any open main screen is closed, leaving this flow alone in front.
        if (MainDef.mainActivity != null) {

            MainDef.mainActivity.finish();

        }

        try {

            int flipperState = preferences.getInt("flipperState", 0);

            // Page 0 is the flipper's default, so only other pages need to be set.
            if (flipperState != 0) {

                flipper.setDisplayedChild(flipperState);

            }

        } catch (NullPointerException e) {



        }

        // The bundle value is applied after the preferences value and wins when both exist.
        if (savedInstanceState != null) {

            savedFlipperState = savedInstanceState.getInt("flipperState");

            try {

                flipper.setDisplayedChild(savedFlipperState);

            } catch (NullPointerException e) {



            }





        }

        TextView additionalCond = findViewById(R.id.additionalCondText);

        final Button continueButton = findViewById(R.id.continueButton);

        continueButton.setOnClickListener(new NextFlipperClickListener(this));

        additionalCond.setOnClickListener(new PolicyStartListener(this));

        Button acceptButton = findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(new ConfirmPhoneClickListener(this));

        TextView acceptCodeText = findViewById(R.id.acceptCodeText);
        acceptCodeText.setText(getString(R.string.acceptCodeText));

        Button acceptSMSButton = findViewById(R.id.acceptSMSButton);
        // AcceptClickListener starts CheckCodeTask for the code typed on this page.
        acceptSMSButton.setOnClickListener(new AcceptClickListener(this));

    }

    @Override
    protected void onSaveInstanceState(Bundle saveInstanceState) {

        savedFlipperState = flipper.getDisplayedChild();
        saveInstanceState.putInt("flipperState", savedFlipperState);

        super.onSaveInstanceState(saveInstanceState);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Dismissed here so no dialog window outlives the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Left empty without calling super, so Back does nothing on this screen.
     */
    @Override
    public void onBackPressed() {



    }

}
