// Stand-in for the BPS service client API (bpsService390.jar); see the class comment.
package com.ibm.sdwb.bps.subsystem.service390;

import java.io.Serializable;

/**
 * Stand-in for the BPS API's APAR closing text (bpsService390.jar). Every part is a non-null
 * String, empty when the APAR has no text for it.
 */
public class AparClosingText implements Serializable {
    private String usersAffected;
    private String probDescription;
    private String recommendation;
    private String probSummary;
    private String probConclusion;

    public AparClosingText(String usersAffected, String probDescription, String recommendation,
                           String probSummary, String probConclusion) {
        this.usersAffected = usersAffected;
        this.probDescription = probDescription;
        this.recommendation = recommendation;
        this.probSummary = probSummary;
        this.probConclusion = probConclusion;
    }

    public String getUsersAffected() {
        return usersAffected;
    }

    public String getProbDescription() {
        return probDescription;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public String getProbSummary() {
        return probSummary;
    }

    public String getProbConclusion() {
        return probConclusion;
    }

    public String toString() {
        return "[closing text: " + probSummary + "]";
    }
}
