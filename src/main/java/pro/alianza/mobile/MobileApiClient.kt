/*
 * Wraps the server's /api/mobile endpoints in blocking calls over HttpURLConnection and turns each
 * JSON reply into the app's data classes. Each public method builds a URL-encoded form body, or a
 * multipart body for file uploads. It then sends through requestJson or requestJsonMultipart, and
 * both of those hand the connection to readJsonResponse. That method reads the status and body,
 * rejects failures and returns a JSONObject for the private parse helpers to map. SessionStore
 * supplies the base URL and bearer token, and it is cleared when an authenticated call gets a 401.
 */
package pro.alianza.mobile

import android.provider.OpenableColumns
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * The store is read on every call and is also mutated: readJsonResponse clears it when a
 * token-bearing request receives HTTP 401, so later calls here run with whatever the cleared store
 * returns.
 */
class MobileApiClient(private val store: SessionStore) {
    /**
     * Normalizes the given base URL through the store instead of reading the stored one, and
     * builds the session from the reply. The keys token, expiresAt, siteBaseUrl and the user
     * object with name, email and role are read with getString or getJSONObject, so a missing one
     * throws JSONException. Nothing in this method writes the session to the store.
     */
    fun login(baseUrlRaw: String, email: String, password: String, deviceName: String): MobileSession {
        val baseUrl = store.normalizeBaseUrl(baseUrlRaw)
        val payload = formBody(
            "email" to email,
            "password" to password,
            "device_name" to deviceName,
        )
        // No token is sent, so a 401 from bad credentials does not clear the store; it falls
        // through to the generic IllegalStateException carrying the server's error text.
        val json = requestJson(baseUrl, "/api/mobile/login", "POST", payload, token = null)
        return MobileSession(
            token = json.getString("token"),
            expiresAt = json.getString("expiresAt"),
            name = json.getJSONObject("user").getString("name"),
            email = json.getJSONObject("user").getString("email"),
            role = json.getJSONObject("user").getString("role"),
            siteBaseUrl = json.getString("siteBaseUrl"),
            mailboxMonitoringReady = json.optBoolean("mailboxMonitoringReady", false),
            linkedSubcontractorId = if (json.getJSONObject("user").isNull("linkedSubcontractorId")) {
                null
            } else {
                json.getJSONObject("user").optInt("linkedSubcontractorId")
            },
        )
    }

    /**
     * Sends the stored push token so the server can detach it. A 401 here still clears the store
     * and throws AuthExpiredException, because a token is passed.
     */
    fun logout() {
        val payload = formBody("device_token" to store.getPushToken())
        requestJson(store.getBaseUrl(), "/api/mobile/logout", "POST", payload, store.getToken())
    }

    fun fetchBootstrap(): BootstrapPayload {
        // The metrics, tasks, opportunities and jobs keys are required (get* calls throw
        // JSONException when absent). The remaining arrays default to empty lists and
        // mailboxSummary to null.
        val json = requestJson(store.getBaseUrl(), "/api/mobile/bootstrap", "GET", body = null, token = store.getToken())
        return BootstrapPayload(
            roleView = json.optString("roleView", store.getUserRole()),
            portalPath = json.optString("portalPath", if (store.isSubcontractor()) "/subportal" else "/portal"),
            metrics = parseMetrics(json.getJSONObject("metrics")),
            tasks = parseTasks(json.getJSONArray("tasks")),
            opportunities = parseOpportunities(json.getJSONArray("opportunities")),
            bidRequests = parseBidRequests(json.optJSONArray("bidRequests") ?: JSONArray()),
            jobs = parseJobs(json.getJSONArray("jobs")),
            mailboxSummary = json.optJSONObject("mailboxSummary")?.let(::parseMailboxSummary),
            recentActivity = parseActivity(json.optJSONArray("recentActivity") ?: JSONArray()),
            actionInbox = parseActionInbox(json.optJSONArray("actionInbox") ?: JSONArray()),
            topFiveActions = parseActionInbox(json.optJSONArray("topFiveActions") ?: JSONArray()),
            generatedAt = json.optString("generatedAt"),
        )
    }

