/*
 * Holds the top-level module listing: four app-wide appearance strings (background, banner and
 * theme colours and a theme image) and the "modules4" array parsed into Module objects. It is
 * Serializable, so a Modules value can be serialized whole, which also serializes every Module
 * and, through them, their levels.
 */
package telvelor.mastero.models.modules;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Modules implements Serializable {

    @SerializedName("app_Background_Color")
    @Expose
    private String appBackgroundColor;
    @SerializedName("app_Banner_Color")
    @Expose
    private String appBannerColor;
    @SerializedName("app_Theme_Image")
    @Expose
    private String appThemeImage;
    @SerializedName("app_Theme_color")
    @Expose
    private String appThemeColor;
    /**
     * Null, not empty, when "modules4" is missing; getModules returns the stored list itself, so
     * changes made to it are seen here.
     */
    @SerializedName("modules4")
    @Expose
    private List<Module> modules = null;

    public List<Module> getModules() {
        return modules;
    }

    public void setModules(List<Module> modules) {
        this.modules = modules;
    }

    public String getAppBackgroundColor() {
        return appBackgroundColor;
    }

    public void setAppBackgroundColor(String appBackgroundColor) {
        this.appBackgroundColor = appBackgroundColor;
    }

    public String getAppBannerColor() {
        return appBannerColor;
    }

    public void setAppBannerColor(String appBannerColor) {
        this.appBannerColor = appBannerColor;
    }

    public String getAppThemeImage() {
        return appThemeImage;
    }

    public void setAppThemeImage(String appThemeImage) {
        this.appThemeImage = appThemeImage;
    }

    public String getAppThemeColor() {
        return appThemeColor;
    }

    public void setAppThemeColor(String appThemeColor) {
        this.appThemeColor = appThemeColor;
    }

}
