package telvelor.mastero.constant;

/**
 * Field names for the saved-answers payload: the challenge id, score, completion and time spent,
 * and for each question its id, answer and option id.
 */
public interface SaveAnswersConstants {

    String ANSWERS = "answers";
    String CHALLENGE_ID = "challenge_id";
    String SCORE = "score";
    String COMPLETION = "completion";
    String QUESTIONS = "questions";
    String QUESTION_ID = "question_id";
    String ANSWER = "answer";
    String OPTION_ID = "option_id";
    String TIMESPENT = "timespent";
}
