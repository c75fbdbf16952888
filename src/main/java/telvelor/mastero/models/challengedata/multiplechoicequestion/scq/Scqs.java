/*
 * Serializable like Mcqs. Java serialisation also needs each Scq, and the list Gson creates, to be
 * Serializable.
 */
package telvelor.mastero.models.challengedata.multiplechoicequestion.scq;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Wrapper for the list sent under the "scq" key.
 */
public class Scqs implements Serializable {

    @SerializedName("scq")
    @Expose
    private List<Scq> scqs = null;

    public List<Scq> getScqs() {
        return scqs;
    }
}
