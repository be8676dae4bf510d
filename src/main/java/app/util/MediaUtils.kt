/*
 * Small stateless helpers for media code: a check that combines a runtime permission with its app
 * op, XmlPullParser tests for tags and attributes, MediaFormat setters, subtitle style merging, an
 * RTP DataSpec builder, and coroutine plumbing that builds scopes, continuations and LiveData. No
 * function calls another across these groups, so they can be used in any order. The file-level
 * suppressions are what let it reach declarations such as ContextScope, CoroutineLiveData and the
 * continuation base classes, which are not otherwise visible here.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.util

import android.app.AppOpsManager
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaFormat
import android.net.Uri
import android.os.Process
import android.provider.MediaStore

import androidx.lifecycle.CoroutineLiveData
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.internal.ContextScope

import java.nio.ByteBuffer

import org.xmlpull.v1.XmlPullParser

import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.upstream.DataSpec
import subtitles.SubtitleStyle

/** Creates a [CoroutineScope] wrapping the specified coroutine `context`. */
@Suppress("FunctionName") // Factory function
public fun CoroutineScope(context: CoroutineContext): CoroutineScope = ContextScope(
    if (context[Job] != null) context else context + Job()
)

/**
 * Returns PERMISSION_DENIED when the runtime permission is missing or the uid has no package, -2
 * when the app op is not MODE_ALLOWED, and PERMISSION_GRANTED otherwise.
 */
fun Context.checkAppOpPermission(permission: String): Int {
    val pid = Process.myPid()
    val uid = Process.myUid()

    var packageName: String? = this.packageName

    if (checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
        return PackageManager.PERMISSION_DENIED
    }
    // A permission with no app op is decided by the runtime check alone.
    val op = AppOpsManager.permissionToOp(permission)
    if (op != null) {
        if (packageName == null) {
            // With no package name from the context, the first package registered for this uid is
            // used.
            val packages = packageManager.getPackagesForUid(uid)
            if (packages == null || packages.isEmpty()) {
                return PackageManager.PERMISSION_DENIED
            }
            packageName = packages[0]
        }
        // noteProxyOpNoThrow returns a mode instead of throwing; any mode other than MODE_ALLOWED,
        // such as ignored or errored, counts as denied.
        if (getSystemService(AppOpsManager::class.java)!!
                .noteProxyOpNoThrow(op, packageName)
            != AppOpsManager.MODE_ALLOWED
        ) {
            // denied by the app op
            return -2
        }
    }
    return PackageManager.PERMISSION_GRANTED
}

/**
 * A compiled suspend lambda is a BaseContinuationImpl and builds its own state machine through
 * create; any other suspend function is wrapped by the helper below.
 */
@Suppress("UNCHECKED_CAST")
fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> =
    when (this) {
        is BaseContinuationImpl ->
            create(receiver, completion)
        else ->
            createCoroutineFromSuspendFunction(completion) {
                (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, it)
            }
    }

@Suppress("UNCHECKED_CAST")
private inline fun <T> createCoroutineFromSuspendFunction(
    completion: Continuation<T>,
    crossinline block: (Continuation<T>) -> Any?
): Continuation<Unit> {
    // An empty context gets a RestrictedContinuationImpl, which carries no context; any other
    // context gets a ContinuationImpl that keeps it for interception.
    val context = completion.context
    return if (context === EmptyCoroutineContext)
        object : RestrictedContinuationImpl(completion as Continuation<Any?>) {
            private var label = 0

            // label drives a two-step state machine: the first resume calls block, a second resume
            // (after block suspended) returns the delivered result, and a third resume is an
            // error.
            override fun invokeSuspend(result: Result<Any?>): Any? =
                when (label) {
                    0 -> {
                        label = 1
                        result.getOrThrow() // Rethrow exception if trouble
                        block(this)
                    }
                    1 -> {
                        label = 2
                        result.getOrThrow() // Rethrow exception if trouble
                    }
                    else -> error("This coroutine had already completed")
                }
        }
    else
        object : ContinuationImpl(completion as Continuation<Any?>, context) {
            private var label = 0

            override fun invokeSuspend(result: Result<Any?>): Any? =
                when (label) {
                    0 -> {
                        label = 1
                        result.getOrThrow() // Rethrow exception if trouble
                        block(this)
                    }
                    1 -> {
                        label = 2
                        result.getOrThrow() // Rethrow exception if trouble
                    }
                    else -> error("This coroutine had already completed")
                }
        }
}

