/*
 * Holds a "result" string and a "moduleid" string from JSON; moduleid is a String here while
 * Module and DynamicModule keep their ids as Integer, so comparing them needs a conversion.
 */
package telvelor.mastero.models.modules;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LaStatus implements Serializable {

    @SerializedName("result")
    @Expose
    private String result;
    @SerializedName("moduleid")
    @Expose
    private String moduleid;

    public String getModuleid() {
        return moduleid;
    }

    public void setModuleid(String moduleid) {
        this.moduleid = moduleid;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
