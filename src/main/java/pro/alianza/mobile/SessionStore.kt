/*
 * Keeps login details, push registration state, alert-count snapshots and a queue of field-proof
 * drafts in one private SharedPreferences file. Reads fall back to defaults such as an empty
 * string, -1 or 0, which callers treat as "not set". Session and push-token writes use commit,
 * which is synchronous, while snapshots, drafts, the rotation version and the manual base URL use
 * apply, which is asynchronous. Drafts are kept as a single JSON array string: each change reads
 * the whole list, edits it in memory and writes it all back.
 */
package pro.alianza.mobile

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

class SessionStore(context: Context) {
    private val prefs = context.getSharedPreferences("alianza_mobile", Context.MODE_PRIVATE)
    private val pendingFieldProofsKey = "pending_field_proofs"

    /**
     * Both the token and the base URL must be non-blank; clear() empties both.
     */
    fun isLoggedIn(): Boolean = getToken().isNotBlank() && getBaseUrl().isNotBlank()

    /**
     * The base URL is normalized before it is stored, and a null linkedSubcontractorId is stored
     * as -1, which getLinkedSubcontractorId reads back as null.
     */
    fun saveSession(session: MobileSession) {
        prefs.edit()
            .putString("base_url", normalizeBaseUrl(session.siteBaseUrl))
            .putString("token", session.token)
            .putString("expires_at", session.expiresAt)
            .putString("user_name", session.name)
            .putString("user_email", session.email)
            .putString("user_role", session.role)
            .putBoolean("mailbox_ready", session.mailboxMonitoringReady)
            .putInt("linked_subcontractor_id", session.linkedSubcontractorId ?: -1)
            .commit()
    }

    /**
     * Removes every key, including the push token, queued drafts, alert snapshots and the push
     * attempt timestamp.
     */
    fun clear() {
        prefs.edit().clear().commit()
    }

    fun getBaseUrl(): String = prefs.getString("base_url", "").orEmpty()

    fun getToken(): String = prefs.getString("token", "").orEmpty()

    fun getPushToken(): String = prefs.getString("push_token", "").orEmpty()

    fun getPushStatus(): String = prefs.getString("push_status", "").orEmpty()

    fun getLastPushTokenRotationVersion(): Int = prefs.getInt("last_push_token_rotation_version", 0)

    fun getUserName(): String = prefs.getString("user_name", "") ?: "Owner"

    fun getUserEmail(): String = prefs.getString("user_email", "").orEmpty()

    /**
     * With no stored role the default "owner_admin" applies, so isOwnerAccount returns true for a
     * missing role.
     */
    fun getUserRole(): String = prefs.getString("user_role", "owner_admin") ?: "owner_admin"

    /**
     * The -1 sentinel, and any value of 0 or less, becomes null.
     */
    fun getLinkedSubcontractorId(): Int? = prefs.getInt("linked_subcontractor_id", -1).takeIf { it > 0 }

    fun isOwnerAccount(): Boolean = getUserRole() == "owner_admin"

    fun isSubcontractor(): Boolean = getUserRole() == "subcontractor"

    fun isClient(): Boolean = getUserRole() == "client"

    fun mailboxMonitoringReady(): Boolean = prefs.getBoolean("mailbox_ready", false)

    fun setPushToken(value: String) {
        prefs.edit().putString("push_token", value.trim()).commit()
    }

    fun clearPushToken() {
        prefs.edit().remove("push_token").commit()
    }

    fun setPushStatus(value: String) {
        prefs.edit().putString("push_status", value.trim()).commit()
    }

    fun setLastPushTokenRotationVersion(versionCode: Int) {
        prefs.edit().putInt("last_push_token_rotation_version", versionCode).apply()
    }

    /**
     * Acts as a persisted throttle. With minIntervalMs 60000, a last attempt at 1000 and now at
     * 30000, the gap is 29000, so it returns false; a stored 0 means no earlier attempt, so it
     * returns true.
     */
    fun claimPushRegistrationAttempt(minIntervalMs: Long): Boolean {
        val now = System.currentTimeMillis()
        val lastAttemptMs = prefs.getLong("last_push_register_attempt_ms", 0L)
        if (lastAttemptMs > 0 && now - lastAttemptMs < minIntervalMs) {
            return false
        }
        // The time is recorded when the attempt is claimed, so a failed registration still counts
        // against the interval.
        prefs.edit().putLong("last_push_register_attempt_ms", now).apply()
        return true
    }

