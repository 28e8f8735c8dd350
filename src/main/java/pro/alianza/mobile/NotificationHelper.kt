/*
 * Creates the app's notification channel groups and channels, chooses a channel for an alert from
 * its explicit channel id, level or category, and posts it with a tap intent that can carry a
 * portal path. sendNotification calls ensureChannels, then resolveChannelId, then uses shouldPeek
 * to pick the group, priority and sound. After each alert it posts a silent group summary under
 * one of two fixed ids, so each group keeps a single summary. resolveRelatedPath turns a link from
 * push data into a relative path, keeping only links on the session's base host.
 */
package pro.alianza.mobile

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

object NotificationHelper {
  private const val GROUP_PRIORITY = "alianza_priority_stack"
  private const val GROUP_STANDARD = "alianza_standard_stack"
  /**
   * Fixed ids, so each new summary replaces the previous one for its group rather than stacking.
   */
  private const val SUMMARY_PRIORITY_ID = 900001
  private const val SUMMARY_STANDARD_ID = 900002

  const val CHANNEL_URGENT = "alianza_urgent"
  const val CHANNEL_IMPORTANT = "alianza_important_v2"
  const val CHANNEL_MAILBOX = "alianza_mailbox_v2"
  const val CHANNEL_MESSAGES = "alianza_messages"
  const val CHANNEL_ALERTS = "alianza_alerts"
  const val CHANNEL_MAILBOX_LEGACY = "alianza_mailbox"
  const val CHANNEL_IMPORTANT_LEGACY = "alianza_important"

  /**
   * An explicit channel id outside this set is ignored by resolveChannelId, which then falls back
   * to the level and category rules.
   */
  private val knownChannels = setOf(
    CHANNEL_URGENT,
    CHANNEL_IMPORTANT,
    CHANNEL_IMPORTANT_LEGACY,
    CHANNEL_MAILBOX,
    CHANNEL_MAILBOX_LEGACY,
    CHANNEL_MESSAGES,
    CHANNEL_ALERTS,
  )

  fun ensureChannel(context: Context) {
    ensureChannels(context)
  }

  /**
   * Android keeps an existing channel's user-set sound and importance when the same id is created
   * again, so this can run before every notification without creating duplicates, and edits to
   * sound or importance here do not reach channels already created on a device.
   */
  fun ensureChannels(context: Context) {
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.createNotificationChannelGroups(
      listOf(
        NotificationChannelGroup(GROUP_PRIORITY, "Alianza Priority"),
        NotificationChannelGroup(GROUP_STANDARD, "Alianza Updates"),
      )
    )

    createChannel(
      manager,
      CHANNEL_URGENT,
      "Alianza Urgent",
      "Urgent assignments, job changes, and owner-critical alerts.",
      GROUP_PRIORITY,
      soundEnabled = true
    )
    createChannel(
      manager,
      CHANNEL_IMPORTANT,
      "Alianza Important",
      "Important portal updates that should be visible without urgent sound.",
      GROUP_STANDARD,
      soundEnabled = false
    )
    createChannel(
      manager,
      CHANNEL_IMPORTANT_LEGACY,
      "Alianza Important Legacy",
      "Compatibility channel for older important alerts.",
      GROUP_STANDARD,
      soundEnabled = false
    )
    createChannel(
      manager,
      CHANNEL_MAILBOX,
      "Alianza Mailbox",
      "Monitored mailbox and owner email alerts.",
      GROUP_PRIORITY,
      soundEnabled = true
    )
    createChannel(
      manager,
      CHANNEL_MAILBOX_LEGACY,
      "Alianza Mailbox Legacy",
      "Compatibility channel for older mailbox alerts.",
      GROUP_PRIORITY,
      soundEnabled = true
    )
    createChannel(
      manager,
      CHANNEL_MESSAGES,
      "Alianza Messages",
      "Normal internal messages and project conversation updates.",
      GROUP_STANDARD,
      soundEnabled = false
    )
    createChannel(
      manager,
      CHANNEL_ALERTS,
      "Alianza Updates",
      "General portal reminders and informational updates.",
      GROUP_STANDARD,
      soundEnabled = false
    )
  }

  private fun createChannel(
    manager: NotificationManager,
    id: String,
    name: String,
    descriptionText: String,
    groupKey: String,
    soundEnabled: Boolean,
  ) {
    // Sound-enabled channels get high importance, which allows heads-up display; the rest stay at
    // default importance.
    val importance = if (soundEnabled) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_DEFAULT
    val channel = NotificationChannel(id, name, importance).apply {
      description = descriptionText
      group = groupKey
      // Messages vibrate even though their channel is silent.
      enableVibration(soundEnabled || id == CHANNEL_MESSAGES)
      enableLights(soundEnabled)
      lightColor = Color.rgb(226, 190, 92)
      if (soundEnabled) {
        setSound(
          Settings.System.DEFAULT_NOTIFICATION_URI,
          AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        )
      } else {
        // Clears the sound explicitly, since a default-importance channel would otherwise play the
        // default notification sound.
        setSound(null, null)
      }
    }

    manager.createNotificationChannel(channel)
  }

