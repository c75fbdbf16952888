/*
 * Callback that CustomCircularView calls at the end of each frame it draws.
 */
package telvelor.mastero.viewUtils;

public interface FragmentsCallBack {

    public void UpdateUI();

}
