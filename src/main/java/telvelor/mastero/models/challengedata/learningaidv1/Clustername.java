/*
 * Groups v1 image cards under one numeric cluster id. It is the element type of the list in
 * LaV1Clusternames.
 */
package telvelor.mastero.models.challengedata.learningaidv1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Clustername {

    /**
     * The id is a boxed Integer, so a missing id reads as null rather than 0. A fractional JSON
     * number fails to parse.
     */
    @SerializedName("clusterid")
    @Expose
    private Integer clusterid;

    @SerializedName("clusterdetailimage")
    @Expose
    private List<Clusterdetailimage> clusterdetailimage = null;

    public List<Clusterdetailimage> getClusterdetailimage() {
        return clusterdetailimage;
    }

    public void setClusterdetailimage(List<Clusterdetailimage> clusterdetailimage) {
        this.clusterdetailimage = clusterdetailimage;
    }

    public Integer getClusterid() {
        return clusterid;
    }

    public void setClusterid(Integer clusterid) {
        this.clusterid = clusterid;
    }

}
