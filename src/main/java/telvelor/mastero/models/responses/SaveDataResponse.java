/*
 * One string mapped from "result", with a getter and a setter; its value is not checked here.
 */
package telvelor.mastero.models.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the main server's save calls, e.g. {"result":"Saved"}.
 */
public class SaveDataResponse {

    @SerializedName("result")
    @Expose
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