  /**
   * Example: no channel id, alertLevel " Urgent " and alertCategory "mailbox" gives "urgent", so
   * CHANNEL_URGENT wins because level is checked before category. An explicit "alianza_mailbox"
   * maps to CHANNEL_MAILBOX, and an explicit unknown id falls through to the rules.
   */
  fun resolveChannelId(data: Map<String, String>, notificationChannelId: String? = null): String {
    // Lowercased then trimmed; a missing key becomes an empty string, which matches no rule.
    val level = data["alertLevel"]?.lowercase()?.trim().orEmpty()
    val category = data["alertCategory"]?.lowercase()?.trim().orEmpty()
    val explicitChannel = firstNonBlank(
      data["androidChannelId"],
      data["android.notification.channel_id"],
      notificationChannelId
    )?.trim()

    if (!explicitChannel.isNullOrBlank() && explicitChannel in knownChannels) {
      // Legacy channel ids are redirected to their current replacements.
      return when (explicitChannel) {
        CHANNEL_MAILBOX_LEGACY -> CHANNEL_MAILBOX
        CHANNEL_IMPORTANT_LEGACY -> CHANNEL_IMPORTANT
        else -> explicitChannel
      }
    }

    // Order sets precedence: urgent level, then mailbox or email category, then important level,
    // then message, with CHANNEL_ALERTS as the default.
    return when {
      level == "urgent" -> CHANNEL_URGENT
      category == "mailbox" || category == "email" -> CHANNEL_MAILBOX
      level == "important" -> CHANNEL_IMPORTANT
      category == "message" || level == "message" -> CHANNEL_MESSAGES
      else -> CHANNEL_ALERTS
    }
  }

  fun resolveRelatedPath(context: Context, data: Map<String, String>): String? {
    val relativePath = firstNonBlank(
      data["relatedPath"],
      data["url"],
      data["link"],
      data["targetUrl"]
    )?.trim()

    if (relativePath.isNullOrBlank()) return null
    if (!relativePath.startsWith("http://", ignoreCase = true) && !relativePath.startsWith("https://", ignoreCase = true)) {
      return relativePath
    }

    return try {
      val absoluteUri = Uri.parse(relativePath)
      val baseUri = Uri.parse(SessionStore(context).getBaseUrl())
      val isSameHost = absoluteUri.host.equals(baseUri.host, ignoreCase = true)
      if (!isSameHost) return null

      buildString {
        // An empty path becomes "/", so a bare host link opens the portal root.
        append(absoluteUri.encodedPath?.ifBlank { "/" } ?: "/")
        if (!absoluteUri.encodedQuery.isNullOrBlank()) {
          append("?")
          append(absoluteUri.encodedQuery)
        }
        if (!absoluteUri.encodedFragment.isNullOrBlank()) {
          append("#")
          append(absoluteUri.encodedFragment)
        }
      }
    } catch (_: Exception) {
      // Any parse or lookup failure drops the link instead of throwing.
      null
    }
  }

  fun sendNotification(
    context: Context,
    id: Int,
    title: String,
    body: String,
    relatedPath: String? = null,
    alertLevel: String? = null,
    alertCategory: String? = null,
    androidChannelId: String? = null
  ) {
    // Ensures the target channel exists before a notification is posted to it.
    ensureChannels(context)

    // Nulls become empty strings, which firstNonBlank skips, so an absent androidChannelId falls
    // back to the level and category rules.
    val channelId = resolveChannelId(
      mapOf(
        "alertLevel" to alertLevel.orEmpty(),
        "alertCategory" to alertCategory.orEmpty(),
        "androidChannelId" to androidChannelId.orEmpty()
      )
    )
    val groupKey = resolveGroupKey(channelId)
    val launchIntent = Intent(context, MainActivity::class.java).apply {
      flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
      if (!relatedPath.isNullOrBlank()) {
        putExtra(MainActivity.EXTRA_OPEN_PORTAL_PATH, relatedPath)
      }
    }

    // Using the notification id as request code gives each id its own PendingIntent; reusing an id
    // replaces its extras through FLAG_UPDATE_CURRENT.
    val pendingIntent = PendingIntent.getActivity(
      context,
      id,
      launchIntent,
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

    val builder = NotificationCompat.Builder(context, channelId)
      .setSmallIcon(R.drawable.ic_mail)
      .setContentTitle(title)
      .setContentText(body)
      .setStyle(NotificationCompat.BigTextStyle().bigText(body))
      .setPriority(if (shouldPeek(channelId)) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT)
      .setGroup(groupKey)
      .setContentIntent(pendingIntent)
      .setAutoCancel(true)

    // Per-notification sound and silence only take effect below Android O; from O on, the
    // channel's settings decide.
    if (shouldPeek(channelId)) {
      builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
    } else {
      builder.setSilent(true)
    }

    val notification = builder.build()
    val manager = NotificationManagerCompat.from(context)
    // When notifications are disabled, neither the alert nor its summary is posted.
    if (!manager.areNotificationsEnabled()) return
    manager.notify(id, notification)

    // The summary uses the same channel and group as the alert just posted and is silent, so only
    // the alert itself makes a sound.
    manager.notify(
      if (shouldPeek(channelId)) SUMMARY_PRIORITY_ID else SUMMARY_STANDARD_ID,
      NotificationCompat.Builder(context, channelId)
        .setSmallIcon(R.drawable.ic_mail)
        .setContentTitle(if (shouldPeek(channelId)) "Alianza Priority" else "Alianza Updates")
        .setContentText(
          if (shouldPeek(channelId)) "Priority alerts need attention."
          else "Standard updates are waiting."
        )
        .setPriority(if (shouldPeek(channelId)) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT)
        .setGroup(groupKey)
        .setGroupSummary(true)
        .setSilent(true)
        .build()
    )
  }

  private fun resolveGroupKey(channelId: String): String {
    return if (shouldPeek(channelId)) GROUP_PRIORITY else GROUP_STANDARD
  }

  private fun shouldPeek(channelId: String?): Boolean {
    return channelId == CHANNEL_URGENT || channelId == CHANNEL_MAILBOX || channelId == CHANNEL_MAILBOX_LEGACY
  }

  /**
   * Returns the first non-blank value untrimmed; callers trim it.
   */
  private fun firstNonBlank(vararg values: String?): String? {
    return values.firstOrNull { !it.isNullOrBlank() }
  }
}
