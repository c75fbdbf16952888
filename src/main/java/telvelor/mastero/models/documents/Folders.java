/*
 * Wraps the Folder list that Gson reads from the JSON key "data".
 */
package telvelor.mastero.models.documents;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Folders implements Serializable {

    @SerializedName("data")
    @Expose
    private List<Folder> folders = null;

    /**
     * Never returns null: when the list is unset it creates an empty ArrayList, stores it in the
     * field and returns it. Later calls, and any items a caller adds, share that same list, and
     * after setFolders(null) the next call creates a fresh one.
     */
    public List<Folder> getFolders() {
        if (folders != null) {
            return folders;
        } else {
            return folders = new ArrayList<>();
        }
    }

    public void setFolders(List<Folder> folders) {
        this.folders = folders;
    }

}
