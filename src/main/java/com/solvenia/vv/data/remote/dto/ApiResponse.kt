package com.solvenia.vv.data.remote.dto

data class ApiResponse<T>(
    val code: Int,
    val message: String,
    val data: T
) {
    /**
     * Success is read from the body code, separate from HTTP status; any other code, including
     * 201, counts as failure.
     */
    fun isSuccess(): Boolean = code == 200

    /** isSuccess() as a property, the form some callers read (its getter named apart from the function's). */
    @get:JvmName("getIsSuccess")
    val isSuccess: Boolean get() = isSuccess()
}
