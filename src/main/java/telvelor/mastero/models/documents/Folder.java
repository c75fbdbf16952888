/*
 * Gson model with getters only. The folder name is what other screens pass around to identify a
 * folder.
 */
package telvelor.mastero.models.documents;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One folder of the document list, with its files.
 */
public class Folder {

    @SerializedName("folderName")
    @Expose
    private String folderName;
    /**
     * Null when "files" is absent from the JSON.
     */
    @SerializedName("files")
    @Expose
    private List<File> files = null;

    public String getFolderName() {
        return folderName;
    }

    public List<File> getFiles() {
        return files;
    }
}
