/*
 * Carries the single "token" value, which can be read but has no setter.
 */
package telvelor.mastero.models.authentication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the analytics get-token call; token is a JWT.
 */
public class AnalyticsTokenResponse {

    @SerializedName("token")
    @Expose
    private String token;

    public String getToken() {
        return token;
    }
}
