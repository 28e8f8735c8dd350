/*
 * Keeps this device's Firebase Cloud Messaging token registered with the Alianza server and
 * records each step as a readable push status in SessionStore. Each entry point first makes sure a
 * FirebaseApp exists, built from google-services.json resources or from BuildConfig values. It
 * then fetches the token asynchronously and hands it to registerTokenWithServer, which posts it on
 * a background thread. The status text also serves as state: a later refresh skips registration
 * while it still contains "registered with Alianza" and the token is unchanged. On app open, the
 * token is first rotated once per new version code; otherwise a re-register is forced only when
 * the store grants an attempt.
 */
package pro.alianza.mobile

import android.content.Context
import android.os.Build
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import java.time.Instant
import kotlin.concurrent.thread

/**
 * Holds no fields besides a constant; each call builds its own SessionStore from the context, so
 * all shared state lives in that store.
 */
object FirebasePushManager {
    /**
     * One minute in milliseconds, handed to claimPushRegistrationAttempt on app open.
     */
    private const val APP_OPEN_FORCE_REGISTER_INTERVAL_MS = 60_000L

    /**
     * Returns true once a default FirebaseApp is available. It tries sources in order: an app that
     * is already running, then options read from resources, then the BuildConfig values if all
     * four are non-blank. Any exception during initialization is caught, saved as the status and
     * reported as false, so callers simply stop.
     */
    fun initializeIfPossible(context: Context): Boolean {
        val store = SessionStore(context)
        if (FirebaseApp.getApps(context).isNotEmpty()) {
            store.setPushStatus("Firebase app ready.")
            return true
        }

        return try {
            val options = FirebaseOptions.fromResource(context)
            when {
                options != null -> {
                    FirebaseApp.initializeApp(context, options)
                    store.setPushStatus("Firebase initialized from google-services.json.")
                    true
                }
                isBuildConfigFallbackConfigured() -> {
                    FirebaseApp.initializeApp(
                        context,
                        FirebaseOptions.Builder()
                            .setApplicationId(BuildConfig.FIREBASE_APP_ID)
                            .setApiKey(BuildConfig.FIREBASE_API_KEY)
                            .setProjectId(BuildConfig.FIREBASE_PROJECT_ID)
                            .setGcmSenderId(BuildConfig.FIREBASE_SENDER_ID)
                            .build(),
                    )
                    store.setPushStatus("Firebase initialized from APK build values.")
                    true
                }
                else -> {
                    store.setPushStatus("Firebase config could not be found in this APK.")
                    false
                }
            }
        } catch (exception: Exception) {
            store.setPushStatus("Firebase init failed: ${exception.message ?: "unknown error"}")
            false
        }
    }

    /**
     * Requests the current token; the completion callback caches it and registers it when the user
     * is logged in. Without force, registration is skipped only if the token matches the cached
     * one and the last status still says it was registered. The method returns at once, and
     * results show up only through the push status.
     */
    fun refreshAndRegisterIfPossible(context: Context, force: Boolean = false) {
        val store = SessionStore(context)
        if (!initializeIfPossible(context)) {
            return
        }

        store.setPushStatus("Requesting Firebase push token...")
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                store.setPushStatus(task.exception?.message ?: "Firebase token request failed.")
                return@addOnCompleteListener
            }

            val token = task.result?.trim().orEmpty()
            if (token.isBlank()) {
                store.setPushStatus("Firebase returned a blank push token.")
                return@addOnCompleteListener
            }

            val previousToken = store.getPushToken()
            // This is read before the next lines overwrite the status, because the status text is
            // the only record of a past registration. Both "Push token registered with Alianza at
            // ..." and "Push token already registered with Alianza." match.
            val alreadyRegistered = store.getPushStatus().contains("registered with Alianza", ignoreCase = true)
            store.setPushToken(token)
            store.setPushStatus("Push token received.")
            // When the user is logged out, the token stays cached for a later call made once they
            // are logged in.
            if (!store.isLoggedIn()) {
                store.setPushStatus("Push token cached. It will register after login.")
                return@addOnCompleteListener
            }

            if (!force && token == previousToken && alreadyRegistered) {
                store.setPushStatus("Push token already registered with Alianza.")
                return@addOnCompleteListener
            }

