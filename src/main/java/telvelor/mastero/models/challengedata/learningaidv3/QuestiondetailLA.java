/*
 * Holds one question of a context entry, read by Gson: its text and id, answer options as
 * OptiondetailLA items, the answer id, a game sub type, a mandatory marker and a linked card id.
 */
package telvelor.mastero.models.challengedata.learningaidv3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestiondetailLA {

    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("questionID")
    @Expose
    private String questionID;
    /**
     * Stays null when the key is absent; the getter returns this same list instance rather than a
     * copy.
     */
    @SerializedName("optiondetailLA")
    @Expose
    private List<OptiondetailLA> optiondetailLA = null;

    @SerializedName("answerID")
    @Expose
    private String answerID;

    @SerializedName("game_sub_type")
    @Expose
    private String gameSubType;

    /**
     * Kept as the raw String from "is_mandatory", unlike the card's Boolean flag;
     * Boolean.parseBoolean would give true only for "true" in any letter case, so "1" would give
     * false.
     */
    @SerializedName("is_mandatory")
    @Expose
    private String isMandatory;

    /**
     * Plain text; nothing in this class checks that it matches the cardid of any card.
     */
    @SerializedName("linked_card_id")
    @Expose
    private String linkedCardId;

    public String getIsMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(String isMandatory) {
        this.isMandatory = isMandatory;
    }

    public String getLinkedCardId() {
        return linkedCardId;
    }

    public void setLinkedCardId(String linkedCardId) {
        this.linkedCardId = linkedCardId;
    }

    public String getAnswerID() {
        return answerID;
    }

    public void setAnswerID(String answerID) {
        this.answerID = answerID;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionID() {
        return questionID;
    }

    public void setQuestionID(String questionID) {
        this.questionID = questionID;
    }

    public List<OptiondetailLA> getOptiondetailLA() {
        return optiondetailLA;
    }

    public void setOptiondetailLA(List<OptiondetailLA> optiondetailLA) {
        this.optiondetailLA = optiondetailLA;
    }

    public String getGameSubType() {
        return gameSubType;
    }

    public void setGameSubType(String gameSubType) {
        this.gameSubType = gameSubType;
    }

}
