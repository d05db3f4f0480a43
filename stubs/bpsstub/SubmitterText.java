// Stand-in for the BPS service client API (bpsService390.jar): its APAR submitter text; see the class comment.
package bpsstub;

import java.io.Serializable;

/**
 * Stand-in for the BPS API's APAR submitter text (bpsService390.jar; its class is not named in the
 * client source): what Service390.getAparSubmitterText returns. Only the error description is kept.
 */
public class SubmitterText implements Serializable {
    private String errorDescription;

    public SubmitterText(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
