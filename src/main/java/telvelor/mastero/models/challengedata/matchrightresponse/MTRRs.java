/*
 * Wraps the list of MTRR records that Gson reads from the JSON key "mrr". The field stays null
 * until that key is present or setMTRR is called.
 */
package telvelor.mastero.models.challengedata.matchrightresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MTRRs implements Serializable {
    @SerializedName("mrr")
    @Expose
    private ArrayList<MTRR> MTRR = null;

    public ArrayList<MTRR> getMTRR() {
        return MTRR;
    }

    public void setMTRR(ArrayList<MTRR> MTRR) {
        this.MTRR = MTRR;
    }
}
