/*
 * Bundles stateless static helpers: code-to-label lookups, small arithmetic and hash-mixing
 * formulas, StringBuilder appenders (some also log), Koin factory registration and root-scope
 * lookup, and SparseArray and list edits. Nothing is kept between calls. Every helper that takes a
 * StringBuilder changes it in place, so a caller that reuses one builder gets the text of all
 * earlier appends as well.
 */
package com.alibaba.idst.nui

import android.util.Log
import android.util.SparseArray
import app.document.analysis.SectionStyle
import com.umeng.commonsdk.debug.UMLogUtils
import com.umeng.commonsdk.debug.UMRTLog
import kotlin.jvm.internal.Intrinsics
import org.koin.core.component.KoinComponent
import org.koin.core.definition.BeanDefinition
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.scope.Scope

object a_2 {
    @JvmStatic
    fun A(command: Int): String {
        return when (command) {
            1 -> "INITIALIZE"
            2 -> "SWITCH_TO_SOURCE_SERVICE"
            3 -> "DECODE_DATA"
            else -> "null"
        }
    }

    /**
     * Solves coefficient * x + divisor * y = total for y; for example a(2.0, 3.0, 10.0, 4.0) gives
     * (10 - 6) / 4 = 1.0.
     */
    @JvmStatic fun a(coefficient: Double, x: Double, total: Double, divisor: Double): Double = (total - coefficient * x) / divisor

    /**
     * An Int's hashCode is the value itself, so b(3, 4, 2) gives (3 + 4) * 2 = 14; overflow wraps
     * silently.
     */
    @JvmStatic fun b(value: Int, seed: Int, factor: Int): Int = (value.hashCode() + seed) * factor

    /**
     * Integer average that truncates: c(1, 2, 4, 3) gives 7 / 3 = 2; a count of 0 throws
     * ArithmeticException.
     */
    @JvmStatic fun c(a: Int, b: Int, c: Int, count: Int): Int = (a + b + c) / count

    /**
     * Long.hashCode folds the high 32 bits into the low ones by xor before the seed is added.
     */
    @JvmStatic fun d(value: Long, seed: Int, factor: Int): Int = (value.hashCode() + seed) * factor

    /**
     * Appends the truncated quotient, for example 7 / 2 as "3", then the separator, and returns
     * the whole builder, earlier text included.
     */
    @JvmStatic fun f(dividend: Long, divisor: Long, builder: StringBuilder, separator: String): String {
        builder.append(dividend / divisor)
        builder.append(separator)
        return builder.toString()
    }

    @JvmStatic fun g(prefix: String, value: Long, suffix: String): String = StringBuilder(prefix).append(value).append(suffix).toString()

    @JvmStatic fun h(pattern: String, input: String, replacement: String): String = Regex(pattern).replace(input, replacement)

    @JvmStatic fun i(url: String, builder: StringBuilder): String {
        builder.append(UMLogUtils.makeUrl(url))
        return builder.toString()
    }

    @JvmStatic fun j(e: Throwable, builder: StringBuilder): String {
        builder.append(e.message)
        return builder.toString()
    }

    /**
     * Always stores a fresh empty list under the key, replacing any list already there, and
     * returns it for the caller to fill.
     */
    @JvmStatic fun k(map: MutableMap<Any?, ArrayList<Any?>>, key: Any?): ArrayList<Any?> {
        val list = ArrayList<Any?>()
        map[key] = list
        return list
    }

    /**
     * The name is the last argument but becomes the first element of the pair.
     */
    @JvmStatic fun l(iconRes: Int, backgroundColorRes: Int, borderColorRes: Int, iconTintRes: Int, name: String): Pair<String, SectionStyle> = name to SectionStyle(iconRes, backgroundColorRes, borderColorRes, iconTintRes)

    /**
     * The range is inclusive: m(2, 4) yields 2, 3, 4, and start greater than end yields nothing.
     */
    @JvmStatic fun m(start: Int, end: Int): IntIterator = (start..end).iterator()

    /**
     * Wraps the definition in a single-instance factory and indexes it in the module under its
     * primary type before handing it back.
     */
    @JvmStatic fun n(definition: BeanDefinition<Any>, module: Module): SingleInstanceFactory<Any> {
        val factory = SingleInstanceFactory<Any>(definition)
        module.indexPrimaryType(factory)
        return factory
    }

    @JvmStatic fun o(component: KoinComponent): Scope = component.getKoin().scopeRegistry.rootScope

    @JvmStatic fun p() {}

    /**
     * If key1 equals key2, the class overwrites the value.
     */
    @JvmStatic fun q(value: Int, array: SparseArray<Any>, key1: Int, key2: Int, type: Class<*>) {
        array.put(key1, value)
        array.put(key2, type)
    }

    /**
     * Message and exception text are joined with no separator.
     */
    @JvmStatic fun s(message: String, e: Exception, tag: String) {
        Log.e(tag, StringBuilder(message).append(e).toString())
    }

    /**
     * Checks run in order, so the first null value throws, and its paired name goes into the
     * error.
     */
    @JvmStatic fun t(value1: String?, name1: String?, value2: String?, name2: String?, value3: String?, name3: String?) {
        Intrinsics.checkNotNullParameter(value1, name1)
        Intrinsics.checkNotNullParameter(value2, name2)
        Intrinsics.checkNotNullParameter(value3, name3)
    }

    @JvmStatic fun u(message: String, e: Throwable, tag: String) {
        Log.e(tag, StringBuilder(message).append(e).toString())
    }

    @JvmStatic fun v(builder: StringBuilder, value: Int, a: String, b: String, c: String) {
        builder.append(value)
        builder.append(a)
        builder.append(b)
        builder.append(c)
    }

    /**
     * A null message is appended as "null"; the whole builder, earlier contents included, is
     * logged.
     */
    @JvmStatic fun w(e: Throwable, builder: StringBuilder, tag: String) {
        builder.append(e.message)
        UMRTLog.e(tag, builder.toString())
    }

    @JvmStatic fun x(list: MutableList<Any?>, offset: Int) {
        // The offset counts back from the end: with 5 items and offset -1, index 4, the last item,
        // is removed.
        list.removeAt(list.size + offset)
    }

    @JvmStatic
    fun z(source: Int): String {
        return when (source) {
            1 -> "SOURCE"
            2 -> "TRANSFORMED"
            3 -> "NONE"
            else -> "null"
        }
    }
}
