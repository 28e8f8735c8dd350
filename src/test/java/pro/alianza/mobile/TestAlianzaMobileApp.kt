package pro.alianza.mobile

import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper

/**
 * Robolectric takes this class in place of AlianzaMobileApp. Robolectric starts no content
 * providers, so WorkManager's manifest initializer never runs; this gives the app a test
 * WorkManager before its own onCreate schedules the alerts worker.
 */
class TestAlianzaMobileApp : AlianzaMobileApp() {
    override fun onCreate() {
        WorkManagerTestInitHelper.initializeTestWorkManager(this, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        super.onCreate()
    }
}
