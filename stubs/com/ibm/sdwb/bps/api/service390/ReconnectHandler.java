// Stand-in for the BPS service client API (bpsService390.jar); see the class comment.
package com.ibm.sdwb.bps.api.service390;

/**
 * Stand-in for the BPS client API's reconnect callback (bpsService390.jar). Service390 reports
 * to it when it cannot reach the service server again after losing it.
 */
public interface ReconnectHandler {
    /** A background timer of the API failed. */
    void exceptionInTimer(Exception e);

    /** A new lookup of the service server failed. */
    void exceptionInReconnect(Exception e);

    /** The reconnect gave a new password. */
    void newPasswordInReconnect(String newPasswd);
}