    fun fetchActionInbox(): ActionInboxPayload {
        val json = requestJson(store.getBaseUrl(), "/api/mobile/action-inbox", "GET", body = null, token = store.getToken())
        return ActionInboxPayload(
            roleView = json.optString("roleView", store.getUserRole()),
            actionInbox = parseActionInbox(json.optJSONArray("actionInbox") ?: JSONArray()),
            generatedAt = json.optString("generatedAt"),
        )
    }

    fun fetchAlerts(): AlertsPayload {
        val json = requestJson(store.getBaseUrl(), "/api/mobile/alerts", "GET", body = null, token = store.getToken())
        return AlertsPayload(
            roleView = json.optString("roleView", store.getUserRole()),
            metrics = parseMetrics(json.getJSONObject("alerts")),
            mailboxSummary = json.optJSONObject("mailboxSummary")?.let(::parseMailboxSummary),
            topTasks = parseTasks(json.optJSONArray("topTasks") ?: JSONArray()),
            bidRequests = parseBidRequests(json.optJSONArray("bidRequests") ?: JSONArray()),
            recentActivity = parseActivity(json.optJSONArray("recentActivity") ?: JSONArray()),
        )
    }

    fun fetchEmailSummary(): MailboxSummary {
        val json = requestJson(store.getBaseUrl(), "/api/mobile/email-summary", "GET", body = null, token = store.getToken())
        return parseMailboxSummary(json.getJSONObject("mailboxSummary"))
    }

    fun fetchMailboxMessages(mailboxKey: String): MailboxMessagesPayload {
        // The key is form-encoded so characters such as "/" cannot split the path, e.g. "a/b"
        // becomes "a%2Fb".
        val encodedKey = URLEncoder.encode(mailboxKey, Charsets.UTF_8.name())
        val json = requestJson(store.getBaseUrl(), "/api/mobile/mailboxes/$encodedKey", "GET", body = null, token = store.getToken())
        return MailboxMessagesPayload(
            mailbox = parseMailboxItem(json.getJSONObject("mailbox")),
            checkedAt = json.optString("checkedAt"),
            messages = parseMailboxMessages(json.optJSONArray("messages") ?: JSONArray()),
        )
    }

    fun fetchMailboxMessage(mailboxKey: String, uid: Int): MailboxMessageDetail {
        val encodedKey = URLEncoder.encode(mailboxKey, Charsets.UTF_8.name())
        val json = requestJson(store.getBaseUrl(), "/api/mobile/mailboxes/$encodedKey/messages/$uid", "GET", body = null, token = store.getToken())
        // The message object is required; every field inside it is optional and falls back to
        // empty, zero or false.
        val message = json.getJSONObject("message")
        val attachments = mutableListOf<MailboxAttachmentItem>()
        val attachmentArray = message.optJSONArray("attachments") ?: JSONArray()
        // Builds attachment metadata only; filename, type and size default to "", "" and 0 when
        // absent.
        for (index in 0 until attachmentArray.length()) {
            val attachment = attachmentArray.getJSONObject(index)
            attachments += MailboxAttachmentItem(
                filename = attachment.optString("filename"),
                contentType = attachment.optString("contentType"),
                size = attachment.optInt("size"),
            )
        }

        return MailboxMessageDetail(
            uid = message.optInt("uid"),
            subject = message.optString("subject"),
            from = message.optString("from"),
            to = message.optString("to"),
            cc = message.optString("cc"),
            date = message.optString("date"),
            unseen = message.optBoolean("unseen", false),
            flagged = message.optBoolean("flagged", false),
            size = message.optInt("size"),
            preview = message.optString("preview"),
            bodyText = message.optString("bodyText"),
            attachments = attachments,
        )
    }

    fun markMailboxMessageRead(mailboxKey: String, uid: Int): Int {
        val encodedKey = URLEncoder.encode(mailboxKey, Charsets.UTF_8.name())
        // An empty body still makes requestJson open the output stream and send the form content
        // type. The result is the server's "changed" count, 0 when absent.
        val json = requestJson(store.getBaseUrl(), "/api/mobile/mailboxes/$encodedKey/messages/$uid/read", "POST", body = "", token = store.getToken())
        return json.optInt("changed", 0)
    }

    fun markMailboxReadAll(mailboxKey: String): Int {
        val encodedKey = URLEncoder.encode(mailboxKey, Charsets.UTF_8.name())
        val json = requestJson(store.getBaseUrl(), "/api/mobile/mailboxes/$encodedKey/read-all", "POST", body = "", token = store.getToken())
        return json.optInt("changed", 0)
    }

