/*
 * Single-field Gson model; the version is a plain string that nothing in this class parses or
 * compares.
 */
package telvelor.mastero.models.forceupdate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One disabled app version.
 */
public class AppVersion {

    @SerializedName("version")
    @Expose
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
