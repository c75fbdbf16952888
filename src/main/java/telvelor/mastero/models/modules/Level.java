/*
 * Its keys differ from DynamicLevel's, and "challangesv5" must match the payload spelling exactly.
 * It is Serializable only if each Challenge is Serializable too.
 */
package telvelor.mastero.models.modules;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One level of a module under "levelsv5", with its challenges under "challangesv5".
 */
public class Level implements Serializable {

    /**
     * A primitive, so a missing "id" reads as 0.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("challangesv5")
    @Expose
    private List<Challenge> challenges = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<Challenge> getChallenges() {
        return challenges;
    }
}
