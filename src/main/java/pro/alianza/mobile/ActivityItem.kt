/*
 * Carries one activity feed record as plain strings, including a related path.
 */
package pro.alianza.mobile

data class ActivityItem(
    val id: String,
    val type: String,
    val title: String,
    val summary: String,
    val createdAt: String,
    val relatedPath: String
)
