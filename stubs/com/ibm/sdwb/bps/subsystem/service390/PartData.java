// Stand-in for the BPS service client API (bpsService390.jar); see the class comment.
package com.ibm.sdwb.bps.subsystem.service390;

import java.io.Serializable;

/**
 * Stand-in for the BPS API's shipped part entry (bpsService390.jar): a part of a family and CMVC
 * release with the action to take on it.
 */
public class PartData implements Serializable {
    private String name;
    private String className;
    private String familyName;
    private String cmvcRelName;
    private PartState action;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setCmvcRelName(String cmvcRelName) {
        this.cmvcRelName = cmvcRelName;
    }

    public String getCmvcRelName() {
        return cmvcRelName;
    }

    public void setAction(PartState action) {
        this.action = action;
    }

    public PartState getAction() {
        return action;
    }

    public String toString() {
        return familyName + "/" + cmvcRelName + " " + name + "." + className + " action=" + action;
    }
}
