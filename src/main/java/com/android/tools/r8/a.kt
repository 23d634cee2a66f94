/*
 * Holds stateless JvmStatic helpers that append to StringBuilder or StringBuffer objects, format
 * text for a logger, run null checks through k, evaluate small Int and Float formulas, execute SQL
 * and put pairs into a RequestBuilder. Many helpers append to a caller-owned builder without
 * clearing it, so reusing one builder accumulates text from earlier calls. Helpers returning
 * String give a toString snapshot, while each helper returning a StringBuilder returns a newly
 * created one. Nulls passed to append or string templates become the text "null".
 */
package com.android.tools.r8

import android.content.Context
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase

import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.google.android.exoplayer2.util.Log as l
import com.galrifen.bpl.utils.MediaLog
import com.galrifen.bwsr.db.BrowserDatabase
import com.galrifen.feature.base.host.RequestBuilder
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.player.utils.EventTracker

import java.io.File
import java.lang.reflect.Type
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.xml.namespace.QName

import kotlin.jvm.internal.Intrinsics as k

import org.json.JSONException
import org.xmlpull.v1.XmlPullParser

// Small shared helpers for string building, logging and arithmetic used across the app.
object a {

    /**
     * Integer.toHexString treats value as unsigned and adds no prefix or padding, e.g. 255 appends
     * "ff" and -1 appends "ffffffff"; the result is the builder's entire content, including
     * earlier text.
     */
    @JvmStatic
    fun A(value: Int, shareBuilder: StringBuilder): String = shareBuilder.apply {
        append(Integer.toHexString(value))
    }.toString()

    /**
     * StringBuilder appends a null String as "null", e.g. ("a", null, "b", 7, "c") builds
     * "anullb7c"; the builder is returned for further appends.
     */
    @JvmStatic
    fun A0(first: String?, second: String?, third: String?, number: Int, last: String?): StringBuilder =
        StringBuilder().append(first).append(second).append(third).append(number).append(last)

    @JvmStatic
    fun B0(
        first: String?,
        second: String?,
        third: String?,
        fourth: String?,
        fifth: String?
    ): StringBuilder = StringBuilder().append(first).append(second).append(third).append(fourth).append(fifth)

    /**
     * simpleName drops the package, e.g. java.lang.String with suffix ":" appends "String:"; the
     * returned String covers the builder's whole content.
     */
    @JvmStatic
    fun C(self: Class<*>, shareBuilder: StringBuilder, suffix: String?): String =
        shareBuilder.apply {
            append(self.simpleName)
            append(suffix)
        }.toString()

    /**
     * Finishes shareBuilder with value and text, copies its whole content into dstBuffer, then
     * returns a brand-new builder seeded with next; shareBuilder stays filled, not cleared.
     */
    @JvmStatic
    fun C0(
        shareBuilder: StringBuilder,
        value: Int,
        text: String?,
        dstBuffer: StringBuffer,
        next: String?
    ): StringBuilder = shareBuilder.append(value).append(text).apply {
        // toString runs on shareBuilder because apply makes it the receiver, so dstBuffer also
        // receives any text shareBuilder held before this call.
        dstBuffer.append(toString())
    }.let {
        StringBuilder().append(next)
    }

    /**
     * The simple name is written twice, e.g. class Foo with a "(" and b ")" appends "Foo(Foo)".
     */
    @JvmStatic
    fun D(
        self: Class<*>,
        builder: StringBuilder,
        a: String?,
        b: String?
    ): String = builder.apply {
        append(self.simpleName)
        append(a)
        append(self.simpleName)
        append(b)
    }.toString()

    /**
     * Same hand-off as C0 with a StringBuilder destination: value goes to shareBuilder, its full
     * content is copied to dstBuilder, and a new builder holding only arg is returned; E0 and F0
     * repeat this with strings.
     */
    @JvmStatic
    fun D0(
        shareBuilder: StringBuilder,
        value: Int,
        dstBuilder: StringBuilder,
        arg: String?
    ): StringBuilder = shareBuilder.append(value).apply {
        dstBuilder.append(toString())
    }.let {
        StringBuilder().append(arg)
    }

    /**
     * Exception.message may be null, which appends "null".
     */
    @JvmStatic
    fun E(self: Exception, shareBuilder: StringBuilder): String =
        shareBuilder.apply {
            append(self.message)
        }.toString()

