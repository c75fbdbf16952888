/*
 * Wraps the TrueFalse records that Gson reads from the JSON key "tfDetail". The field name
 * trueFalseList plays no part in matching, and the list stays null if the key is missing.
 */
package telvelor.mastero.models.challengedata.trueorfalse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TrueFalses implements Serializable {
    @SerializedName("tfDetail")
    @Expose
    private ArrayList<TrueFalse> trueFalseList = null;

    public ArrayList<TrueFalse> getTrueFalseList() {
        return trueFalseList;
    }

    public void setTrueFalseList(ArrayList<TrueFalse> trueFalseList) {
        this.trueFalseList = trueFalseList;
    }
}
