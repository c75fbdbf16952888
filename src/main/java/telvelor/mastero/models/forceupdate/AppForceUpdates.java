/*
 * Holds two AppForceUpdate lists read by Gson, one under "forceupdateandroid" and one under
 * "forceupdateios", each null when its key is missing. Unlike the challenge models, it does not
 * implement Serializable, so it cannot be passed where a Serializable is required.
 */
package telvelor.mastero.models.forceupdate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppForceUpdates {
    @SerializedName("forceupdateandroid")
    @Expose
    private List<AppForceUpdate> forceupdateandroid = null;
    @SerializedName("forceupdateios")
    @Expose
    private List<AppForceUpdate> forceupdateios = null;

    public List<AppForceUpdate> getForceupdateandroid() {
        return forceupdateandroid;
    }

    public void setForceupdateandroid(List<AppForceUpdate> forceupdateandroid) {
        this.forceupdateandroid = forceupdateandroid;
    }

    public List<AppForceUpdate> getForceupdateios() {
        return forceupdateios;
    }

    public void setForceupdateios(List<AppForceUpdate> forceupdateios) {
        this.forceupdateios = forceupdateios;
    }
}