    @JvmStatic
    fun E0(
        shareBuilder: StringBuilder,
        first: String?,
        second: String?,
        dstBuffer: StringBuffer,
        next: String?
    ): StringBuilder = shareBuilder.append(first).append(second).apply {
        dstBuffer.append(toString())
    }.let {
        StringBuilder().append(next)
    }

    /**
     * Templates render null as "null", e.g. F(null, 3) returns "null3".
     */
    @JvmStatic
    fun F(self: String?, value: Int) = "$self$value"

    @JvmStatic
    fun F0(
        shareBuilder: StringBuilder,
        value: String?,
        dstBuilder: StringBuilder,
        left: String?
    ): StringBuilder = shareBuilder.append(value).apply {
        dstBuilder.append(toString())
    }.let {
        StringBuilder().append(left)
    }

    @JvmStatic
    fun G(left: String?, middle: Int, right: String?) =
        "$left$middle$right"

    /**
     * HashMap permits one null key, so a null key is stored rather than rejected.
     */
    @JvmStatic
    fun G0(key: String?, value: String?): HashMap<String?, String?> =
        HashMap<String?, String?>().apply {
            this[key] = value
        }

    /**
     * Uses the float's raw IEEE 754 bits, so 0.0f and -0.0f differ; e.g. 1.0f has bits 1065353216,
     * and with offset 0 and factor 31 the Int product overflows and wraps silently.
     */
    @JvmStatic
    fun H(self: Float, offset: Int, factor: Int) =
        ((java.lang.Float.floatToIntBits(self) + offset) * factor)

    /**
     * Puts column under key, replacing any earlier entry, then returns a new empty set; a negative
     * capacity makes HashSet throw IllegalArgumentException after the map was already updated.
     */
    @JvmStatic
    fun H0(
        mapRef: HashMap<String?, TableInfo.Column?>,
        key: String?,
        column: TableInfo.Column?,
        capacity: Int
    ): HashSet<Any?> {
        mapRef[key] = column
        return HashSet(capacity)
    }

    @JvmStatic
    fun I(left: String?, a: Int, right: String?, b: Int) =
        "$left$a$right$b"

    @JvmStatic
    fun J(prefix: String?, first: Int, middle: String?, second: Int, suffix: String?) =
        "$prefix$first$middle$second$suffix"

    @JvmStatic
    fun K(self: String?, value: Long) = "$self$value"

    /**
     * Evaluated left to right in Int: prev * start is formed first and may overflow before the
     * division, which truncates toward zero, e.g. (10, 3, 4, 5) gives 30 / 4 = 7, plus 5 = 12;
     * oldLen 0 throws ArithmeticException.
     */
    @JvmStatic
    fun K0(prev: Int, start: Int, oldLen: Int, newLen: Int) =
        (prev * start / oldLen + newLen)

    @JvmStatic
    fun L(left: String?, middle: Long, right: String?) =
        "$left$middle$right"

    /**
     * Stores value as decimal text under publishName and calls build; whatever build returns is
     * discarded, as in S0 and Z0.
     */
    @JvmStatic
    fun L0(
        value: Int,
        builder: RequestBuilder,
        publishName: String
    ) {
        builder.put(publishName, value.toString()).build()
    }

    @JvmStatic
    fun M(self: String?, uri: Uri?) = "$self$uri"

    @JvmStatic
    fun M0(capacity: Int, text: String?, number: Int) {
        StringBuilder(capacity).append(text).append(number)
    }

    @JvmStatic
    fun N(self: String?, fragment: Fragment?, a: String?): String =
        "$self$fragment$a"

    @JvmStatic
    fun N0(
        weight: Int,
        mapRef: HashMap<String?, Int>,
        k1: String?,
        v1: Int,
        k2: String?,
        v2: Int,
        k3: String?,
        v3: Int,
        k4: String?
    ) {
        // Writes four entries in this order: k1 gets weight, k2 gets v1, k3 gets v2 and k4 gets
        // v3; if keys repeat, the later write wins.
        mapRef.apply {
            this[k1] = weight
        }.apply {
            this[k2] = v1
        }.apply {
            this[k3] = v2
        }[k4] = v3
    }

    @JvmStatic
    fun O(a: String?, info: TableInfo?, b: String?, otherInfo: TableInfo?) =
        "$a$info$b$otherInfo"

