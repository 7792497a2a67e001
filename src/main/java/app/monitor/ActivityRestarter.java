/*
 * Wraps a CNV2 instance so that each run of this Runnable calls its recreate method once.
 */
package app.monitor;

import sdk.carenow.cnvitals.CNV2;

public class ActivityRestarter implements Runnable {
    public final CNV2 activity;

    public ActivityRestarter(CNV2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Restart activity
        activity.recreate();
    }
}
