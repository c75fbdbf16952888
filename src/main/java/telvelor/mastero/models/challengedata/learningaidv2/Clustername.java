/*
 * Groups v2 Clustercontent cards under one numeric cluster id. It shares its simple name with the
 * v1 Clustername, so code that uses both must qualify one of them.
 */
package telvelor.mastero.models.challengedata.learningaidv2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Clustername {

    /**
     * The id is a boxed Integer, so an absent id reads as null rather than 0.
     */
    @SerializedName("clusterid")
    @Expose
    private Integer clusterid;

    @SerializedName("clustercontent")
    @Expose
    private List<Clustercontent> clustercontent = null;

    public List<Clustercontent> getClustercontent() {
        return clustercontent;
    }

    public void setClustercontent(List<Clustercontent> clustercontent) {
        this.clustercontent = clustercontent;
    }

    public Integer getClusterid() {
        return clusterid;
    }

    public void setClusterid(Integer clusterid) {
        this.clusterid = clusterid;
    }
}
