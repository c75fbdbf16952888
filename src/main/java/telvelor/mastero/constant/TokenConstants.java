package telvelor.mastero.constant;

/**
 * Holds the authorization header name and its bearer prefix, plus encoded credential strings and a
 * password field name.
 */
public interface TokenConstants {

    String AUTHORIZATION = "Authorization";
    /**
     * The trailing space separates the prefix from the token, so the token can be appended
     * directly after it.
     */
    String BEARER = "Bearer ";
    String USER = "aW90YWRtaW5AMjAxOA==";
    String PASS = "MG5meDU3YnNr";
    String PASSWORD = "password";
}
