/*
 * Represents one image card of a v1 learning-aid cluster: an image path, card id, challenge type,
 * completion status and a list of context entries. Gson fills the fields from the matching JSON
 * keys. The accessors store and return the list reference itself, not a copy.
 */
package telvelor.mastero.models.challengedata.learningaidv1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Clusterdetailimage {

    @SerializedName("imagepath")
    @Expose
    private String imagepath;

    @SerializedName("cardid")
    @Expose
    private String cardid;

    @SerializedName("challengetype")
    @Expose
    private String challengetype;

    @SerializedName("completestatus")
    @Expose
    private String completestatus;

    /**
     * Contextdetail here resolves to the v1 type in this package, not the v2 one. The list stays
     * null when the key is absent, so check for null before iterating.
     */
    @SerializedName("contextdetail")
    @Expose
    private List<Contextdetail> contextdetail = null;

    public List<Contextdetail> getContextdetail() {
        return contextdetail;
    }

    public void setContextdetail(List<Contextdetail> contextdetail) {
        this.contextdetail = contextdetail;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getChallengetype() {
        return challengetype;
    }

    public void setChallengetype(String challengetype) {
        this.challengetype = challengetype;
    }

    public String getCompletestatus() {
        return completestatus;
    }

    public void setCompletestatus(String completestatus) {
        this.completestatus = completestatus;
    }

}
