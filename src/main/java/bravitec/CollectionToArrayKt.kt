/*
 * Copies a collection into an array by walking its iterator instead of trusting its reported size.
 * The size only sets the first allocation; the array grows by about half whenever the iterator
 * yields more and is trimmed when it yields fewer. toArray always builds an Object array.
 * toArrayInto reuses the caller's array when it fits, otherwise allocating one of the same
 * component type.
 */
package bravitec

import java.util.Arrays

@JvmField
val EMPTY_ARRAY: Array<Any?> = arrayOfNulls<Any>(0)

fun Collection<*>.toArray(): Array<out Any?> {
    @Suppress("UNCHECKED_CAST") val collection = this as Collection<Any?>
    val size = collection.size
    if (size != 0) {
        val itr = collection.iterator()
        if (itr.hasNext()) {
            val size1 = 1 + size - 1
            var result = arrayOfNulls<Any>(size1)
            var index = 0
            while (true) {
                result[index++] = itr.next()
                if (index >= result.size) {
                    if (!itr.hasNext()) return result
                    // grow by half, capped just below Int.MAX_VALUE
                    var newSize = index * 3 + 1 ushr 1
                    if (newSize <= index) {
                        if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                        newSize = Int.MAX_VALUE - 2
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!itr.hasNext()) return Arrays.copyOf(result, index)
            }
        }
    }
    return EMPTY_ARRAY
}

@Suppress("UNCHECKED_CAST")
fun <T> Collection<*>.toArrayInto(array: Array<T>): Array<T> {
    var result = array
    val size = this.size
    when {
        size == 0 -> {
            if (result.isNotEmpty()) {
                result[0] = null as T
            }
        }
        else -> {
            val collection = this as Collection<T>
            val itr = collection.iterator()

            if (itr.hasNext()) {
                val size1 = 1 + size - 1
                if (size1 > result.size) {
                    // Reflection keeps the runtime component type, so a String array input yields
                    // a String array.
                    result = java.lang.reflect.Array.newInstance(result.javaClass.componentType!!, size1) as Array<T>
                }

                var index = 0
                while (true) {
                    result[index++] = itr.next()
                    if (index >= result.size) {
                        if (!itr.hasNext()) return result
                        var newSize = index * 3 + 1 ushr 1
                        if (newSize <= index) {
                            if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                            newSize = Int.MAX_VALUE - 2
                        }
                        result = Arrays.copyOf(result, newSize)
                    } else if (!itr.hasNext()) {
                        when {
                            // If the caller's array was larger than needed, the slot after the
                            // last element is nulled as a terminator; a grown array is trimmed
                            // instead.
                            result === array -> {
                                result[index] = null as T
                            }
                            else -> result = Arrays.copyOf(result, index)
                        }
                        break
                    }
                }
            } else if (result.isNotEmpty()) {
                result[0] = null as T
            }
        }
    }
    return result
}
