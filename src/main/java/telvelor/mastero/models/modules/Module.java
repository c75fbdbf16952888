/*
 * Describes one module: display data mapped from JSON (id, images, name, times, status, message,
 * background colour) and its levels list under "levelsv5", plus six unannotated progress fields
 * whose names match DynamicModule's. Being Serializable, a Module with its levels can travel
 * through Java serialization, which succeeds only if every reachable value is serializable,
 * including the Level elements and whatever moduleHologramImg holds.
 */
package telvelor.mastero.models.modules;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Module implements Serializable {

    @SerializedName("module_Id")
    @Expose
    private Integer moduleId;
    @SerializedName("module_Large_image")
    @Expose
    private String moduleLargeImage;
    @SerializedName("module_Name")
    @Expose
    private String moduleName;
    @SerializedName("module_Thumb")
    @Expose
    private String moduleThumb;
    @SerializedName("module_endtime")
    @Expose
    private String moduleEndtime;
    @SerializedName("module_Starttime")
    @Expose
    private String moduleStarttime;
    @SerializedName("module_Status")
    @Expose
    private String moduleStatus;
    /**
     * Typed Object, so Gson fills it with whatever JSON type arrives, for example a String for a
     * text value or a Map for an object; callers check the type before casting.
     */
    @SerializedName("module_hologram_img")
    @Expose
    private Object moduleHologramImg;
    @SerializedName("module_Message")
    @Expose
    private String moduleMessage;
    /**
     * The JSON key is spelled "challangelist_background_Color" while the field and accessors use
     * challengelist; changing the key string here would stop the value from being read.
     */
    @SerializedName("challangelist_background_Color")
    @Expose
    private String challengelistBackgroundColor;

    /**
     * Null, not empty, when "levelsv5" is missing.
     */
    @SerializedName("levelsv5")
    @Expose
    private List<Level> levels = null;

    /**
     * Not annotated, so with excludeFieldsWithoutExposeAnnotation these stay null after parsing
     * and get values only through their setters.
     */
    private String moduleChallengeCompleted;
    /**
     * moduleEndTime and moduleStartTime are separate from the mapped moduleEndtime and
     * moduleStarttime; the accessors differ only in the case of one letter, getModuleEndTime
     * versus getModuleEndtime, so picking the wrong one reads the other field.
     */
    private String moduleEndTime;
    private String moduleScore;
    private String moduleStartTime;
    private String moduleCompletionPercentage;
    private String moduleLearner;

    public String getModuleMessage() {
        return moduleMessage;
    }

    public void setModuleMessage(String moduleMessage) {
        this.moduleMessage = moduleMessage;
    }

    public String getModuleEndtime() {
        return moduleEndtime;
    }

    public String getModuleStarttime() {
        return moduleStarttime;
    }

    public String getModuleStatus() {
        return moduleStatus;
    }

    public void setModuleStarttime(String moduleStarttime) {
        this.moduleStarttime = moduleStarttime;
    }

    public void setModuleStatus(String moduleStatus) {
        this.moduleStatus = moduleStatus;
    }

    public void setModuleEndtime(String moduleEndtime) {
        this.moduleEndtime = moduleEndtime;
    }

    public String getChallengelistBackgroundColor() {
        return challengelistBackgroundColor;
    }

    public void setChallengelistBackgroundColor(String challengelistBackgroundColor) {
        this.challengelistBackgroundColor = challengelistBackgroundColor;
    }

    public Integer getModuleId() {
        return moduleId;
    }

    public void setModuleId(Integer moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleLargeImage() {
        return moduleLargeImage;
    }

    public void setModuleLargeImage(String moduleLargeImage) {
        this.moduleLargeImage = moduleLargeImage;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleThumb() {
        return moduleThumb;
    }

    public void setModuleThumb(String moduleThumb) {
        this.moduleThumb = moduleThumb;
    }

    public Object getModuleHologramImg() {
        return moduleHologramImg;
    }

    public void setModuleHologramImg(Object moduleHologramImg) {
        this.moduleHologramImg = moduleHologramImg;
    }

    public List<Level> getLevels() {
        return levels;
    }

    public void setLevels(List<Level> levels) {
        this.levels = levels;
    }


    public String getModuleChallengeCompleted() {
        return moduleChallengeCompleted;
    }

    public void setModuleChallengeCompleted(String moduleChallengeCompleted) {
        this.moduleChallengeCompleted = moduleChallengeCompleted;
    }

    /**
     * Returns the unannotated moduleEndTime, not the "module_endtime" value that getModuleEndtime
     * returns.
     */
    public String getModuleEndTime() {
        return moduleEndTime;
    }

    public void setModuleEndTime(String moduleEndTime) {
        this.moduleEndTime = moduleEndTime;
    }

    public String getModuleScore() {
        return moduleScore;
    }

    public void setModuleScore(String moduleScore) {
        this.moduleScore = moduleScore;
    }

    /**
     * Returns the unannotated moduleStartTime; the "module_Starttime" value comes from
     * getModuleStarttime.
     */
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

    public String getModuleLearner() {
        return moduleLearner;
    }

    public void setModuleLearner(String moduleLearner) {
        this.moduleLearner = moduleLearner;
    }

}
