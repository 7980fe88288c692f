/*
 * Runs a number lookup for MainDef's search field. onPreExecute, on the UI thread, shows an
 * indeterminate progress dialog, hides the keyboard and reads the field; doInBackground calls
 * NumberLookupClient with host, search prefix, account number and key from MainDef.settings;
 * onPostExecute dismisses the dialog and shows the returned text in the output view.
 */
package ru.weldenor.intellicidmobile;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;

class SearchTask extends AsyncTask<Void, Void, Void> {

    final SearchClickListener owner;
    String phoneNumber;
    /**
     * Holds the lookup text; onPostExecute's parameter has the same name, so it reads this.result.
     */
    String result;

    SearchTask(SearchClickListener owner) {
        this.owner = owner;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onPreExecute() {
        super.onPreExecute();
        owner.mainDef.progressDialog = ProgressDialog.show(owner.mainDef, owner.mainDef.getString(R.string.loading_header), owner.mainDef.getString(R.string.loading_text), true);
        //принудительно убираем клавиатуру
        InputMethodManager imm = (InputMethodManager) owner.mainDef.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus() returns null when no view has focus: there is no keyboard to hide then.
        if (owner.mainDef.getCurrentFocus() != null) imm.hideSoftInputFromWindow(owner.mainDef.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // The text is read here because views may only be touched on the UI thread, not in
        // doInBackground.
        phoneNumber = owner.searchField.getText().toString();
    }

    @Override
    protected Void doInBackground(Void... params) {
        NumberLookupClient lookupClient = new NumberLookupClient();
        result = lookupClient.lookup(owner.mainDef.settings.getString("ip", ""),
                owner.mainDef.settings.getString("search_number", ""),
                phoneNumber, owner.mainDef.settings.getString("number", ""),
                owner.mainDef.settings.getString("key", ""));
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        owner.mainDef.progressDialog.dismiss();
        owner.mainDef.outputView.setText(this.result);
    }
}
