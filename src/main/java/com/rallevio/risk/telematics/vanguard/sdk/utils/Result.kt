package com.rallevio.risk.telematics.vanguard.sdk.utils

/**
 * Represents the result of an operation, which can either be a success containing a value of type `T`
 * or a failure containing an exception or error object of type `U`.
 *
 * This sealed class is typically used to encapsulate outcomes of operations that can succeed or fail,
 * providing type-safe handling of both success and failure cases.
 *
 * @param T The type of the value returned on success.
 * @param U The type of the error or exception returned on failure.
 */
sealed class Result<out T, out U> {

    /**
     * Represents a successful result.
     *
     * @param T The type of the data returned on success.
     * @property data The value produced by the successful operation.
     */
    data class Success<T>(val data: T) : Result<T, Nothing>()

    /**
     * Represents a failed result.
     *
     * @param U The type of the error or exception returned on failure.
     * @property exception The error or exception that occurred.
     * @property message A human-readable error message describing the failure.
     */
    data class Failure<U>(val exception: U, val message: String = "") : Result<Nothing, U>()

    /**
     * Runs [block] when this is a [Success], otherwise passes this [Failure] on unchanged.
     */
    inline fun <R> then(block: () -> Result<R, @UnsafeVariance U>): Result<R, U> = when (this) {
        is Success -> block()
        is Failure -> this
    }
}
