/*
 * Implementing Serializable lets the wrapper travel in an Intent or Bundle. That works only if
 * every Mcq in the list is Serializable too.
 */
package telvelor.mastero.models.challengedata.multiplechoicequestion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wrapper for the list sent under the "mcq" key.
 */
public class Mcqs implements Serializable {

    @SerializedName("mcq")
    @Expose
    private ArrayList<Mcq> mcqs = null;

    public ArrayList<Mcq> getMcqs() {
        return mcqs;
    }
}
