/*
 * Top-level wrapper for the "mtrrV2" JSON array, so data runs from MtrrV2s to MtrrV2 groups to
 * MtrrOptionsV2 entries. The list stays null when the key is missing.
 */
package telvelor.mastero.models.challengedata.matchrightresponsev2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MtrrV2s implements Serializable {
    @SerializedName("mtrrV2")
    @Expose
    private List<MtrrV2> mtrrV2 = null;

    public List<MtrrV2> getMtrrV2() {
        return mtrrV2;
    }

    public void setMtrrV2(List<MtrrV2> mtrrV2) {
        this.mtrrV2 = mtrrV2;
    }
}
