/*
 * Receives Firebase push events. New tokens go to FirebasePushManager, and each incoming message
 * becomes a local notification through NotificationHelper. The title and body come from the
 * notification part first, then the data map, then fixed fallback text.
 */
package pro.alianza.mobile

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class AlianzaFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        FirebasePushManager.handleNewToken(this, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val title = message.notification?.title ?: data["title"] ?: "Alianza Update"
        val body = message.notification?.body ?: data["body"] ?: "Open the app to review the latest update."
        val channelId = NotificationHelper.resolveChannelId(data, message.notification?.channelId)
        // The notification id is the hash of the message id. Without a message id, it is the hash
        // of "title:body", so two such messages with the same text get the same id.
        NotificationHelper.sendNotification(
            this,
            message.messageId?.hashCode() ?: "$title:$body".hashCode(),
            title,
            body,
            NotificationHelper.resolveRelatedPath(this, data),
            data["alertLevel"],
            data["alertCategory"],
            channelId
        )
    }
}