    /**
     * Throws when context is null, naming contextName in the error, then checks appContext the
     * same way as an expression result; nothing is returned.
     */
    @JvmStatic
    fun O0(
        context: Context?,
        contextName: String?,
        companion: BrowserDatabase.Companion,
        appContext: Context?,
        appContextName: String?
    ) {
        k.checkNotNullParameter(context, contextName)
        companion.javaClass
        k.checkNotNullExpressionValue(appContext, appContextName)
    }

    @JvmStatic
    fun P(self: String?, file: File?): String = "$self$file"

    /**
     * The view is only null-checked; the event goes to the instance from
     * EventTracker.getInstance() with event, page and source in that order.
     */
    @JvmStatic
    fun P0(
        view: View?,
        viewName: String?,
        event: String,
        page: String,
        source: String
    ) {
        k.checkNotNullParameter(view, viewName)
        EventTracker.getInstance().logEvent(event, page, source)
    }

    /**
     * Class.toString adds a kind prefix, e.g. "class java.lang.String", unlike the simpleName used
     * by C and D.
     */
    @JvmStatic
    fun Q(self: String?, name: Class<*>?, s: String?, code: Int) =
        "$self$name$s$code"

    /**
     * Statements run in order and no transaction is opened here, so if a later one throws, earlier
     * ones stay applied unless the caller holds a transaction.
     */
    @JvmStatic
    fun Q0(
        dstDb: SupportSQLiteDatabase,
        sql1: String,
        sql2: String,
        sql3: String,
        sql4: String
    ) {
        dstDb.apply {
            execSQL(sql1)
            execSQL(sql2)
            execSQL(sql3)
            execSQL(sql4)
        }
    }

    /**
     * Uses Throwable.toString, the class name plus any message, unlike E which appends the message
     * alone.
     */
    @JvmStatic
    fun R(self: String?, exception: Exception?) = "$self$exception"

    @JvmStatic
    fun S(a: Int, b: Int, c: Int, d: Int) = (a + b + c + d)

    @JvmStatic
    fun S0(
        builder: RequestBuilder,
        k0: String,
        v0: String,
        k1: String,
        v1: String
    ) {
        builder.put(k0, v0).put(k1, v1).build()
    }

    @JvmStatic
    fun T(self: String?, obj: Any?) = "$self$obj"

    @JvmStatic
    fun U(a: String?, b: String?): String =
        StringBuffer().append(a).append(b).toString()

    /**
     * The localized message, or "null" when absent, is appended after any text already in
     * shareBuilder, and the whole content is logged at warning level under logKey.
     */
    @JvmStatic
    fun U0(
        e: Exception,
        shareBuilder: StringBuilder,
        logKey: String?
    ) {
        shareBuilder.apply {
            append(e.localizedMessage)
        }.toString().let {
            Log.w(logKey, it)
        }
    }

    /**
     * Kotlin's String?.plus renders null as "null", so V(null, null) returns "nullnull".
     */
    @JvmStatic
    fun V(a: String?, b: String?): String = a + b

    /**
     * Int mix that wraps on overflow, e.g. "a".hashCode() is 97, so ("a", 1, 31) gives 98 * 31 =
     * 3038.
     */
    @JvmStatic
    fun V0(a: String, b: Int, c: Int) =
        (a.hashCode() + b) * c

    /**
     * Returns the tail of self after the last match of split, searching backward from startIndex,
     * or from the last index when bit value 2 is set in flags; offset is added to the match
     * position before cutting.
     */
    @JvmStatic
    fun W(
        self: String,
        split: String?,
        startIndex: Int,
        ignoreCase: Boolean,
        flags: Int,
        offset: Int,
        message: String?
    ): String {
        // E.g. ("a/b/c", "/", 0, false, 2, 1) finds "/" at 3 and returns "c"; with no match
        // lastIndexOf gives -1, so offset 1 returns all of self, and a null split throws at !!.
        val result = self.substring(self.lastIndexOf(split!!, if (flags and 2 != 0) self.lastIndex else startIndex, ignoreCase) + offset)
        k.checkNotNullExpressionValue(result, message)
        return result
    }

    /**
     * Logs shareBuilder's whole content, earlier text plus the exception's toString, at error
     * level through MediaLog.
     */
    @JvmStatic
    fun W0(e: Exception, shareBuilder: StringBuilder, tag: String) {
        shareBuilder.apply {
            append(e.toString())
        }.toString().let {
            MediaLog.error(tag, it)
        }
    }

