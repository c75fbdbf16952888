/*
 * Holds a position and an Android Rect bounding box under a string id, with plain getters and
 * setters and no logic; every field starts null or zero until it is set.
 */
package telvelor.mastero.gameobjects.stararcadia;

import android.graphics.Rect;

public class CollisionBound {

    private String id;
    private float xPos;
    private float yPos;
    /**
     * Stored by reference as passed to the setter, so later changes to that Rect show through
     * here.
     */
    private Rect boundingBox;

    public void setxPos(float xPos) {
        this.xPos = xPos;
    }

    public float getxPos() {
        return xPos;
    }

    public void setyPos(float yPos) {
        this.yPos = yPos;
    }

    public float getyPos() {
        return yPos;
    }

    public void setBoundingBox(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
