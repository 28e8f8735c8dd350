/*
 * Describes one message attachment by its file name, content type and size.
 */
package pro.alianza.mobile

data class MailboxAttachmentItem(
    val filename: String,
    val contentType: String,
    val size: Int,
)
