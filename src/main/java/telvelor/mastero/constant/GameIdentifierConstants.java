/*
 * Short codes for question game types.
 */
package telvelor.mastero.constant;

public interface GameIdentifierConstants {

    String MCQ = "MCQ";
    String MTRRV2 = "MTRRV2";
    String TFV2 = "TFV2";
    /**
     * The value here is "MRR", which differs from both the constant name and IlaGameConstants.MTRR
     * ("MTRR").
     */
    String MTRR = "MRR";
    String LA = "LA";
    String TF = "TF";
    String SCQ = "SCQ";
}
