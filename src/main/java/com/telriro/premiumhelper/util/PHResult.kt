/*
 * A result is either Success with a value or Failure with an exception; getSuccessValue yields
 * null on failure.
 */
package com.telriro.premiumhelper.util

sealed class PHResult<out T> {
    class Success<T>(val value: T) : PHResult<T>()
    class Failure(val error: Exception) : PHResult<Nothing>()
}

fun <T> PHResult<T>.getSuccessValue(): T? = (this as? PHResult.Success)?.value
