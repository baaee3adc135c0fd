/*
 * A Message holding plain text, printed as Message(text=<text>).
 */
package app.voice

data class TextMessage(val text: String) : Message() {
    override fun toString(): String = "Message(text=$text)"
}
