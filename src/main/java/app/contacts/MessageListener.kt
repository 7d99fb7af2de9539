/*
 * Contact source that receives messages as plain strings.
 */
package app.contacts

interface MessageListener : ContactSource {
    fun onMessage(message: String)
}
