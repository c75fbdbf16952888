/*
 * Returns true for null or a zero-length string; whitespace such as " " counts as not empty.
 */
package telvelor.mastero.helpers;

public class StringCheckHelper {

    public static Boolean isStringNull(String string) {
        Boolean isStringNull = false;
        if (string == null || string.equalsIgnoreCase("") || string.isEmpty()) {
            isStringNull = true;
        }
        return isStringNull;
    }
}
