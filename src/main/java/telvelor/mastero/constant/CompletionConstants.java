/*
 * Holds the four status strings that record how a played challenge ended: success, lives lost,
 * timer ran out, or exit.
 */
package telvelor.mastero.constant;

public interface CompletionConstants {

    String STATUS_SUCCESS = "success";
    String STATUS_FAILURE_LIFE = "lifelose";
    String STATUS_FAILURE_TIMER = "timerlose";
    String STATUS_EXIT = "exit";
}
