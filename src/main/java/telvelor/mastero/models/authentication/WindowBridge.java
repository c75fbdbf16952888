/*
 * Holds a message made of an action name, a user-store string, an analytics token, an extra string
 * and a nested Challenge object. Gson fills each of these from the JSON key named in its
 * @SerializedName.
 */
package telvelor.mastero.models.authentication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import telvelor.mastero.models.modules.Challenge;

public class WindowBridge {

    @SerializedName("action")
    @Expose
    private String action;


    @SerializedName("userStore")
    @Expose
    private String userStore;


    @SerializedName("analyticsToken")
    @Expose
    private String analyticsToken;

    /**
     * The "challenge" key is decoded as a nested JSON object into Challenge under that type's own
     * mappings. A missing key leaves the field null.
     */
    @SerializedName("challenge")
    @Expose
    private Challenge challenge;

    @SerializedName("extra")
    @Expose
    private String extra;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getUserStore() {
        return userStore;
    }

    public void setUserStore(String userStore) {
        this.userStore = userStore;
    }

    public String getAnalyticsToken() {
        return analyticsToken;
    }

    public void setAnalyticsToken(String analyticsToken) {
        this.analyticsToken = analyticsToken;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }
}