    fun enqueueFieldProof(draft: FieldProofDraft) {
        // The new draft goes at the end of the list. Once 50 drafts are queued, the 50-item cap in
        // replacePendingFieldProofs drops it, because that cap keeps the first 50.
        replacePendingFieldProofs(pendingFieldProofs() + draft)
    }

    fun pendingFieldProofs(): List<FieldProofDraft> {
        // A missing key reads as an empty array.
        val raw = prefs.getString(pendingFieldProofsKey, "[]") ?: "[]"
        return try {
            val values = JSONArray(raw)
            // Entries are kept only with a non-blank id, a jobId above 0, and a non-blank note or
            // fileUri; an entry with id "a" and jobId 0 is dropped.
            buildList {
                for (index in 0 until values.length()) {
                    // Array elements that are not objects are skipped.
                    val item = values.optJSONObject(index) ?: continue
                    add(
                        FieldProofDraft(
                            id = item.optString("id"),
                            jobId = item.optInt("jobId"),
                            jobTitle = item.optString("jobTitle"),
                            proofType = item.optString("proofType", "field update"),
                            note = item.optString("note"),
                            fileUri = item.optString("fileUri"),
                            capturedAt = item.optString("capturedAt"),
                            latitude = if (item.isNull("latitude")) null else item.optDouble("latitude"),
                            longitude = if (item.isNull("longitude")) null else item.optDouble("longitude"),
                            createdAt = item.optString("createdAt"),
                        ),
                    )
                }
            }.filter { it.id.isNotBlank() && it.jobId > 0 && (it.note.isNotBlank() || it.fileUri.isNotBlank()) }
        } catch (e: Exception) {
            // Malformed stored JSON makes the queue appear empty; the stored string is overwritten
            // on the next write.
            emptyList()
        }
    }

    fun replacePendingFieldProofs(drafts: List<FieldProofDraft>) {
        val values = JSONArray()
        // Only the first 50 drafts are written. A null latitude or longitude removes that key,
        // because JSONObject.put with null removes the name, and isNull on a missing key reads it
        // back as null.
        drafts.take(50).forEach { draft ->
            values.put(
                JSONObject()
                    .put("id", draft.id)
                    .put("jobId", draft.jobId)
                    .put("jobTitle", draft.jobTitle)
                    .put("proofType", draft.proofType)
                    .put("note", draft.note)
                    .put("fileUri", draft.fileUri)
                    .put("capturedAt", draft.capturedAt)
                    .put("latitude", draft.latitude)
                    .put("longitude", draft.longitude)
                    .put("createdAt", draft.createdAt),
            )
        }
        prefs.edit().putString(pendingFieldProofsKey, values.toString()).apply()
    }

    /**
     * Parses and filters the whole stored array on every call.
     */
    fun pendingFieldProofCount(): Int = pendingFieldProofs().size

    fun saveAlertSnapshot(
        unread: Int,
        overdue: Int,
        dueSoon: Int,
        directUpdates: Int,
    ) {
        // The getters return -1 for a count that was never saved, which keeps "no snapshot yet"
        // distinct from a real 0.
        prefs.edit()
            .putInt("last_unread", unread)
            .putInt("last_overdue", overdue)
            .putInt("last_due_soon", dueSoon)
            .putInt("last_direct_updates_admin", directUpdates)
            .apply()
    }

    fun getLastUnread(): Int = prefs.getInt("last_unread", -1)

    fun getLastOverdue(): Int = prefs.getInt("last_overdue", -1)

    fun getLastDueSoon(): Int = prefs.getInt("last_due_soon", -1)

    fun getLastAdminDirectUpdates(): Int = prefs.getInt("last_direct_updates_admin", -1)

    fun saveSubcontractorAlertSnapshot(
        availableBids: Int,
        directUpdates: Int,
    ) {
        // The subcontractor direct-update count uses a different key from the admin one, so the
        // two snapshots never overwrite each other.
        prefs.edit()
            .putInt("last_bid_count", availableBids)
            .putInt("last_direct_updates", directUpdates)
            .apply()
    }

    fun getLastBidCount(): Int = prefs.getInt("last_bid_count", -1)

    fun getLastDirectUpdates(): Int = prefs.getInt("last_direct_updates", -1)

    fun setManualBaseUrl(value: String) {
        // Changes only base_url, normalized the same way saveSession does, and leaves the token
        // and the other keys as they are.
        prefs.edit().putString("base_url", normalizeBaseUrl(value)).apply()
    }

    fun normalizeBaseUrl(value: String): String {
        val trimmed = value.trim().removeSuffix("/")
        if (trimmed.isBlank()) return ""
        return if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) trimmed else "https://$trimmed"
    }
}
