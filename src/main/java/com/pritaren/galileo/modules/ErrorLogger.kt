package com.pritaren.galileo.modules

import io.a.d.e

/**
 * Error handler that only prints the stack trace; nothing reaches JS.
 */
internal object ErrorLogger : e<Throwable> {
    override fun a(throwable: Throwable) = throwable.printStackTrace()
}
