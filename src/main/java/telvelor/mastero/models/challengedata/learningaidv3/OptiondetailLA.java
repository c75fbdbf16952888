package telvelor.mastero.models.challengedata.learningaidv3;

import telvelor.mastero.models.challengedata.learningaidv2.Optiondetail;

/**
 * One option of a QuestiondetailLA: the same fields as the version 2 option.
 */
public class OptiondetailLA extends Optiondetail {
}
