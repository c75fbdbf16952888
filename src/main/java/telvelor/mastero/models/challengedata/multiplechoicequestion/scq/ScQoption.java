package telvelor.mastero.models.challengedata.multiplechoicequestion.scq;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One option of an Scq.
 */
public class ScQoption implements Serializable {

    @SerializedName("optionId")
    @Expose
    private Integer optionId;
    @SerializedName("options")
    @Expose
    private String options;

    public Integer getOptionId() {
        return optionId;
    }

    public void setOptionId(Integer optionId) {
        this.optionId = optionId;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }
}
