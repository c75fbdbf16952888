/*
 * Holds the query strings as one list, which setQueries replaces whole. The list is null until it
 * is set or parsed.
 */
package telvelor.mastero.models.documents;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Past search queries, stored as JSON in queries_prefs.
 */
public class SearchedQueries {

    @SerializedName("queries")
    @Expose
    private List<String> queries = null;

    public List<String> getQueries() {
        return queries;
    }

    public void setQueries(List<String> queries) {
        this.queries = queries;
    }
}