            registerTokenWithServer(store, token, true)
        }
    }

    /**
     * For logged-in users only. A pending version rotation takes priority and runs its own forced
     * refresh; otherwise a forced refresh runs only when the store grants an attempt for the
     * one-minute interval.
     */
    fun refreshAndRegisterAfterAppOpen(context: Context) {
        val store = SessionStore(context)
        if (!store.isLoggedIn()) {
            return
        }

        if (rotateTokenAfterAppUpdateIfNeeded(context, store)) {
            return
        }

        if (!store.claimPushRegistrationAttempt(APP_OPEN_FORCE_REGISTER_INTERVAL_MS)) {
            return
        }

        refreshAndRegisterIfPossible(context, force = true)
    }

    /**
     * Caches a token issued by Firebase and registers it at once when logged in, without comparing
     * it to the previous token. A blank token is ignored and leaves the cache untouched.
     */
    fun handleNewToken(context: Context, token: String) {
        val cleanToken = token.trim()
        if (cleanToken.isBlank()) {
            return
        }

        val store = SessionStore(context)
        store.setPushToken(cleanToken)
        store.setPushStatus("Firebase issued a fresh push token.")
        if (!store.isLoggedIn()) {
            return
        }

        registerTokenWithServer(store, cleanToken, true)
    }

    /**
     * Sends the cached token with active set to false; the token stays cached locally.
     */
    fun unregisterCurrentToken(context: Context) {
        val store = SessionStore(context)
        val token = store.getPushToken()
        if (token.isBlank()) {
            return
        }

        registerTokenWithServer(store, token, false)
    }

    /**
     * Runs the network call on a new thread, so callers and Firebase callbacks do not block on it.
     * The same call activates (true) or deactivates (false) a token. An AuthExpiredException gets
     * its own status; any other exception is reported with its message.
     */
    private fun registerTokenWithServer(store: SessionStore, token: String, active: Boolean) {
        thread {
            try {
                store.setPushStatus(if (active) "Registering push token with Alianza..." else "Disabling push token at logout...")
                val client = MobileApiClient(store)
                client.registerPushToken(
                    token,
                    "android",
                    "fcm",
                    defaultDeviceName(),
                    active,
                )
                // Instant.toString gives an ISO-8601 UTC time, so the status shows when the last
                // registration succeeded.
                val timestamp = Instant.now().toString()
                store.setPushStatus(
                    if (active) {
                        "Push token registered with Alianza at $timestamp."
                    } else {
                        "Push token deactivated at logout."
                    },
                )
            } catch (exception: Exception) {
                store.setPushStatus(
                    if (exception is AuthExpiredException) {
                        "Push registration paused until you sign in again."
                    } else {
                        "Push registration failed: ${exception.message ?: "unknown error"}"
                    },
                )
            }
        }
    }

    /**
     * Returns true when it has taken over the app-open flow, so the caller must not refresh as
     * well. Once per version code it deletes the Firebase token, records the version whatever the
     * delete outcome, and requests a fresh token with force. If Firebase cannot be initialized it
     * still returns true but records no version, so the next app open tries again.
     */
    private fun rotateTokenAfterAppUpdateIfNeeded(context: Context, store: SessionStore): Boolean {
        // Token rotation is done once per app version.
        if (store.getLastPushTokenRotationVersion() >= BuildConfig.VERSION_CODE) {
            return false
        }

        if (!initializeIfPossible(context)) {
            return true
        }

        store.setPushStatus("Refreshing Firebase push token after app update...")
        FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                store.clearPushToken()
                store.setPushStatus("Old Firebase push token cleared. Requesting a fresh token...")
            } else {
                store.setPushStatus(
                    "Could not clear old Firebase token: ${task.exception?.message ?: "Firebase token delete failed."}. Requesting current token anyway...",
                )
            }

            // This is recorded even when the delete failed, so a failing delete is not retried on
            // every app open of this version.
            store.setLastPushTokenRotationVersion(BuildConfig.VERSION_CODE)
            refreshAndRegisterIfPossible(context, force = true)
        }
        return true
    }

    /**
     * Joins the trimmed manufacturer and model with a space and drops blank parts. For example,
     * "M1" and "X2" give "M1 X2", a blank manufacturer with "X2" gives "X2", and both blank give
     * "Android App".
     */
    internal fun defaultDeviceName(): String =
        listOf(
            Build.MANUFACTURER?.trim().orEmpty(),
            Build.MODEL?.trim().orEmpty(),
        ).filter { it.isNotBlank() }.joinToString(" ").ifBlank { "Android App" }

    /**
     * The build-value fallback is used only when all four values are present; a single blank value
     * rules it out.
     */
    private fun isBuildConfigFallbackConfigured(): Boolean =
        BuildConfig.FIREBASE_APP_ID.isNotBlank() &&
            BuildConfig.FIREBASE_API_KEY.isNotBlank() &&
            BuildConfig.FIREBASE_PROJECT_ID.isNotBlank() &&
            BuildConfig.FIREBASE_SENDER_ID.isNotBlank()
}
