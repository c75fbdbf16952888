/*
 * Groups a shared context string with the MtrrOptionsV2 entries listed under it, and MtrrV2s holds
 * a list of these groups.
 */
package telvelor.mastero.models.challengedata.matchrightresponsev2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MtrrV2 implements Serializable {
    @SerializedName("context")
    @Expose
    private String context;
    /**
     * Gson matches keys case-sensitively, so the JSON must spell "mtrRoptionsv2" exactly or the
     * list is left null.
     */
    @SerializedName("mtrRoptionsv2")
    @Expose
    private List<MtrrOptionsV2> mtrrOptionsv2 = null;

    public List<MtrrOptionsV2> getMtrrOptionsv2() {
        return mtrrOptionsv2;
    }

    public void setMtrrOptionsv2(List<MtrrOptionsV2> mtrrOptionsv2) {
        this.mtrrOptionsv2 = mtrrOptionsv2;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

}
