/*
 * Root of a v2 learning-aid reply. Its "clustername" array holds v2 Clustername entries, each
 * listing Clustercontent cards with nested Contextdetail entries and their questions.
 */
package telvelor.mastero.models.challengedata.learningaidv2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LaV2Clusternames {

    @SerializedName("clustername")
    @Expose
    private List<Clustername> clustername = null;

    public List<Clustername> getClustername() {
        return clustername;
    }

    public void setClustername(List<Clustername> clustername) {
        this.clustername = clustername;
    }

}
