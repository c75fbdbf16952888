/*
 * Lazily created singleton holding one offline-mode flag that any caller can set or read; the flag
 * starts false.
 */
package telvelor.mastero.helpers;

public class OfflineHelper {

    public static OfflineHelper instance;

    private boolean offlineMode;

    public static OfflineHelper getInstance() {
        if (instance == null) {
            instance = new OfflineHelper();
        }
        return instance;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }
}
