// Stand-in for the BPS service client API (bpsService390.jar); see the class comment.
package com.ibm.sdwb.bps.subsystem.service390;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Stand-in for the BPS API's hold data of an APAR (bpsService390.jar). The category is "Apar",
 * "Part" or "Version", the selection "Specific" or "Common"; the hold type is a one-letter code.
 * Part holds name the part, its class and the CMVC release; version holds a RETAIN release.
 */
public class AparHoldData implements Serializable {
    private String aparName;
    private String holdCategory;
    private String holdType;
    private String holdSelection;
    private String[] retRelSelection;
    private String retCompName;
    private String retRelName;
    private String cmvcRelName;
    private String partName;
    private String className;
    private HoldText[] holdText;

    public AparHoldData(String aparName, String holdCategory, String holdType, String holdSelection,
                        String[] retRelSelection, String retCompName, String retRelName,
                        String cmvcRelName, String partName, String className, HoldText[] holdText) {
        this.aparName = aparName;
        this.holdCategory = holdCategory;
        this.holdType = holdType;
        this.holdSelection = holdSelection;
        this.retRelSelection = retRelSelection;
        this.retCompName = retCompName;
        this.retRelName = retRelName;
        this.cmvcRelName = cmvcRelName;
        this.partName = partName;
        this.className = className;
        this.holdText = holdText;
    }

    public String getHoldCategory() {
        return holdCategory;
    }

    public String getHoldType() {
        return holdType;
    }

    public String getHoldSelectionAsString() {
        return holdSelection;
    }

    /** The RETAIN releases a "Specific" hold applies to. */
    public String[] getRetRelSelection() {
        return retRelSelection;
    }

    public String getRetCompName() {
        return retCompName;
    }

    public String getRetRelName() {
        return retRelName;
    }

    public String getCmvcRelName() {
        return cmvcRelName;
    }

    public String getPartName() {
        return partName;
    }

    public String getClassName() {
        return className;
    }

    public HoldText[] getHoldText() {
        return holdText;
    }

    public String toString() {
        return holdCategory + " hold " + holdType + " of " + aparName + " (" + holdSelection
            + " " + Arrays.asList(retRelSelection) + " comp=" + retCompName + " rel=" + retRelName
            + " cmvcRel=" + cmvcRelName + " part=" + partName + "." + className + ", "
            + holdText.length + " text(s))";
    }
}
