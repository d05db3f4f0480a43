// Stand-in for the BPS service client API (bpsService390.jar); see the class comment.
package com.ibm.sdwb.bps.subsystem.service390;

import java.io.Serializable;

/**
 * Stand-in for the BPS API's hold text piece (bpsService390.jar): one text of a hold, with the
 * SMP/E statements that go with it (null when it has none).
 */
public class HoldText implements Serializable {
    private String text;
    private String[] smpeStatements;

    public HoldText(String text, String[] smpeStatements) {
        this.text = text;
        this.smpeStatements = smpeStatements;
    }

    public String[] getSMPEStatements() {
        return smpeStatements;
    }

    /** The hold text itself. */
    public String toString() {
        return text;
    }
}
