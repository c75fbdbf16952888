/*
 * Wraps the response that lists module progress: two status strings, "user_status" and
 * "viewperformance_status", and the "modulesv2" array parsed into DynamicModule entries.
 */
package telvelor.mastero.models.modules;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DynamicModules {

    @SerializedName("user_status")
    @Expose
    private String userStatus;
    @SerializedName("viewperformance_status")
    @Expose
    private String viewperformanceStatus;
    /**
     * Null, not empty, when "modulesv2" is missing, so iterate only after a null check.
     */
    @SerializedName("modulesv2")
    @Expose
    private List<DynamicModule> module = null;

    public String getViewperformanceStatus() {
        return viewperformanceStatus;
    }

    public void setViewperformanceStatus(String viewperformanceStatus) {
        this.viewperformanceStatus = viewperformanceStatus;
    }

    public List<DynamicModule> getModule() {
        return module;
    }

    public void setModule(List<DynamicModule> module) {
        this.module = module;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

}
