/*
 * Plain state holder for one bomb: its animator, view, id, color and three flags, read and written
 * through paired accessors with no logic of its own. Nothing here ties the flags to the animator
 * or the view, so callers must keep them consistent.
 */
package telvelor.mastero.gameobjects.stararcadia;

import android.animation.ObjectAnimator;
import android.widget.ImageView;

public class EnemyBomb {

    private ObjectAnimator travelAnimator;
    /**
     * Starts false, so a new bomb is not shootable until a caller sets it.
     */
    private boolean shootable = false;
    private boolean theOne = false;
    private String color;
    private ImageView bombView;
    private String bombId;
    /**
     * Defaults to false as a primitive field; setDestroyed(true) neither stops the animator nor
     * hides the view.
     */
    private boolean destroyed;

    public boolean isShootable() {
        return shootable;
    }

    public void setShootable(boolean shootable) {
        this.shootable = shootable;
    }

    public void setTravelAnimator(ObjectAnimator travelAnimator) {
        this.travelAnimator = travelAnimator;
    }

    public ObjectAnimator getTravelAnimator() {
        return travelAnimator;
    }

    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void setBombId(String bombId) {
        this.bombId = bombId;
    }

    public void setBombView(ImageView bombView) {
        this.bombView = bombView;
    }

    public ImageView getBombView() {
        return bombView;
    }

    public String getBombId() {
        return bombId;
    }

    public void setTheOne(boolean theOne) {
        this.theOne = theOne;
    }

    public boolean isTheOne() {
        return theOne;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }
}
