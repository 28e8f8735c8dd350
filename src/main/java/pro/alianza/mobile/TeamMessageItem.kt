/*
 * Immutable message record matching TeamMessageDetail except that it carries bodyPreview instead
 * of body and has no readAt field.
 */
package pro.alianza.mobile

data class TeamMessageItem(
    val id: Int,
    val kind: String,
    val subject: String,
    val fromName: String,
    val fromEmail: String,
    val bodyPreview: String,
    val priority: String,
    val status: String,
    val unread: Boolean,
    val createdAt: String,
    val relatedLabel: String,
    val relatedPath: String,
    val canReply: Boolean,
)
