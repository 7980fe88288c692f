/*
 * Starts a search when the search button is pressed.
 */
package ru.weldenor.intellicidmobile;

import android.view.View;
import android.widget.EditText;

class SearchClickListener implements View.OnClickListener {

    final MainDef mainDef;
    final EditText searchField;

    SearchClickListener(MainDef mainDef, EditText searchField) {
        this.mainDef = mainDef;
        this.searchField = searchField;
    }

    @Override
    public void onClick(View v) {
        com.a.a.a.a_2.c()
                .a(new com.a.a.a.o("Кнопка поиска"));

        // A new SearchTask for each press, because an AsyncTask instance can execute only once.
        SearchTask searchTask = new SearchTask(this);
        searchTask.execute();
    }

}
