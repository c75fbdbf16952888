/*
 * Groups the cards of one cluster under a numeric cluster id, as a JSON object mapped by Gson.
 */
package telvelor.mastero.models.challengedata.learningaidv3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClusternameLA {

    @SerializedName("clustercontentLA")
    @Expose
    private List<ClustercontentLA> clustercontentLA = null;

    /**
     * Boxed, so a missing "clusterid" key leaves null instead of 0; a value that is not a whole
     * number makes Gson parsing fail.
     */
    @SerializedName("clusterid")
    @Expose
    private Integer clusterid;

    public List<ClustercontentLA> getClustercontentLA() {
        return clustercontentLA;
    }

    public void setClustercontentLA(List<ClustercontentLA> clustercontentLA) {
        this.clustercontentLA = clustercontentLA;
    }

    public Integer getClusterid() {
        return clusterid;
    }

    public void setClusterid(Integer clusterid) {
        this.clusterid = clusterid;
    }

}