    @JvmStatic
    fun X(a: String?, b: String?, c: String?) = "$a$b$c"

    @JvmStatic
    fun X0(self: String?, value: Int, tag: String) {
        l.w(tag, "$self$value")
    }

    @JvmStatic
    fun Y(a: String?, b: String?, c: String?, d: String?) = "$a$b$c$d"

    /**
     * self.let passes self through unchanged, so this appends QName(self, text), rendered as
     * "{namespace}local", or just the local part when self is null or empty; a null text makes
     * QName throw IllegalArgumentException.
     */
    @JvmStatic
    fun Z(
        self: String?,
        text: String?,
        dstBuffer: StringBuffer
    ): String = self.let {
        dstBuffer.append(QName(it, text))
    }.toString()

    @JvmStatic
    fun Z0(publishKey: String, key: String, value: String) {
        PublishHostLocator.getHostBuilder(publishKey).put(key, value).build()
    }

    /**
     * (v0 - v1) * t + v, e.g. (10, 4, 0.5, 1) gives 4; the inline warning is suppressed because
     * there is no lambda parameter to gain from inlining.
     */
    @JvmStatic
    @Suppress("NOTHING_TO_INLINE")
    inline fun a(v0: Float, v1: Float, t: Float, v: Float) =
        (v0 - v1) * t + v

    @JvmStatic
    fun a0(self: String?, type: Type?) = "$self$type"

    /**
     * (c - a * b) * d, e.g. (2, 3, 10, 0.5) gives 2.
     */
    @JvmStatic
    @Suppress("NOTHING_TO_INLINE")
    inline fun b(a: Float, b: Float, c: Float, d: Float) =
        (c - a * b) * d

    @JvmStatic
    fun b0(self: String?, arg: Boolean) = "$self$arg"

    @JvmStatic
    fun c(prev: String, start: Int, oldLen: Int) =
        prev.length + start + oldLen

    @JvmStatic
    fun c0(
        shareBuilder: StringBuilder,
        value: Int,
        char: Char
    ): String = shareBuilder.apply {
        append(value)
        append(char)
    }.toString()

    /**
     * Appends value and logs the builder's whole content at info level through MediaLog; d logs a
     * Long at debug and f1 a Long at info the same way.
     */
    @JvmStatic
    fun c1(
        shareBuilder: StringBuilder,
        value: Int,
        logKey: String
    ) {
        shareBuilder.apply {
            append(value)
        }.toString().let {
            MediaLog.info(logKey, it)
        }
    }

    @JvmStatic
    fun d(
        shareBuilder: StringBuilder,
        value: Long,
        logKey: String
    ) {
        shareBuilder.apply {
            append(value)
        }.toString().let {
            MediaLog.debug(logKey, it)
        }
    }

    /**
     * d - (a + b) * c, e.g. (1, 2, 3, 20) gives 11.
     */
    @JvmStatic
    fun d0(a: Int, b: Int, c: Int, d: Int) = d - (a + b) * c

    /**
     * Appends in place and returns nothing, so the caller reads the builder afterwards; e, f, h
     * and i work the same way.
     */
    @JvmStatic
    fun d1(
        builder: StringBuilder,
        first: Int,
        text: String?,
        second: Int,
        suffix: String?
    ) {
        builder.apply {
            append(first)
            append(text)
            append(second)
            append(suffix)
        }
    }

    /**
     * The Char is appended as one character, e.g. ("k", '=', "v") adds "k=v".
     */
    @JvmStatic
    fun e(
        builder: StringBuilder,
        first: String?,
        separator: Char,
        second: String?
    ) {
        builder.apply {
            append(first)
            append(separator)
            append(second)
        }
    }

    @JvmStatic
    fun e0(
        builder: StringBuilder,
        value: Int,
        arg: String?
    ): String = builder.apply {
        append(value)
        append(arg)
    }.toString()

    /**
     * Logs the builder's full content, not just value, at error level through android.util.Log.
     */
    @JvmStatic
    fun e1(dstBuilder: StringBuilder, value: Long, tag: String?) {
        dstBuilder.append(value)
        Log.e(tag, dstBuilder.toString())
    }