    fun fetchTeamMessages(): TeamMessagesPayload {
        val json = requestJson(store.getBaseUrl(), "/api/mobile/messages", "GET", body = null, token = store.getToken())
        return TeamMessagesPayload(
            unread = json.optInt("unread", 0),
            messages = parseTeamMessages(json.optJSONArray("messages") ?: JSONArray()),
        )
    }

    fun fetchTeamMessage(messageId: Int): TeamMessageDetail {
        val json = requestJson(store.getBaseUrl(), "/api/mobile/messages/$messageId", "GET", body = null, token = store.getToken())
        return parseTeamMessageDetail(json.getJSONObject("message"))
    }

    fun markTeamMessageRead(messageId: Int): Int {
        val json = requestJson(store.getBaseUrl(), "/api/mobile/messages/$messageId/read", "POST", body = "", token = store.getToken())
        // This endpoint reports a status string rather than a count, so "read" is mapped to 1 and
        // anything else to 0 to match the other mark-read methods.
        return if (json.optString("status") == "read") 1 else 0
    }

    fun markTeamMessagesReadAll(): Int {
        val json = requestJson(store.getBaseUrl(), "/api/mobile/messages/read-all", "POST", body = "", token = store.getToken())
        return json.optInt("changed", 0)
    }

    fun replyToTeamMessage(messageId: Int, body: String) {
        val payload = formBody("body" to body)
        requestJson(store.getBaseUrl(), "/api/mobile/messages/$messageId/reply", "POST", payload, store.getToken())
    }

    /**
     * The reply body is not used; failure surfaces only as an exception from readJsonResponse.
     */
    fun completeTask(taskId: Int) {
        requestJson(store.getBaseUrl(), "/api/mobile/tasks/$taskId/complete", "POST", body = "", token = store.getToken())
    }

    /**
     * All three values travel as form fields; the action key is sent exactly as given, with no
     * local lookup.
     */
    fun removeAction(actionId: String, actionType: String, actionTitle: String) {
        val payload = formBody(
            "action_key" to actionId,
            "action_type" to actionType,
            "action_title" to actionTitle,
        )
        requestJson(store.getBaseUrl(), "/api/mobile/action-inbox/remove", "POST", payload, store.getToken())
    }

    fun submitJobUpdate(jobId: Int, title: String, notes: String) {
        val payload = formBody(
            "title" to title,
            "notes" to notes,
        )
        requestJson(store.getBaseUrl(), "/api/mobile/jobs/$jobId/update", "POST", payload, store.getToken())
    }

    /**
     * Passing a null context and uri forces the plain form path, and the blank timestamp and null
     * coordinates keep those fields out of the request.
     */
    fun submitFieldProof(jobId: Int, proofType: String, note: String) {
        submitFieldProof(null, jobId, proofType, note, null, "", null, null)
    }

    fun submitFieldProof(
        context: android.content.Context?,
        jobId: Int,
        proofType: String,
        note: String,
        fileUri: android.net.Uri?,
        capturedAt: String,
        latitude: Double?,
        longitude: Double?,
    ) {
        // mutableMapOf keeps insertion order, so the body lists proof_type and note first, then
        // whichever optional fields were added.
        val fields = mutableMapOf<String, String>(
            "proof_type" to proofType,
            "note" to note,
        )
        // A blank timestamp is omitted entirely rather than sent as an empty value.
        if (capturedAt.isNotBlank()) {
            fields["captured_at"] = capturedAt
        }
        if (latitude != null) {
            // Coordinates use Double.toString, e.g. 40.5 becomes "40.5"; very small magnitudes
            // come out in exponent form such as "1.0E-4".
            fields["latitude"] = latitude.toString()
        }
        if (longitude != null) {
            fields["longitude"] = longitude.toString()
        }

        // The multipart upload happens only when both context and uri are present; if either is
        // null, the request is sent as a form without the file.
        if (context != null && fileUri != null) {
            requestJsonMultipart(
                baseUrl = store.getBaseUrl(),
                path = "/api/mobile/jobs/$jobId/field-proof",
                fields = fields,
                file = MultipartFilePart(context, "file", fileUri),
                token = store.getToken(),
            )
        } else {
            // The map entries are turned back into pairs and spread into formBody, so the same
            // fields go out URL-encoded.
            requestJson(
                store.getBaseUrl(),
                "/api/mobile/jobs/$jobId/field-proof",
                "POST",
                formBody(*fields.entries.map { it.key to it.value }.toTypedArray()),
                store.getToken(),
            )
        }
    }

