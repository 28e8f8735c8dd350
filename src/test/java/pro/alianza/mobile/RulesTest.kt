package pro.alianza.mobile

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun draft(id: String, jobId: Int = 5, note: String = "note", file: String = "") =
        FieldProofDraft(id, jobId, "Job", "field update", note, file, "", null, null, "")

    @Test
    fun proofQueueKeepsTheOldestFiftyValidDrafts() {
        val store = SessionStore(app)
        store.replacePendingFieldProofs((0 until 50).map { draft("d$it") })
        store.enqueueFieldProof(draft("d50"))
        assertEquals((0 until 50).map { "d$it" }, store.pendingFieldProofs().map { it.id })

        store.replacePendingFieldProofs(listOf(draft(""), draft("no-job", jobId = 0), draft("empty", note = ""), draft("file-only", note = "", file = "content://f/1")))
        assertEquals(listOf("file-only"), store.pendingFieldProofs().map { it.id })
    }

    @Test
    fun channelIsResolvedFromKnownIdsThenLevelThenCategory() {
        val resolve = { data: Map<String, String> -> NotificationHelper.resolveChannelId(data) }
        assertEquals(NotificationHelper.CHANNEL_MAILBOX, resolve(mapOf("androidChannelId" to "alianza_mailbox", "alertLevel" to "urgent")))
        assertEquals(NotificationHelper.CHANNEL_IMPORTANT, NotificationHelper.resolveChannelId(emptyMap(), "alianza_important"))
        assertEquals(NotificationHelper.CHANNEL_URGENT, resolve(mapOf("androidChannelId" to "unknown", "alertLevel" to " URGENT ")))
        assertEquals(NotificationHelper.CHANNEL_MAILBOX, resolve(mapOf("alertLevel" to "important", "alertCategory" to "email")))
        assertEquals(NotificationHelper.CHANNEL_IMPORTANT, resolve(mapOf("alertLevel" to "important", "alertCategory" to "message")))
        assertEquals(NotificationHelper.CHANNEL_MESSAGES, resolve(mapOf("alertCategory" to "message")))
        assertEquals(NotificationHelper.CHANNEL_ALERTS, resolve(emptyMap()))
    }

    @Test
    fun relatedPathKeepsRelativePathsAndOnlySameHostLinks() {
        SessionStore(app).setManualBaseUrl("https://portal.example")
        assertEquals("/portal/tasks", NotificationHelper.resolveRelatedPath(app, mapOf("relatedPath" to " ", "url" to "/portal/tasks")))
        assertEquals("/", NotificationHelper.resolveRelatedPath(app, mapOf("link" to "https://PORTAL.example")))
        assertNull(NotificationHelper.resolveRelatedPath(app, mapOf("targetUrl" to "https://elsewhere.example/portal")))
        assertNull(NotificationHelper.resolveRelatedPath(app, emptyMap()))
    }
}