    @JvmStatic
    fun f(
        builder: StringBuilder,
        prefix: String?,
        value: Long,
        suffix: String?
    ) {
        builder.apply {
            append(prefix)
            append(value)
            append(suffix)
        }
    }

    @JvmStatic
    fun f0(
        builder: StringBuilder,
        value: Long,
        arg: String?
    ): String = builder.apply {
        append(value)
        append(arg)
    }.toString()

    @JvmStatic
    fun f1(
        shareBuilder: StringBuilder,
        value: Long,
        logKey: String
    ) {
        shareBuilder.apply {
            append(value)
        }.toString().let {
            MediaLog.info(logKey, it)
        }
    }

    @JvmStatic
    fun g0(
        builder: StringBuilder,
        text: String?,
        char: Char
    ): String = builder.apply {
        append(text)
        append(char)
    }.toString()

    @JvmStatic
    fun h(
        builder: StringBuilder,
        first: String?,
        second: String?,
        third: String?
    ) {
        builder.apply {
            append(first)
            append(second)
            append(third)
        }
    }

    @JvmStatic
    fun h0(
        builder: StringBuilder,
        first: String?,
        second: String?
    ): String = builder.apply {
        append(first)
        append(second)
    }.toString()

    @JvmStatic
    fun i(
        builder: StringBuilder,
        first: String?,
        second: String?,
        third: String?,
        fourth: String?
    ) {
        builder.apply {
            append(first)
            append(second)
            append(third)
            append(fourth)
        }
    }

    @JvmStatic
    fun i0(
        builder: StringBuilder,
        first: String?,
        second: String?,
        number: Int
    ): String = builder.apply {
        append(first)
        append(second)
        append(number)
    }.toString()

    @JvmStatic
    fun j0(
        builder: StringBuilder,
        first: String?,
        second: String?,
        third: String?
    ): String = builder.apply {
        append(first)
        append(second)
        append(third)
    }.toString()

    @JvmStatic
    fun k0(
        builder: StringBuilder,
        first: String?,
        second: String?,
        third: String?,
        fourth: String?
    ): String = builder.apply {
        append(first)
        append(second)
        append(third)
        append(fourth)
    }.toString()

    /**
     * The cursor is closed at once and its rows ignored, so only the query's execution matters;
     * the result is dstDb.inTransaction(), whether a transaction is open on this connection.
     */
    @JvmStatic
    fun l(
        dstDb: SupportSQLiteDatabase,
        queryStr: String
    ) = dstDb.apply {
        query(queryStr).close()
    }.inTransaction()

    @JvmStatic
    fun l0(
        builder: StringBuilder,
        flag: Boolean,
        text: String?
    ): String = builder.apply {
        append(flag)
        append(text)
    }.toString()

    @JvmStatic
    fun m(path: String) = File(path).exists()

    /**
     * locale is only null-checked; lowercasing uses targetLocale, which matters for rules such as
     * Turkish, where "TITLE" lowercases to "tıtle".
     */
    @JvmStatic
    fun m0(
        locale: Locale?,
        localeName: String?,
        text: String,
        targetLocale: Locale,
        resultName: String?
    ): String {
        k.checkNotNullParameter(locale, localeName)
        val result = text.lowercase(targetLocale)
        k.checkNotNullExpressionValue(result, resultName)
        return result
    }

    /**
     * Returns a new Point at (0, 0); context is only null-checked.
     */
    @JvmStatic
    fun n(context: Context?, contextName: String?): Point {
        k.checkNotNullParameter(context, contextName)
        return Point()
    }

    /**
     * getName can be null outside tag events, which appends "null"; the builder's whole content is
     * returned.
     */
    @JvmStatic
    fun n0(self: XmlPullParser, dstBuilder: StringBuilder): String =
        dstBuilder.apply {
            append(self.name)
        }.toString()

    /**
     * background is an ARGB color; gradient is assigned to shape, so it must be a GradientDrawable
     * shape constant such as RECTANGLE or OVAL.
     */
    @JvmStatic
    fun o(background: Int, gradient: Int) =
        GradientDrawable().apply {
            setColor(background)
        }.apply {
            shape = gradient
        }

    /**
     * Multiplies before the truncating division, e.g. (50, 10, 200, 100) gives 40 * 200 / 100 =
     * 80; oldLen 0 throws ArithmeticException.
     */
    @JvmStatic
    @Suppress("NOTHING_TO_INLINE")
    inline fun o0(prev: Int, start: Int, newLen: Int, oldLen: Int) =
        ((prev - start) * newLen / oldLen)

