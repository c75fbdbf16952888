package telvelor.mastero.constant;

/**
 * Game type codes. Several of them repeat a base code such as MCQ, MTRR, TF or FITB with an added
 * "-II" suffix.
 */
public interface IlaGameConstants {

    String MCQ = "MCQ";
    String MTRR = "MTRR";
    String MCQII = "MCQ-II";
    String MTRRII = "MTRR-II";
    String TF = "TF";
    String FITB = "FITB";
    String MTB = "MTB";
    String FITBII = "FITB-II";
    String TFII = "TF-II";
}