    fun createPortalSession(redirectPath: String? = null): PortalSessionPayload {
        // A null or blank redirect sends an empty body, leaving the redirect choice to the server.
        val payload = if (redirectPath.isNullOrBlank()) {
            ""
        } else {
            formBody("redirect_path" to redirectPath)
        }
        // All four reply keys are read with getString, so any missing one throws JSONException.
        val json = requestJson(store.getBaseUrl(), "/api/mobile/portal-session", "POST", payload, store.getToken())
        return PortalSessionPayload(
            sessionToken = json.getString("sessionToken"),
            expiresAt = json.getString("expiresAt"),
            cookieName = json.getString("cookieName"),
            redirectPath = json.getString("redirectPath"),
        )
    }

    /**
     * The flag is sent as the text "true" or "false".
     */
    fun registerPushToken(deviceToken: String, platform: String, provider: String, deviceName: String, active: Boolean) {
        val payload = formBody(
            "device_token" to deviceToken,
            "platform" to platform,
            "provider" to provider,
            "device_name" to deviceName,
            "active" to active.toString(),
        )
        requestJson(store.getBaseUrl(), "/api/mobile/push-token", "POST", payload, store.getToken())
    }

    /**
     * Only values are URL-encoded; keys are inserted as written. Example: ("email" to "a b@c")
     * yields "email=a+b%40c", and pairs are joined with "&". With no pairs the result is an empty
     * string.
     */
    private fun formBody(vararg pairs: Pair<String, String>): String {
        return pairs.joinToString(separator = "&") { (key, value) ->
            "$key=${URLEncoder.encode(value, Charsets.UTF_8.name())}"
        }
    }

