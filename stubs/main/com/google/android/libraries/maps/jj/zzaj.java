// Stand-in for the maps library's executor service, which also schedules.
package com.google.android.libraries.maps.jj;

import java.util.concurrent.ScheduledExecutorService;

public interface zzaj extends ScheduledExecutorService {
}
