/*
 * Holds one decoded server reply with seven text values: an update status and id, an api value, a
 * bonus-score window (start, end and multiplier) and a user status. Gson fills each field from the
 * JSON key in its @SerializedName and leaves the field null when that key is absent. The getters
 * and setters only read and write the fields. Because every field is a String, an instance can go
 * through Java serialization as a whole.
 */
package telvelor.mastero.models.administration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RefreshData implements Serializable {

    @SerializedName("updatestatus")
    @Expose
    private String updatestatus;

    @SerializedName("updateid")
    @Expose
    private String updateid;

    /**
     * The JSON key is lowercase "api", while the field is aPI and its accessors are getAPI and
     * setAPI. Renaming the field changes nothing on the wire, but changing the annotation changes
     * which key is read.
     */
    @SerializedName("api")
    @Expose
    private String aPI;

    @SerializedName("bonus_score_end_time")
    @Expose
    private String bonusScoreEndTime;

    /**
     * The bonus start, end and multiplier stay as raw text and nothing here parses them. A caller
     * that does arithmetic or compares times must convert them itself and handle null.
     */
    @SerializedName("bonus_score_multiplier")
    @Expose
    private String bonusScoreMultiplier;

    @SerializedName("bonus_score_start_time")
    @Expose
    private String bonusScoreStartTime;

    @SerializedName("user_status")
    @Expose
    private String userStatus;

    public String getAPI() {
        return aPI;
    }

    public void setAPI(String aPI) {
        this.aPI = aPI;
    }

    public String getUpdateid() {
        return updateid;
    }

    public void setUpdateid(String updateid) {
        this.updateid = updateid;
    }

    public String getUpdatestatus() {
        return updatestatus;
    }

    public void setUpdatestatus(String updatestatus) {
        this.updatestatus = updatestatus;
    }

    public String getBonusScoreEndTime() {
        return bonusScoreEndTime;
    }

    public void setBonusScoreEndTime(String bonusScoreEndTime) {
        this.bonusScoreEndTime = bonusScoreEndTime;
    }

    public String getBonusScoreMultiplier() {
        return bonusScoreMultiplier;
    }

    public void setBonusScoreMultiplier(String bonusScoreMultiplier) {
        this.bonusScoreMultiplier = bonusScoreMultiplier;
    }

    public String getBonusScoreStartTime() {
        return bonusScoreStartTime;
    }

    public void setBonusScoreStartTime(String bonusScoreStartTime) {
        this.bonusScoreStartTime = bonusScoreStartTime;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }
}
