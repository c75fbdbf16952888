/*
 * Gson model of four strings. statusID is the only one with no setter, so it keeps whatever the
 * reply held.
 */
package telvelor.mastero.models.popups;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of Getpopupdata: a popup is shown when status is "show".
 */
public class Popup {

    /**
     * No check on this value happens in this class.
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("statusID")
    @Expose
    private String statusID;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("body")
    @Expose
    private String body;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusID() {
        return statusID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
