package com.seltalia.library.net.neterror

/**
 * A failed request: code is the HTTP status, or 0 when the server could not be reached or its
 * reply could not be read; message is what the user is shown.
 */
class Throwable(val code: Int, message: String?, cause: kotlin.Throwable? = null) : Exception(message, cause)
