package ru.weldenor.intellicidmobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

/**
 * Wipes local state (history table, all preferences, the message service), then closes MainDef.
 */
class ResetAppListener implements View.OnClickListener {

    final MainDef mainDef;

    ResetAppListener(MainDef mainDef){
        this.mainDef = mainDef;
    }

    @Override
    public void onClick(View v) {
        HistoryDbHelper dbHelper = new HistoryDbHelper(mainDef);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // onCreate runs on its own only when the database file is first created, so it is called
        // here to bring the table back empty.
        db.execSQL("DROP TABLE IF EXISTS HistoryTable");
        dbHelper.onCreate(db);
        dbHelper.close();
        SharedPreferences.Editor editor = mainDef.settings.edit();
        editor.clear();
        // apply() writes to disk asynchronously. The cleared values are visible in memory at once.
        editor.apply();
        Intent serviceIntent = new Intent(mainDef, MessageReceivingService.class);
        mainDef.stopService(serviceIntent);
        mainDef.finish();
    }
}
