/*
 * Holds one message in full: its headers, read and flag state, size, preview, body text and
 * attachments.
 */
package pro.alianza.mobile

data class MailboxMessageDetail(
    val uid: Int,
    val subject: String,
    val from: String,
    val to: String,
    val cc: String,
    val date: String,
    val unseen: Boolean,
    val flagged: Boolean,
    val size: Int,
    val preview: String,
    val bodyText: String,
    val attachments: List<MailboxAttachmentItem>,
)
