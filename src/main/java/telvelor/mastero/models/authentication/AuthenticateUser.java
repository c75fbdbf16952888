/*
 * Carries the values of an authentication reply: user and company ids, session timeout,
 * authentication result, next screen, email, first name, and flag and password values. Gson maps
 * each JSON key named in @SerializedName to its field. Keys are matched by exact case, so "userID"
 * and "first_Name" must arrive with exactly that casing. The accessors do no checking or
 * conversion.
 */
package telvelor.mastero.models.authentication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthenticateUser {
    /**
     * flag and password are typed Object, so Gson keeps whatever JSON type arrives. A string stays
     * a String, a number becomes a Double, true or false becomes a Boolean, an object becomes a
     * map and JSON null stays null. Callers must check the type before casting.
     */
    @SerializedName("flag")
    @Expose
    private Object flag;

    @SerializedName("password")
    @Expose
    private Object password;

    @SerializedName("userID")
    @Expose
    private String userID;

    @SerializedName("compid")
    @Expose
    private String compid;

    /**
     * The session timeout is kept as text, so any numeric use needs parsing by the caller.
     */
    @SerializedName("sessiontimeout")
    @Expose
    private String sessiontimeout;

    @SerializedName("authentication")
    @Expose
    private String authentication;

    @SerializedName("nextscreen")
    @Expose
    private String nextscreen;


    @SerializedName("email")
    @Expose
    private String email;


    @SerializedName("first_Name")
    @Expose
    private String firstName;

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getCompid() {
        return compid;
    }

    public void setCompid(String compid) {
        this.compid = compid;
    }

    public Object getFlag() {
        return flag;
    }

    public void setFlag(Object flag) {
        this.flag = flag;
    }

    public String getNextscreen() {
        return nextscreen;
    }

    public void setNextscreen(String nextscreen) {
        this.nextscreen = nextscreen;
    }

    public Object getPassword() {
        return password;
    }

    public void setPassword(Object password) {
        this.password = password;
    }

    public String getSessiontimeout() {
        return sessiontimeout;
    }

    public void setSessiontimeout(String sessiontimeout) {
        this.sessiontimeout = sessiontimeout;
    }
}
