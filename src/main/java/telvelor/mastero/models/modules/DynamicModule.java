/*
 * Carries one module's progress record from JSON: its Integer id, score, start and end times,
 * challenges completed, completion percentage, hologram image and learner value, all but the id as
 * strings. Module declares unannotated fields with the same names for the score, times, challenges
 * completed, percentage and learner, and maps its own moduleHologramImg typed Object rather than
 * String.
 */
package telvelor.mastero.models.modules;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DynamicModule {

    /**
     * Being an Integer, it is null rather than 0 when "module_Id" is absent, so unboxing or ==
     * comparison needs a null check first.
     */
    @SerializedName("module_Id")
    @Expose
    private Integer moduleId;
    /**
     * Numbers such as the score and percentage arrive as strings; callers parse them, for example
     * with Integer.parseInt or Double.parseDouble, and must handle NumberFormatException on blank
     * or non-numeric text.
     */
    @SerializedName("module_Score")
    @Expose
    private String moduleScore;
    /**
     * Start and end times are kept as raw strings; no format is checked here.
     */
    @SerializedName("module_Start_Time")
    @Expose
    private String moduleStartTime;
    @SerializedName("module_End_Time")
    @Expose
    private String moduleEndTime;
    @SerializedName("module_Challenge_Completed")
    @Expose
    private String moduleChallengeCompleted;
    @SerializedName("module_completion_Percentage")
    @Expose
    private String moduleCompletionPercentage;
    @SerializedName("module_hologram_img")
    @Expose
    private String moduleHologramImg;
    @SerializedName("module_learner")
    @Expose
    private String moduleLearner;

    public String getModuleChallengeCompleted() {
        return moduleChallengeCompleted;
    }

    public void setModuleChallengeCompleted(String moduleChallengeCompleted) {
        this.moduleChallengeCompleted = moduleChallengeCompleted;
    }

    public String getModuleEndTime() {
        return moduleEndTime;
    }

    public void setModuleEndTime(String moduleEndTime) {
        this.moduleEndTime = moduleEndTime;
    }

    public Integer getModuleId() {
        return moduleId;
    }

    public void setModuleId(Integer moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleScore() {
        return moduleScore;
    }

    public void setModuleScore(String moduleScore) {
        this.moduleScore = moduleScore;
    }

    public String getModuleStartTime() {
        return moduleStartTime;
    }

    public void setModuleStartTime(String moduleStartTime) {
        this.moduleStartTime = moduleStartTime;
    }

    public String getModuleCompletionPercentage() {
        return moduleCompletionPercentage;
    }

    public void setModuleCompletionPercentage(String moduleCompletionPercentage) {
        this.moduleCompletionPercentage = moduleCompletionPercentage;
    }

    public String getModuleHologramImg() {
        return moduleHologramImg;
    }

    public void setModuleHologramImg(String moduleHologramImg) {
        this.moduleHologramImg = moduleHologramImg;
    }

    public String getModuleLearner() {
        return moduleLearner;
    }

    public void setModuleLearner(String moduleLearner) {
        this.moduleLearner = moduleLearner;
    }

}
