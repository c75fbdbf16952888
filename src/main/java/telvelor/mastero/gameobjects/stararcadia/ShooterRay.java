/*
 * Plain state holder for one ray: an x/y position, a collide flag and the ObjectAnimator that
 * moves it, with accessors only.
 */
package telvelor.mastero.gameobjects.stararcadia;

import android.animation.ObjectAnimator;

public class ShooterRay {

    /**
     * Positions are stored as given and are not updated from the animator, so callers must set
     * them.
     */
    private float xPos;
    private float yPos;
    private boolean collideStatus = false;
    private ObjectAnimator travelAnimator;

    public void setTravelAnimator(ObjectAnimator travelAnimator) {
        this.travelAnimator = travelAnimator;
    }

    public ObjectAnimator getTravelAnimator() {
        return travelAnimator;
    }

    public void setyPos(float yPos) {
        this.yPos = yPos;
    }

    public void setxPos(float xPos) {
        this.xPos = xPos;
    }

    public void setCollideStatus(boolean collideStatus) {
        this.collideStatus = collideStatus;
    }

    public float getyPos() {
        return yPos;
    }

    public float getxPos() {
        return xPos;
    }

    public boolean isCollideStatus() {
        return collideStatus;
    }
}
