/*
 * Marks an expired login; handlers that catch IllegalStateException also catch it.
 */
package pro.alianza.mobile

class AuthExpiredException(message: String) : IllegalStateException(message)
