/*
 * Stores recent search queries for suggestions under AUTHORITY, which must match the authority the
 * provider is declared with.
 */
package ru.weldenor.intellicidmobile;

import android.content.SearchRecentSuggestionsProvider;

public class SuggestionProvider extends SearchRecentSuggestionsProvider{

    public final static String AUTHORITY = "ru.weldenor.deffinder.SuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SuggestionProvider() {

        setupSuggestions(AUTHORITY, MODE);

    }

}
