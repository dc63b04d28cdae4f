/*
 * Wraps a Runnable in an Observable that completes after running it on the IO scheduler, only once
 * subscribed.
 */
package com.pritaren.galileo.media

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

private fun doWork(work: Runnable): Observable<Any> {
    return Observable.create<Any> { emitter ->
        work.run()
        emitter.onComplete()
    }
}

/**
 * 在IO线程上执行work
 */
fun runInBackground(work: Runnable): Observable<Any> {
    return doWork(work).subscribeOn(Schedulers.io())
}
