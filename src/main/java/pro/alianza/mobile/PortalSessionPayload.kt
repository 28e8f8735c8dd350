/*
 * Holds the portal session data from the API; PortalFragment sets cookieName=sessionToken and then
 * loads redirectPath.
 */
package pro.alianza.mobile

data class PortalSessionPayload(
    val sessionToken: String,
    val expiresAt: String,
    val cookieName: String,
    val redirectPath: String,
)
