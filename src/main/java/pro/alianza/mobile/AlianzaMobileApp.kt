/*
 * On process start, this records a push status message, creates the notification channels,
 * schedules the background alert worker and attempts Firebase push setup, in that order. The
 * worker runs every 15 minutes, which is the shortest interval WorkManager accepts for periodic
 * work. The KEEP policy leaves an existing schedule untouched on each launch.
 */
package pro.alianza.mobile

import android.app.Application
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

open class AlianzaMobileApp : Application() {
    override fun onCreate() {
        super.onCreate()
        SessionStore(this).setPushStatus("Starting push setup for app ${BuildConfig.VERSION_NAME}...")
        NotificationHelper.ensureChannels(this)
        // Background alerts: one schedule for the app's lifetime; the worker skips signed-out runs.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "mobile_alerts",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(MobileNotificationWorker::class.java, 15, TimeUnit.MINUTES).build(),
        )
        FirebasePushManager.initializeIfPossible(this)
    }
}
