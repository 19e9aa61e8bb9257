/*
 * Each start command runs RecomGenerator on a new thread, then stops the service with that start's
 * id.
 */
package lib.app.core.recom;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Makes the apps-for-you list (RecomGenerator) off the main thread, then stops
 */
public class RecomService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new RecomGenerator(RecomService.this).generate();
                // stopSelf(startId) stops the service only if no later start has arrived, so an
                // overlapping run keeps it alive.
                stopSelf(startId);
            }
        }).start();
        // Not sticky: if the process is killed, the work is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
