/*
 * Gson model of three strings, each with a getter and a setter. version is kept as text, so any
 * ordering of versions is left to callers.
 */
package telvelor.mastero.models.forceupdate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One force-update entry: the version, its status and the message to show.
 */
public class AppForceUpdate {

    @SerializedName("version")
    @Expose
    private String version;
    /**
     * No values for status are fixed here; nothing in this class checks it.
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