    /**
     * Carries the context so the file's type, name and bytes can all be resolved through the same
     * ContentResolver when the multipart body is written.
     */
    private data class MultipartFilePart(
        val context: android.content.Context,
        val fieldName: String,
        val uri: android.net.Uri,
    ) {
        /**
         * Falls back to a generic binary type when the resolver reports no MIME type for the uri.
         */
        fun mimeType(): String = context.contentResolver.getType(uri) ?: "application/octet-stream"

        // Falls back to the last path segment only when the content query fails.
        fun displayName(): String {
            // A null cursor, an empty cursor or a missing name column yields an empty string
            // rather than the path segment; requestJsonMultipart then substitutes its own default
            // name.
            return try {
                context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                    val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (cursor.moveToFirst() && index >= 0) cursor.getString(index).orEmpty() else ""
                }.orEmpty()
            } catch (_: Exception) {
                uri.lastPathSegment.orEmpty()
            }
        }
    }

    /**
     * Opens a new connection per call with 20 second connect and read timeouts. The bearer header
     * is added only for a non-blank token. Every non-GET request is marked for output with a
     * URL-encoded form content type.
     */
    private fun requestJson(baseUrl: String, path: String, method: String, body: String?, token: String?): JSONObject {
        val connection = (URL("$baseUrl$path").openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 20_000
            readTimeout = 20_000
            setRequestProperty("Accept", "application/json")
            if (!token.isNullOrBlank()) {
                setRequestProperty("Authorization", "Bearer $token")
            }
            if (method != "GET") {
                doOutput = true
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            }
        }

        // A GET never writes a body even if one is passed. A non-GET with a non-null body writes
        // its UTF-8 bytes, and the stream is closed before the response is read.
        if (method != "GET" && body != null) {
            connection.outputStream.use { stream ->
                stream.write(body.toByteArray(Charsets.UTF_8))
            }
        }

        // The token is passed on so readJsonResponse can tell an expired session (401 with a
        // token) from other failures.
        return readJsonResponse(connection, token)
    }

    private fun requestJsonMultipart(
        baseUrl: String,
        path: String,
        fields: Map<String, String>,
        file: MultipartFilePart,
        token: String?,
    ): JSONObject {
        // A random UUID with its dashes removed is appended to a fixed prefix, giving a 32 hex
        // character suffix that is unlikely to appear inside the uploaded bytes.
        val boundary = "AlianzaMobileBoundary${java.util.UUID.randomUUID().toString().replace("-", "")}"
        val connection = (URL("$baseUrl$path").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            // Uploads get 30 second timeouts, longer than the 20 seconds used for form requests.
            connectTimeout = 30_000
            readTimeout = 30_000
            doOutput = true
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            if (!token.isNullOrBlank()) {
                setRequestProperty("Authorization", "Bearer $token")
            }
        }

        // The body is written in order: one part per text field, then the file part, then the
        // closing delimiter. Closing the stream at the end of use completes the request before the
        // response is read.
        connection.outputStream.use { stream ->
            fun write(value: String) = stream.write(value.toByteArray(Charsets.UTF_8))

            fields.forEach { (key, value) ->
                write("--$boundary\r\n")
                // Field names and values are written without escaping, so they rely on containing
                // no quotes or line breaks.
                write("Content-Disposition: form-data; name=\"$key\"\r\n\r\n")
                write(value)
                write("\r\n")
            }

            // A blank display name becomes "field-proof-upload". Quotes are then replaced so the
            // header stays parseable, e.g. my "pic".jpg is sent as my _pic_.jpg.
            val filename = file.displayName().ifBlank { "field-proof-upload" }
            val mimeType = file.mimeType().ifBlank { "application/octet-stream" }
            write("--$boundary\r\n")
            write("Content-Disposition: form-data; name=\"${file.fieldName}\"; filename=\"${filename.replace("\"", "_")}\"\r\n")
            write("Content-Type: $mimeType\r\n\r\n")
            // The file is streamed straight into the request body. A null input stream throws
            // before the closing boundary is written and before any response is read.
            file.context.contentResolver.openInputStream(file.uri)?.use { input ->
                input.copyTo(stream)
            } ?: throw IllegalStateException("Could not read selected proof file.")
            // The leading CRLF ends the file content, and the trailing "--" marks the last part.
            write("\r\n--$boundary--\r\n")
        }

        return readJsonResponse(connection, token)
    }

    /**
     * Reading responseCode sends the request and waits for the status. For non-2xx codes
     * errorStream can be null, and any exception while obtaining a stream is treated as no body.
     */
    private fun readJsonResponse(connection: HttpURLConnection, token: String?): JSONObject {
        val responseCode = connection.responseCode
        val stream = try {
            if (responseCode in 200..299) connection.inputStream else connection.errorStream
        } catch (_: Exception) {
            null
        }
        // A missing or blank response body is treated as an empty JSON object.
        val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }?.ifBlank { "{}" } ?: "{}"
        // The body must parse as a JSON object; anything else, such as an HTML error page, makes
        // this constructor throw JSONException.
        val json = JSONObject(body)
        // Session expiry is recognized only when a token was sent. The store is cleared before
        // throwing so the caller sees a signed-out state.
        if (responseCode == 401 && !token.isNullOrBlank()) {
            store.clear()
            throw AuthExpiredException(json.optString("error", "Your session expired. Please sign in again."))
        }
        // A request fails on any non-2xx status, or on a 2xx reply whose "ok" is false. When "ok"
        // is absent it defaults to true for 2xx. Example: 200 with {"ok":false,"error":"x"} throws
        // "x"; 500 with {} throws "Request failed with status 500".
        if (responseCode !in 200..299 || !json.optBoolean("ok", responseCode in 200..299)) {
            throw IllegalStateException(json.optString("error", "Request failed with status $responseCode"))
        }
        return json
    }

    /**
     * Every counter is optional and reads as 0 when absent, so older or role-limited replies still
     * parse.
     */
    private fun parseMetrics(json: JSONObject): DashboardMetrics {
        return DashboardMetrics(
            openOpportunities = json.optInt("openOpportunities"),
            dueSoonOpportunities = json.optInt("dueSoonOpportunities"),
            openTasks = json.optInt("openTasks"),
            overdueTasks = json.optInt("overdueTasks"),
            activeJobs = json.optInt("activeJobs"),
            unpaidInvoices = json.optInt("unpaidInvoices"),
            unreadMailboxMessages = json.optInt("unreadMailboxMessages"),
            availableBidRequests = json.optInt("availableBidRequests"),
            submittedBids = json.optInt("submittedBids"),
            unreadDirectUpdates = json.optInt("unreadDirectUpdates"),
            unreadTeamMessages = json.optInt("unreadTeamMessages"),
            sharedProjects = json.optInt("sharedProjects"),
            openDocumentRequests = json.optInt("openDocumentRequests"),
            openInvoices = json.optInt("openInvoices"),
        )
    }

    /**
     * Each element must be a JSON object with an integer id (getInt). relatedId is null when the
     * key is absent or null, otherwise its integer value.
     */
    private fun parseTasks(array: JSONArray): List<TaskItem> {
        return buildList {
            for (index in 0 until array.length()) {
                val item = array.getJSONObject(index)
                add(
                    TaskItem(
                        id = item.getInt("id"),
                        title = item.optString("title"),
                        dueAt = item.optString("due_at"),
                        priority = item.optString("priority"),
                        status = item.optString("status"),
                        relatedType = item.optString("related_type"),
                        relatedId = item.optInt("related_id").takeIf { !item.isNull("related_id") },
                        notes = item.optString("notes"),
                    ),
                )
            }
        }
    }

    /**
     * id is required; the text fields default to empty strings.
     */
    private fun parseOpportunities(array: JSONArray): List<OpportunityItem> {
        return buildList {
            for (index in 0 until array.length()) {
                val item = array.getJSONObject(index)
                add(
                    OpportunityItem(
                        id = item.getInt("id"),
                        title = item.optString("title"),
                        agency = item.optString("agency"),
                        dueAt = item.optString("due_at"),
                        status = item.optString("status"),
                        city = item.optString("city"),
                        state = item.optString("state"),
                        nextFollowUpAt = item.optString("next_follow_up_at"),
                    ),
                )
            }
        }
    }

    /**
     * id is required; the contact, location, date and status fields default to empty strings.
     */
    private fun parseJobs(array: JSONArray): List<JobItem> {
        return buildList {
            for (index in 0 until array.length()) {
                val item = array.getJSONObject(index)
                add(
                    JobItem(
                        id = item.getInt("id"),
                        title = item.optString("title"),
                        agency = item.optString("agency"),
                        primaryContact = item.optString("primary_contact"),
                        primaryContactPhone = item.optString("primary_contact_phone"),
                        primaryContactEmail = item.optString("primary_contact_email"),
                        city = item.optString("city"),
                        state = item.optString("state"),
                        startDate = item.optString("start_date"),
                        endDate = item.optString("end_date"),
                        status = item.optString("status"),
                        paymentStatus = item.optString("payment_status"),
                    ),
                )
            }
        }
    }

    /**
     * id is required; assignment notes and the other text fields default to empty strings.
     */
    private fun parseBidRequests(array: JSONArray): List<BidRequestItem> {
        return buildList {
            for (index in 0 until array.length()) {
                val item = array.getJSONObject(index)
                add(
                    BidRequestItem(
                        id = item.getInt("id"),
                        title = item.optString("title"),
                        city = item.optString("city"),
                        state = item.optString("state"),
                        category = item.optString("category"),
                        dueAt = item.optString("due_at"),
                        status = item.optString("status"),
                        assignmentNotes = item.optString("assignment_notes"),
                    ),
                )
            }
        }
    }

    /**
     * The activity id is read as text, so numeric and string ids both parse.
     */
    private fun parseActivity(array: JSONArray): List<ActivityItem> {
        return buildList {
            for (index in 0 until array.length()) {
                val item = array.getJSONObject(index)
                add(
                    ActivityItem(
                        id = item.optString("id"),
                        type = item.optString("type"),
                        title = item.optString("title"),
                        summary = item.optString("summary"),
                        createdAt = item.optString("createdAt"),
                        relatedPath = item.optString("relatedPath"),
                    ),
                )
            }
        }
    }

    /**
     * Missing fields get display defaults. An item without an id gets one from its position, e.g.
     * the third item becomes "action-2". money is null when absent or null; a non-numeric value
     * comes back as NaN from optDouble.
     */
    private fun parseActionInbox(array: JSONArray): List<MobileActionItem> {
        return buildList {
            for (index in 0 until array.length()) {
                val item = array.getJSONObject(index)
                add(
                    MobileActionItem(
                        id = item.optString("id", "action-${index}"),
                        severity = item.optString("severity", "medium"),
                        type = item.optString("type", "Action"),
                        title = item.optString("title", "Review item"),
                        reason = item.optString("reason"),
                        due = item.optString("due"),
                        money = item.optDouble("money").takeIf { !item.isNull("money") },
                        path = item.optString("deepLinkPath", item.optString("targetPath", item.optString("portalPath", item.optString("path")))),
                        targetPath = item.optString("targetPath"),
                        portalPath = item.optString("portalPath"),
                        deepLinkPath = item.optString("deepLinkPath"),
                        deepLinkRoute = item.optString("deepLinkRoute"),
                        button = item.optString("button", "Open"),
                    ),
                )
            }
        }
    }

    /**
     * An absent mailboxes array gives an empty list, and configured defaults to false.
     */
    private fun parseMailboxSummary(json: JSONObject): MailboxSummary {
        val mailboxes = json.optJSONArray("mailboxes") ?: JSONArray()
        return MailboxSummary(
            configured = json.optBoolean("configured", false),
            totalUnread = json.optInt("totalUnread"),
            checkedAt = json.optString("checkedAt"),
            mailboxes = buildList {
            for (index in 0 until mailboxes.length()) {
                val item = mailboxes.getJSONObject(index)
                add(parseMailboxItem(item))
            }
            },
        )
    }

    /**
     * ok defaults to true, so a mailbox entry without the flag counts as healthy; the counts
     * default to 0.
     */
    private fun parseMailboxItem(item: JSONObject): MailboxItem {
        return MailboxItem(
            key = item.optString("key"),
            label = item.optString("label"),
            email = item.optString("email"),
            unseen = item.optInt("unseen"),
            messages = item.optInt("messages"),
            recent = item.optInt("recent"),
            ok = item.optBoolean("ok", true),
            error = item.optString("error"),
        )
    }

    /**
     * Each message carries its own mailbox key and label, so a combined list can route a tap back
     * to the right mailbox.
     */
    private fun parseMailboxMessages(array: JSONArray): List<MailboxMessageItem> {
        return buildList {
            for (index in 0 until array.length()) {
                val item = array.getJSONObject(index)
                add(
                    MailboxMessageItem(
                        uid = item.optInt("uid"),
                        subject = item.optString("subject"),
                        from = item.optString("from"),
                        to = item.optString("to"),
                        date = item.optString("date"),
                        unseen = item.optBoolean("unseen", false),
                        flagged = item.optBoolean("flagged", false),
                        size = item.optInt("size"),
                        mailboxKey = item.optString("mailboxKey"),
                        mailboxLabel = item.optString("mailboxLabel"),
                    ),
                )
            }
        }
    }

    /**
     * canReply defaults to true when the server omits it, and unread defaults to false.
     */
    private fun parseTeamMessages(array: JSONArray): List<TeamMessageItem> {
        return buildList {
            for (index in 0 until array.length()) {
                val item = array.getJSONObject(index)
                add(
                    TeamMessageItem(
                        id = item.optInt("id"),
                        kind = item.optString("kind"),
                        subject = item.optString("subject"),
                        fromName = item.optString("fromName"),
                        fromEmail = item.optString("fromEmail"),
                        bodyPreview = item.optString("bodyPreview"),
                        priority = item.optString("priority"),
                        status = item.optString("status"),
                        unread = item.optBoolean("unread", false),
                        createdAt = item.optString("createdAt"),
                        relatedLabel = item.optString("relatedLabel"),
                        relatedPath = item.optString("relatedPath"),
                        canReply = item.optBoolean("canReply", true),
                    ),
                )
            }
        }
    }

    /**
     * Same defaults as the list items, plus the full body and readAt, which is empty when absent.
     */
    private fun parseTeamMessageDetail(json: JSONObject): TeamMessageDetail {
        return TeamMessageDetail(
            id = json.optInt("id"),
            kind = json.optString("kind"),
            subject = json.optString("subject"),
            fromName = json.optString("fromName"),
            fromEmail = json.optString("fromEmail"),
            body = json.optString("body"),
            priority = json.optString("priority"),
            status = json.optString("status"),
            unread = json.optBoolean("unread", false),
            createdAt = json.optString("createdAt"),
            relatedLabel = json.optString("relatedLabel"),
            relatedPath = json.optString("relatedPath"),
            canReply = json.optBoolean("canReply", true),
            readAt = json.optString("readAt"),
        )
    }
}
