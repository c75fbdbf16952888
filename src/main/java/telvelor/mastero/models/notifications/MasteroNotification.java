/*
 * Gson model of four values, each with a getter and a setter, so it can be filled from parsed JSON
 * or built field by field.
 */
package telvelor.mastero.models.notifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A push notification, with the keys of its FCM data payload.
 */
public class MasteroNotification {

    /**
     * Read from the key "nid". As a primitive it is 0 when that key is missing.
     */
    @SerializedName("nid")
    @Expose
    private int id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("body")
    @Expose
    private String body;
    @SerializedName("link")
    @Expose
    private String link;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
