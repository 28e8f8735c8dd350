/*
 * Holds one action entry: severity, type, title, reason, due text, an optional money amount, and
 * several paths and routes for opening it.
 */
package pro.alianza.mobile

data class MobileActionItem(
    val id: String,
    val severity: String,
    val type: String,
    val title: String,
    val reason: String,
    val due: String,
    val money: Double?,
    val path: String,
    val targetPath: String,
    val portalPath: String,
    val deepLinkPath: String,
    val deepLinkRoute: String,
    val button: String
)
