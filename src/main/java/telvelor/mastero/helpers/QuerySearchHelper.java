/*
 * Keeps a history of search queries as one JSON string under the key "queries" in the private
 * "queries_prefs" SharedPreferences, using Gson to convert it to and from a SearchedQueries
 * object.
 */
package telvelor.mastero.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import telvelor.mastero.models.documents.SearchedQueries;

import java.util.ArrayList;
import java.util.List;

public class QuerySearchHelper {

    public static QuerySearchHelper instance;

    private QuerySearchHelper() {

    }

    public static QuerySearchHelper getInstance() {
        if (instance != null) return instance;

        instance = new QuerySearchHelper();
        return instance;
    }

    /**
     * Reads, appends and rewrites the whole list on every call, so each query, including a repeat,
     * adds one entry at the end.
     */
    public void saveQuery(Context context, String query) {
        SearchedQueries searchedQueries;

        SharedPreferences prefs = context.getSharedPreferences("queries_prefs", Context.MODE_PRIVATE);

        String searchedQueriesPref = prefs.getString("queries", null);

        // First save: nothing is stored yet, so a new one-item list is created instead of parsing.
        if (searchedQueriesPref == null) {

            searchedQueries = new SearchedQueries();

            List<String> queries = new ArrayList<>();
            queries.add(query);

            searchedQueries.setQueries(queries);

            String resultingJson = new Gson().toJson(searchedQueries);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("queries", resultingJson);
            editor.apply();

        } else {
            searchedQueries = new Gson().fromJson(searchedQueriesPref, SearchedQueries.class);
            searchedQueries.getQueries().add(query);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("queries", new Gson().toJson(searchedQueries));
            editor.apply();
        }
    }

    /**
     * Returns null when nothing has been saved, because Gson returns null for null input, and also
     * when the stored text fails to parse.
     */
    public SearchedQueries getSearchedQueries(Context context) {
        SearchedQueries searchedQueries;

        SharedPreferences prefs = context.getSharedPreferences("queries_prefs", Context.MODE_PRIVATE);
        String queries = prefs.getString("queries", null);

        try {
            searchedQueries = new Gson().fromJson(queries, SearchedQueries.class);
        } catch (Exception e) {
            return null;
        }
        return searchedQueries;
    }
}
