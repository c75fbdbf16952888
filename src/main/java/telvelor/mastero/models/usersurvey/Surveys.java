/*
 * Gson wrapper whose status and list both have setters; the list is null when "data" is absent.
 */
package telvelor.mastero.models.usersurvey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of user-surveys: status "success" and the surveys under "data".
 */
public class Surveys {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private List<Survey> data = null;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Survey> getData() {
        return data;
    }

    public void setData(List<Survey> data) {
        this.data = data;
    }
}
