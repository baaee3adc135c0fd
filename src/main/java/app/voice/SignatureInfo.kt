/*
 * Groups three mutable strings, md5, sha1 and sha256, with data-class value equality.
 */
package app.voice

data class SignatureInfo(var md5: String, var sha1: String, var sha256: String)
