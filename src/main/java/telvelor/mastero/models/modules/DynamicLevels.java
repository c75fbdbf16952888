/*
 * Holds the array under the JSON key "levelrootv2" as DynamicLevel elements; its setter,
 * setDynamicChallenges, writes the same field that getDynamicLevels reads.
 */
package telvelor.mastero.models.modules;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DynamicLevels {

    @SerializedName("levelrootv2")
    @Expose
    private List<DynamicLevel> dynamicLevels = null;

    public List<DynamicLevel> getDynamicLevels() {
        return dynamicLevels;
    }

    public void setDynamicChallenges(List<DynamicLevel> dynamicLevels) {
        this.dynamicLevels = dynamicLevels;
    }

}
