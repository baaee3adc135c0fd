/*
 * Pairs an appKey with its token, as FetchTokenLambda returns them.
 */
package app.voice

data class TokenInfo(
    val appKey: String,
    val token: String
)
