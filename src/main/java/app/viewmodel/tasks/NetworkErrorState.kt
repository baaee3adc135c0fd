/*
 * Pairs an error message with a flag for an unreachable network.
 */
package app.viewmodel.tasks

data class NetworkErrorState(
    val message: String,
    val isNetworkUnreachable: Boolean
)
