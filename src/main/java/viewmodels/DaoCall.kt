package viewmodels

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Calls one of the Java DAOs' suspend methods, which take the Continuation as their last argument. */
internal suspend fun <T> daoCall(call: (Continuation<T>) -> Any?): T =
    suspendCoroutineUninterceptedOrReturn { call(it) }
