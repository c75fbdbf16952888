package telvelor.mastero.models.challengedata.multiplechoicequestion.scq;

import telvelor.mastero.models.challengedata.multiplechoicequestion.Option;

/**
 * One option of an Scq: the same fields as an MCQ option.
 */
public class ScQoption extends Option {
}
