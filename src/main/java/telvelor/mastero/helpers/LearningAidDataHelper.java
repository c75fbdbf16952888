/*
 * Builds a JSON payload of cards for one challenge id and, separately, a list of question objects,
 * both kept in a lazily created singleton. init must run before addCard or getPostData, because
 * both use the objects that init creates.
 */
package telvelor.mastero.helpers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class LearningAidDataHelper {

    private static LearningAidDataHelper instance;
    private JsonObject jsonObject;
    private JsonArray jsonArray;
    private JsonArray questionsArray;

    public static LearningAidDataHelper getInstance() {
        if (instance != null) return instance;

        instance = new LearningAidDataHelper();
        return instance;
    }

    public void init(int challengeId) {
        jsonObject = new JsonObject();
        jsonArray = new JsonArray();
        jsonObject.addProperty("challenge_id", challengeId);
    }

    public void addCard(JsonObject object) {
        jsonArray.add(object);
    }

    /**
     * Unlike the lazy path in addQuestion, this always discards any questions gathered so far.
     */
    public void initQuestions() {
        questionsArray = new JsonArray();
    }

    public void addQuestion(JsonObject object) {
        if (questionsArray != null) {
            questionsArray.add(object);
        } else {
            questionsArray = new JsonArray();
            questionsArray.add(object);
        }
    }

    public JsonArray getQuestions() {
        return questionsArray;
    }

    public void resetQuestions() {
        questionsArray = null;
    }

    /**
     * Attaches the card array under "cards"; calling it again after more addCard calls replaces
     * that key with the same, now longer, array.
     */
    public JsonObject getPostData() {
        jsonObject.add("cards", jsonArray);
        return jsonObject;
    }
}
