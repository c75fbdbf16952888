/*
 * Plain state holder for one ship: an int state, an option id, a TextView for that option, and
 * shootable and destroyed flags, with no logic beyond its accessors.
 */
package telvelor.mastero.gameobjects.stararcadia;

import android.widget.TextView;

public class EnemyShip {

    /**
     * Any int is accepted because this class checks no range; optionId likewise stays 0 until it
     * is set.
     */
    private int state;
    private boolean shootable = false;
    private int optionId;
    private boolean destroyed;
    private TextView optionTv;

    public TextView getOptionTv() {
        return optionTv;
    }

    public void setOptionTv(TextView optionTv) {
        this.optionTv = optionTv;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public void setShootable(boolean shootable) {
        this.shootable = shootable;
    }

    public int getOptionId() {
        return optionId;
    }

    public int getState() {
        return state;
    }

    public boolean isShootable() {
        return shootable;
    }
}
