/*
 * Maps a numeric option id to a fixed consumable name through a single switch, returning an empty
 * string for any id it does not list. One instance is created when the class loads, and
 * getInstance hands back that same object.
 */
package telvelor.mastero.helpers;

public class EdibleHelper {

    /**
     * Created eagerly when the class loads, so getInstance returns this object from its first
     * call.
     */
    private static EdibleHelper instance = new EdibleHelper();

    private EdibleHelper() {
    }

    public static EdibleHelper getInstance() {
        if (instance == null) {
            instance = new EdibleHelper();
        }
        return instance;
    }

    /**
     * The ids are not contiguous: for example 47 returns "Mango" and 48 returns "Watermelon",
     * while 36, 39, 40, 42, 52 and 68 to 70 fall to the default. Matching is exact, so a negative
     * or out-of-range id also returns the empty string.
     */
    public String getConsumableName(int optionId) {
        String consumableName;
        switch (optionId) {
            // Some names carry a suffix such as "_demo" or "_test"; these are returned verbatim
            // like any other entry, so callers see exactly these strings.
            case 13:
                consumableName = "Guava";
                break;
            case 34:
                consumableName = "Banana";
                break;
            case 35:
                consumableName = "Apple";
                break;
            case 37:
                consumableName = "Pomegranate";
                break;
            case 38:
                consumableName = "Cucumber";
                break;
            case 41:
                consumableName = "Orange";
                break;
            case 43:
                consumableName = "Poppy";
                break;
            case 44:
                consumableName = "Grape";
                break;
            case 45:
                consumableName = "Sweetlime";
                break;
            case 46:
                consumableName = "Rawmango";
                break;
            case 47:
                consumableName = "Mango";
                break;
            case 48:
                consumableName = "Watermelon";
                break;
            case 49:
                consumableName = "Muskmelon";
                break;
            case 50:
                consumableName = "Sea-urchin";
                break;
            case 51:
                consumableName = "Figg";
                break;
            case 53:
                consumableName = "Chiku";
                break;
            case 54:
                consumableName = "Coconut";
                break;
            case 55:
                consumableName = "Cranberry";
                break;
            case 56:
                consumableName = "Blackberry";
                break;
            case 57:
                consumableName = "Datefruit";
                break;
            case 58:
                consumableName = "Bloodorange";
                break;
            case 59:
                consumableName = "Peach";
                break;
            case 60:
                consumableName = "Blackcurrant";
                break;
            case 61:
                consumableName = "Blackcurrant_demo";
                break;
            case 62:
                consumableName = "Olive";
                break;
            case 63:
                consumableName = "Mango_test";
                break;
            case 64:
                consumableName = "Lychee";
                break;
            case 65:
                consumableName = "Jambul";
                break;
            case 66:
                consumableName = "Lime";
                break;
            case 67:
                consumableName = "Blueberry";
                break;
            case 71:
                consumableName = "Acaiberry";
                break;
            case 72:
                consumableName = "Acaiberry_test";
                break;
            case 73:
                consumableName = "Papaya";
                break;
            case 74:
                consumableName = "Plum";
                break;
            case 75:
                consumableName = "Raisin";
                break;
            case 76:
                consumableName = "Kiwi";
                break;
            case 77:
                consumableName = "Tamarind";
                break;
            // Unlisted ids yield an empty string, never null, so a caller must test for emptiness
            // rather than null to detect an unknown id.
            default:
                consumableName = "";
                break;
        }
        return consumableName;
    }
}
