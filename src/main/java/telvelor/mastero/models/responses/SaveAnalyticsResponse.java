/*
 * One string mapped from "status", with a getter and a setter; nothing here interprets it.
 */
package telvelor.mastero.models.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the analytics server's save calls, e.g. {"status":"success"}.
 */
public class SaveAnalyticsResponse {

    @SerializedName("status")
    @Expose
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
