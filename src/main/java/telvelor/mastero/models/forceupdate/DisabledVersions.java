/*
 * Holds the AppVersion lists read from the JSON keys "android" and "ios", each null when its key
 * is missing. Like AppForceUpdates, it does not implement Serializable.
 */
package telvelor.mastero.models.forceupdate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DisabledVersions {
    @SerializedName("android")
    @Expose
    private List<AppVersion> androidVersionList = null;
    @SerializedName("ios")
    @Expose
    private List<AppVersion> iosAppVersionList = null;

    public List<AppVersion> getAndroidVersionList() {
        return androidVersionList;
    }

    /**
     * Gson sets fields directly by reflection rather than through setters, so this setter's name
     * differs from the getter without affecting parsing.
     */
    public void setAndroid(List<AppVersion> androidVersionList) {
        this.androidVersionList = androidVersionList;
    }

    public List<AppVersion> getIosAppVersionList() {
        return iosAppVersionList;
    }

    public void setIosAppVersionList(List<AppVersion> iosAppVersionList) {
        this.iosAppVersionList = iosAppVersionList;
    }

}
