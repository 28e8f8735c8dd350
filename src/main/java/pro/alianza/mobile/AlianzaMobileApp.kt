package pro.alianza.mobile

import android.app.Application

class AlianzaMobileApp : Application() {
    override fun onCreate() {
        super.onCreate()
        SessionStore(this).setPushStatus("Starting push setup for app 1.0.24...")
        // Channels are created before push initialisation runs.
        NotificationHelper.ensureChannels(this)
        FirebasePushManager.initializeIfPossible(this)
    }
}
