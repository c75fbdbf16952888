/*
 * Gson model of a decoded token payload; only userId can be changed after parsing.
 */
package telvelor.mastero.models.authentication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Claims of the analytics JWT payload; exp and iat are Unix times in seconds.
 */
public class AnalyticsToken {

    /**
     * Boxed, so an absent claim stays null instead of reading as 0.
     */
    @SerializedName("exp")
    @Expose
    private Long exp;
    @SerializedName("iat")
    @Expose
    private Long iat;
    @SerializedName("user_id")
    @Expose
    private String userId;

    public Long getExp() {
        return exp;
    }

    public Long getIat() {
        return iat;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
