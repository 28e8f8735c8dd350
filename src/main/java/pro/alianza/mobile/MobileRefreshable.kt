/*
 * Marks a component whose content can be reloaded through refreshContent.
 */
package pro.alianza.mobile

interface MobileRefreshable {
    fun refreshContent()
}
