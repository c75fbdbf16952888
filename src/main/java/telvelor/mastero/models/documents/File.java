/*
 * Combines four server fields mapped by Gson with three local fields that carry no
 * @SerializedName. All seven are plain accessors with no logic, so any rule about expiry or
 * download state lives in their callers.
 */
package telvelor.mastero.models.documents;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One document of a Folder. expireDate, downloaded and accessed are local state set by
 * FilesProvider and stored with the rest when the folders are written back as JSON.
 */
public class File {

    /**
     * Boxed, so a file without "fileId" has null here.
     */
    @SerializedName("fileId")
    @Expose
    private Integer fileId;
    @SerializedName("fileName")
    @Expose
    private String fileName;
    @SerializedName("filePath")
    @Expose
    private String filePath;
    @SerializedName("fileTags")
    @Expose
    private String fileTags;
    /**
     * Null until something calls setExpireDate.
     */
    private Date expireDate;
    /**
     * Both flags start false for a freshly parsed file unless the stored JSON carries them.
     */
    private boolean downloaded;
    private boolean accessed;

    public Integer getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The only server field with a setter, so the path can be replaced after parsing.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileTags() {
        return fileTags;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isAccessed() {
        return accessed;
    }

    public void setAccessed(boolean accessed) {
        this.accessed = accessed;
    }
}
