package telvelor.mastero.viewUtils.learningaidv3;

/**
 * Position of a card on release, kept by LaV3SwipeHelper so a reverse can fly it back from there.
 */
public class CardCoords {
    private final float x;
    private final float y;

    public CardCoords(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
