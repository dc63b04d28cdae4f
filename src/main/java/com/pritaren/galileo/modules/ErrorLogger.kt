/*
 * Shared RxJava error consumer that prints each throwable's stack trace.
 */
package com.pritaren.galileo.modules

import io.reactivex.functions.Consumer

internal object ErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) = throwable.printStackTrace()
}
