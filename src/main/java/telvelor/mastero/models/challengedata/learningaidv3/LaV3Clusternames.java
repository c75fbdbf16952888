/*
 * Top-level Gson model whose "clusternameLA" array becomes the list of ClusternameLA clusters,
 * each holding its cards.
 */
package telvelor.mastero.models.challengedata.learningaidv3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LaV3Clusternames {

    /**
     * Null when the key is absent from the payload.
     */
    @SerializedName("clusternameLA")
    @Expose
    private List<ClusternameLA> clusternameLA = null;

    public List<ClusternameLA> getClusternameLA() {
        return clusternameLA;
    }

    public void setClusternameLA(List<ClusternameLA> clusternameLA) {
        this.clusternameLA = clusternameLA;
    }

}
