/*
 * Root of a v1 learning-aid reply. Its "clustername" array holds Clustername entries, each with
 * Clusterdetailimage cards whose Contextdetail entries carry the questions.
 */
package telvelor.mastero.models.challengedata.learningaidv1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LaV1Clusternames {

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
