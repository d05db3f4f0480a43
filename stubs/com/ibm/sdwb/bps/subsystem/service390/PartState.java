// Stand-in for the BPS service client API (bpsService390.jar); see the class comment.
package com.ibm.sdwb.bps.subsystem.service390;

import java.io.Serializable;

/**
 * Stand-in for the BPS API's shipped part action (bpsService390.jar): 0 uninitialized, 1 new,
 * 2 delete (the values of Build390.Service.shippedpart.ShippedPartInfo).
 */
public class PartState implements Serializable {
    private int state;

    public PartState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public String toString() {
        return String.valueOf(state);
    }
}