    @JvmStatic
    fun p0(
        string: String?
    ): StringBuffer = StringBuffer().apply {
        append(string)
    }

    /**
     * Inflates with the ViewGroup's own context; when root is given and attachToRoot is true the
     * returned View is root, otherwise it is the inflated layout's top view.
     */
    @JvmStatic
    fun q(self: ViewGroup, layoutId: Int, root: ViewGroup?, attachToRoot: Boolean): View =
        self.run {
            LayoutInflater.from(self.context)
        }.let {
            it.inflate(layoutId, root, attachToRoot)
        }

    @JvmStatic
    fun q0(char: Char) = StringBuilder().apply { append(char) }

    /**
     * capacity only presizes the builder; a negative value throws NegativeArraySizeException.
     */
    @JvmStatic
    fun r0(
        capacity: Int,
        string: String?
    ) = StringBuilder(capacity).apply {
        append(string)
    }

    /**
     * Every nested apply appends to the same outer builder, e.g. (16, "x=", 3, ",y=", 4) returns a
     * builder holding "x=3,y=4"; z is the String-returning twin.
     */
    @JvmStatic
    fun s0(capacity: Int, first: String?, second: Int, third: String?, fourth: Int) =
        StringBuilder(capacity).apply {
            append(first).apply {
                append(second).apply {
                    append(third).apply {
                        append(fourth)
                    }
                }
            }
        }

    @JvmStatic
    fun t0(string: String?) = StringBuilder().apply {
        append(string)
    }

    /**
     * Same nesting pattern as s0 without a capacity; v0, w0, x0 and y0 differ only in the parts
     * appended.
     */
    @JvmStatic
    fun u0(first: String?, number: Int, last: String?) =
        StringBuilder().apply {
            append(first).apply {
                append(number).apply {
                    append(last)
                }
            }
        }

    @JvmStatic
    fun v0(prefix: String?, first: Int, middle: String?, second: Int, suffix: String?): StringBuilder {
        return StringBuilder().apply {
            append(prefix).apply {
                append(first).apply {
                    append(middle).apply {
                        append(second).apply {
                            append(suffix)
                        }
                    }
                }
            }
        }
    }

    /**
     * Division binds before subtraction, e.g. (2, 3, 4, 10) gives 10 - 6 / 4 = 8.5; a zero divisor
     * yields infinity or NaN instead of throwing.
     */
    @JvmStatic
    fun w(value: Float, factor: Float, divisor: Float, base: Float) = base - value * factor / divisor

    @JvmStatic
    fun w0(prefix: String?, value: Long, suffix: String?) =
        StringBuilder().apply {
            append(prefix).apply {
                append(value).apply {
                    append(suffix)
                }
            }
        }

    /**
     * Unlike Z0 and S0, returns the builder without calling build, leaving that to the caller.
     */
    @JvmStatic
    fun x(publishName: String, k1: String, v1: String, k2: String, v2: String): RequestBuilder {
        return PublishHostLocator.getHostBuilder(publishName).put(k1, v1).put(k2, v2)
    }

    @JvmStatic
    fun x0(first: String?, second: String?) =
        StringBuilder().apply {
            append(first).apply {
                append(second)
            }
        }

    @JvmStatic
    fun y(capacity: Int, content: String?, arg: Int): String =
        StringBuilder(capacity).apply {
            append(content).apply {
                append(arg)
            }
        }.toString()

    @JvmStatic
    fun y0(first: String?, second: String?, third: String?) =
        StringBuilder().apply {
            append(first).apply {
                append(second).apply {
                    append(third)
                }
            }
        }

    @JvmStatic
    fun z(capacity: Int, first: String?, second: Int, third: String?, fourth: Int): String =
        StringBuilder(capacity).apply {
            append(first).apply {
                append(second).apply {
                    append(third).apply {
                        append(fourth)
                    }
                }
            }
        }.toString()

    /**
     * Int division truncates toward zero, e.g. (2, 3, 1, 2) gives (1 - 6) / 2 = -2; d 0 throws
     * ArithmeticException.
     */
    @JvmStatic
    fun z0(a: Int, b: Int, c: Int, d: Int) =
        (c - a * b) / d
}
