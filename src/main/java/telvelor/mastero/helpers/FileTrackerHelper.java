/*
 * Collects file-access and file-search events as JSON objects in two lazily created arrays, then
 * wraps both in one parent object for sending; reset starts a new collection.
 */
package telvelor.mastero.helpers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class FileTrackerHelper {

    public static FileTrackerHelper instance;
    private JsonObject parentObject;
    private JsonArray searchTrackerArray;
    private JsonArray accessTrackerArray;

    public static FileTrackerHelper getInstance() {
        if (instance == null) {
            instance = new FileTrackerHelper();
        }
        return instance;
    }

    public void addFileAccess(JsonObject accessObject) {
        if (accessTrackerArray != null) {
            accessTrackerArray.add(accessObject);
        } else {
            accessTrackerArray = new JsonArray();
            accessTrackerArray.add(accessObject);
        }
    }

    public void addFileSearch(JsonObject searchObject) {
        if (searchTrackerArray != null) {
            searchTrackerArray.add(searchObject);
        } else {
            searchTrackerArray = new JsonArray();
            searchTrackerArray.add(searchObject);
        }
    }

    /**
     * Re-adds both arrays on each call, replacing the previous keys, so the result reflects
     * everything recorded so far; an array that was never added to is still null here, which Gson
     * stores as a JSON null.
     */
    public JsonObject getParentObject() {
        if (parentObject == null) {
            this.parentObject = new JsonObject();
        }
        parentObject.add("fileAccessTracker", accessTrackerArray);
        parentObject.add("fileSearchTracker", searchTrackerArray);
        return parentObject;
    }

    public void reset() {
        parentObject = null;
        searchTrackerArray = null;
        accessTrackerArray = null;
    }
}
