/*
 * Groups a role view label, a list of action items and a generated-at string.
 */
package pro.alianza.mobile

data class ActionInboxPayload(
    val roleView: String,
    val actionInbox: List<MobileActionItem>,
    val generatedAt: String
)
