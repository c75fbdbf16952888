/*
 * Reduces a JSON array of users to its first element, keeps only the uid, firstname, uname and
 * role keys, and returns that element as a JSON string.
 */
package telvelor.mastero.models.authentication;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExternalIntentUser {
    @SerializedName("uid")
    @Expose
    private String uid;

    @SerializedName("firstname")
    @Expose
    private String firstName;

    @SerializedName("uname")
    @Expose
    private String userName;

    @SerializedName("role")
    @Expose
    private String role;


    /**
     * For example, [{"uid":"7","uname":"a","x":1},{"uid":"8"}] yields {"uid":"7","uname":"a"}.
     * Unmapped keys and null fields are dropped, an empty array yields "", and malformed JSON
     * makes fromJson throw.
     */
    public static String extractUserDetails(String response)
    {
        Gson gson = new Gson();
        ExternalIntentUser[] users = gson.fromJson(response, ExternalIntentUser[].class);

        if (users.length >0)
        {
            Log.e("as", "return singl" + gson.toJson(users[0]));
            return gson.toJson(users[0]);
        }else
        {
            return "";
        }
    }
}
