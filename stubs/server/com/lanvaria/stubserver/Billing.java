/*
 * Stand-in for the card-charging service behind the app's web server (not the real one), for tests
 * and the run command: every charge is unpaid unless a test called approveNextCharge() first.
 */
package com.lanvaria.stubserver;

public class Billing {
    private int approvals;

    /** Makes the next card charge (payu, stripe, recurrent, kushki charge) succeed. */
    public synchronized void approveNextCharge() {
        approvals++;
    }

    synchronized boolean charge() {
        if (approvals == 0) return false;
        approvals--;
        return true;
    }
}
