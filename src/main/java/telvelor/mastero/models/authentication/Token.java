/*
 * Gson model with read-only access; both values arrive as strings and no parsing happens here.
 */
package telvelor.mastero.models.authentication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the form POST "Token"; stored as JSON in token_store/current_token.
 * expires is a GMT date such as "Mon, 01 Jan 2024 10:00:00 GMT", parsed by OAuthManager.
 */
public class Token {

    @SerializedName("access_token")
    @Expose
    private String accessToken;
    /**
     * The JSON key starts with a dot, which no Java field name can, so only this annotation maps
     * it.
     */
    @SerializedName(".expires")
    @Expose
    private String expires;

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpires() {
        return expires;
    }
}
