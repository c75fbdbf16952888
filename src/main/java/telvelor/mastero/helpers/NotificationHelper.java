/*
 * Lazily created, process-wide slot holding one MasteroNotification for other code to set and
 * read.
 */
package telvelor.mastero.helpers;

import telvelor.mastero.models.notifications.MasteroNotification;

public class NotificationHelper {

    public static NotificationHelper instance;
    private final String TAG = "NotificationHelper";
    private MasteroNotification masteroNotification;

    public NotificationHelper() {
    }

    public static NotificationHelper getInstance() {
        if (instance != null) return instance;

        instance = new NotificationHelper();
        return instance;
    }

    public void setNotification(MasteroNotification masteroNotification) {
        this.masteroNotification = masteroNotification;
    }

    public MasteroNotification getNotification() {
        return this.masteroNotification;
    }

    /**
     * Replaces the stored notification with a new empty one rather than null, so getNotification
     * after a clear still returns an object.
     */
    public void clearNotification() {
        this.masteroNotification = new MasteroNotification();
    }
}
