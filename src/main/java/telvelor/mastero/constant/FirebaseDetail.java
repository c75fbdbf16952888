package telvelor.mastero.constant;

/**
 * Holds two short keys that tag a record with its user and its device.
 */
public interface FirebaseDetail {
    String USERNAME = "user";
    String DEVICE_ID = "device";
}
