/*
 * Contract for a layout that holds a replaceable ViewRevealManager.
 */
package telvelor.mastero.viewUtils.circularreveal.animation;

public interface RevealViewGroup
{

	void setViewRevealManager(ViewRevealManager manager);

	ViewRevealManager getViewRevealManager();
	
}
