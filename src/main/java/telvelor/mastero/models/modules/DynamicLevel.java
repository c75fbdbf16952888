/*
 * Gson model pairing a level id with its "challengesv2" list. Both have setters, so the object can
 * be built by hand as well as parsed.
 */
package telvelor.mastero.models.modules;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Per-level progress under "levelrootv2"; the id is boxed because callers call equals on it.
 */
public class DynamicLevel {

    /**
     * Null, not 0, when "id" is missing.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("challengesv2")
    @Expose
    private List<DynamicChallenge> dynamicChallenges = null;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public List<DynamicChallenge> getDynamicChallenges() {
        return dynamicChallenges;
    }

    public void setDynamicChallenges(List<DynamicChallenge> dynamicChallenges) {
        this.dynamicChallenges = dynamicChallenges;
    }
}