/**
 * Only a ContinuationImpl is wrapped by its context's interceptor; any other continuation is
 * returned unchanged.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Continuation<T>.intercepted(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() as Continuation<T>? ?: this

fun XmlPullParser.isEndTag(name: String) =
    this.eventType == XmlPullParser.END_TAG && this.name == name

/**
 * timeoutInMs is how long the block keeps running after the LiveData loses its last active
 * observer, before it is cancelled.
 */
fun <T> suspendable(
    context: CoroutineContext = EmptyCoroutineContext,
    timeoutInMs: Long = 5000L,
    block: suspend LiveDataScope<T>.() -> Unit
): LiveData<T> = CoroutineLiveData(context, timeoutInMs, block)

fun __appendSimpleNameAndHash(row: Any?, sb: StringBuilder) {
    val clazz = if (row == null) {
        "null"
    } else {
        var cls = row::class.java.simpleName
        // Anonymous classes report an empty simple name, so the package is cut from the full name:
        // "a.b.Outer$1" becomes "Outer$1".
        if (cls.isEmpty()) {// anonymous classes have no simple name
            cls = row::class.java.name
            val i: Int = cls.lastIndexOf('.')
            if (i > 0) {
                cls = cls.substring(i + 1)
            }
        }
        sb.append(cls)
        sb.append('{')
        // Identity hash in hex, so two objects of the same class can be told apart.
        Integer.toHexString(System.identityHashCode(row))
    }
    sb.append(clazz)
}

/** Finds an attribute value without namespace.  */
fun findAttributeValue(parser: XmlPullParser, name: String): String? {
    // Returns the first attribute whose name matches exactly, or null if none does.
    for (i in 0 until parser.attributeCount) {
        if (parser.getAttributeName(i) == name) {
            return parser.getAttributeValue(i)
        }
    }
    return null
}


fun createRtpDataSpec(port: Int): DataSpec {
    val portNumber =
        Util.formatInvariant("%s:%d", "rtp://0.0.0.0", port)
    return DataSpec(
        Uri.parse(
            portNumber
        )
    )
}

fun Uri?.isMediaStoreUri(): Boolean {
    // A null receiver has a null scheme, so it yields false.
    return (this?.scheme == ContentResolver.SCHEME_CONTENT
            && MediaStore.AUTHORITY == this.authority)
}

fun XmlPullParser.isStartTag(): Boolean = this.eventType == XmlPullParser.START_TAG

fun XmlPullParser.isStartTag(name: String): Boolean =
    this.isStartTag() && this.name == name

/**
 * Rejects Int.MIN_VALUE in either dimension and sizes above 512x384; for example, 640x360 fails on
 * width.
 */
fun isValidResolution(width: Int, height: Int): Boolean =
    width != Int.MIN_VALUE
            && height != Int.MIN_VALUE
            && width <= 512
            && height <= 384

fun MediaFormat.setOptionalInteger(key: String, value: Int) {
    // -1 means "not set", so the key is left out of the format.
    if (value != -1) {
        this.setInteger(key, value)
    }
}

public fun floorMod(x: Int, y: Int): Int {
    // Kotlin's % keeps the dividend's sign; floorMod(-7, 3) gives -1 + 3 = 2. A y of zero throws
    // ArithmeticException.
    val r = x % y
    return if (r < 0) r + y else r
}

/**
 * Adds the styles named in [mappers] to [retvalues], or returns them when there is no style yet.
 */
fun collectInto(
    retvalues: SubtitleStyle?,
    mappers: Array<String>?,
    taskMap: Map<String, SubtitleStyle>
): SubtitleStyle? {
    var sets = retvalues
    // With no style yet: null mappers give null, one mapper gives the shared map entry itself
    // (possibly null), and several build a fresh style. An empty array falls through and returns
    // null.
    if (sets == null) {
        if (mappers == null) {
            return null
        } else if (mappers.size == 1) {
            return taskMap[mappers[0]]
        } else if (mappers.size > 1) {
            sets = SubtitleStyle()
            for (key in mappers) {
                sets.inherit(taskMap[key])
            }
            return sets
        }
    } else if (mappers != null && mappers.size == 1) {
        // A given style is changed in place and returned, so the caller's object is modified.
        sets.inherit(taskMap[mappers[0]])
        return sets
    } else if (mappers != null && mappers.size > 1) {
        for (key in mappers) {
            sets.inherit(taskMap[key])
        }
    }
    return sets
}

fun MediaFormat.setCodecSpecificData(csdBuffers: List<ByteArray>) {
    // Buffers become keys csd-0, csd-1 and so on in list order; wrap shares each array rather than
    // copying it.
    for (index in 0 until csdBuffers.size) {
        this.setByteBuffer("csd-$index", ByteBuffer.wrap(csdBuffers[index]))
    }
}
