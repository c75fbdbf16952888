/*
 * Lazily created singleton holding one module name string, null until it is set, for other code to
 * read back.
 */
package telvelor.mastero.helpers;

public class PopupHelper {

    private static PopupHelper instance;
    private String moduleName;

    private PopupHelper() {
    }

    public static PopupHelper getInstance() {
        if (instance == null) {
            instance = new PopupHelper();
        }
        return instance;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return this.moduleName;
    }

}
