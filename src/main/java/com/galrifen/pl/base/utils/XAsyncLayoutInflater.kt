/*
 * Inflates layouts on a fixed thread pool and delivers each result through a Handler bound to the
 * constructing thread. inflate fills a pooled InflateRequest and submits an InflateTask, unless a
 * future for the same forWho+resId tag is already cached. The task inflates with BasicInflater and
 * posts the request, and the handler callback then calls the listener, clears the request and
 * returns it to the pool. When a skin manager exists, the instance observes skin changes and
 * applies them through BasicInflater's SkinCompatDelegate. It detaches itself on ON_DESTROY of a
 * lifecycle-owning context. release cancels cached futures, shuts down the executor and removes
 * the skin observer.
 */
package com.galrifen.pl.base.utils

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.UiThread
import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Pools
import androidx.core.view.LayoutInflaterCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.didiglobal.booster.instrument.c
import com.galrifen.base.utils.DeviceInfo
import com.galrifen.skin.SkinCompatManager
import com.galrifen.skin.app.SkinCompatDelegate
import com.galrifen.skin.observe.SkinObservable
import com.galrifen.skin.observe.SkinObserver
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class XAsyncLayoutInflater(private val context: Context): SkinObserver {

    companion object {
        /**
         * Example: 2 CPUs give 4, which is raised to the floor of 5, while 8 CPUs give 10. The
         * value is read when an instance builds its executor, so changing it affects only later
         * instances.
         */
        var asyncPoolSize: Int = kotlin.run {
            val cpuCount = DeviceInfo.getCpuCount()
            val result = cpuCount + 2
            if (result < 5) 5 else result
        }
    }

    var inflater: LayoutInflater = BasicInflater(context)
    /**
     * Holds at most 10 futures and evicts the least recently used first. inflate uses it only to
     * skip duplicate submissions.
     */
    val viewCache: LruCache<String, Future<View?>> = LruCache(10)
    private val executor: ExecutorService = Executors.newFixedThreadPool(asyncPoolSize, Executors.defaultThreadFactory())
    private val skinEnabled = SkinCompatManager.instance != null
    /**
     * Keeps up to 10 idle requests. When the pool is empty, acquire returns null and inflate
     * allocates a new request.
     */
    private val requestPool = Pools.SynchronizedPool<InflateRequest>(10)
    /**
     * Fields are cleared before release so that a pooled request does not keep a view, parent or
     * listener alive. forWho is not cleared, and the next inflate overwrites it.
     */
    private val callback: Handler.Callback = Handler.Callback {
        val request = it.obj as InflateRequest
        var listener = request.listener
        listener?.onInflateFinished(request.view, request.resId, request.parent)
        request.let {
            it.owner = null
            it.parent = null
            it.resId = 0
            it.view = null
            it.listener = null
            requestPool.release(it)
        }
        true
    }
    /**
     * Handler(callback) binds to the Looper of the constructing thread, so the object must be
     * constructed on a thread that has one.
     */
    private var handler: Handler = Handler(callback)

    class InflateRequest {
        var owner: XAsyncLayoutInflater? = null
        var parent: ViewGroup? = null
        var resId: Int = 0
        var forWho: String = ""
        var view: View? = null
        var listener: InflateFinishedListener? = null
    }

    private class BasicInflater : LayoutInflater {
        var skinDelegate: SkinCompatDelegate? = null

        /**
         * When built from an AppCompatActivity, the inflater takes the activity's delegate as its
         * Factory2, so background inflation creates the same widgets as the activity does.
         */
        constructor(context: Context): super(context) {
            if (context is AppCompatActivity) {
                val delegate = context.delegate
                if (delegate is LayoutInflater.Factory2) {
                    LayoutInflaterCompat.setFactory2(this, delegate)
                }
            }
            if (SkinCompatManager.instance != null) {
                try {
                    // 反射将 mFactorySet 重置为 false，以便再次设置 Factory
                    val mFactorySet = LayoutInflater::class.java.getDeclaredField("mFactorySet")
                    mFactorySet.isAccessible = true
                    mFactorySet.setBoolean(this, false)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    if (skinDelegate == null) {
                        skinDelegate = SkinCompatDelegate.create(context)
                    }
                    // LayoutInflater refuses a second factory while mFactorySet is true, so this
                    // step depends on the reset above. A failure is only printed, and no skin
                    // factory is attached.
                    LayoutInflaterCompat.setFactory(this,skinDelegate!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        companion object {
            /**
             * Tried in order for unqualified tag names. A ClassNotFoundException moves on to the
             * next prefix, and the base class gets the last attempt.
             */
            val PREFIXES = arrayOf(
                "android.widget.", "android.webkit.", "android.app."
            )
        }
        /**
         * Builds a fresh BasicInflater, so the clone repeats the factory setup for the new
         * context.
         */
        override fun cloneInContext(newContext: Context): LayoutInflater {
            return BasicInflater(newContext)
        }

        @Throws(ClassNotFoundException::class)
        override fun onCreateView(name: String, attrs: AttributeSet): View {
            for (prefix in PREFIXES) {
                try {
                    val view = createView(name, prefix, attrs)
                    if (view != null) {
                        return view
                    }
                } catch (e: ClassNotFoundException) {
                    // In this case we want to let the base class take a crack
                    // at it.
                }
            }

            return super.onCreateView(name, attrs)
        }
    }


    init {
        if (skinEnabled) {
            SkinCompatManager.instance.addObserver(this)

            // Only a LifecycleOwner context removes the skin observer automatically. For any other
            // context, release must be called to remove it.
            if (context is LifecycleOwner) {
                context.lifecycle.addObserver(object: LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            SkinCompatManager.instance.deleteObserver(this@XAsyncLayoutInflater)
                            (context as LifecycleOwner).lifecycle.removeObserver(this)
                        }
                    }
                })

            }
        }
    }

    class InflateTask(val request: InflateRequest): Callable<View?> {
        override fun call(): View? {
            val begin = System.currentTimeMillis()
            c.logDebug("XAsyncLayoutInflater", "inflate start ${request.forWho} ${request.resId}")
            // A RuntimeException is only logged. request.view stays null, and the listener
            // receives null.
            try {
                request.view = request.owner!!.inflater.inflate(request.resId, request.parent, false)
            } catch (ex: RuntimeException) {
                c.logWarn("XAsyncLayoutInflater", "Failed to inflate resource in the background! Retrying on the UI thread", ex)
            }
            // These values are copied before posting because the handler may clear the request and
            // return it to the pool while this thread is still running.
            val view = request.view
            val forWho = request.forWho
            val resId = request.resId
            Message.obtain(request.owner!!.handler, 0, request).sendToTarget()
            val end = System.currentTimeMillis()
            c.logDebug("XAsyncLayoutInflater", "inflate end cost:${end - begin}ms $forWho $resId")
            return view
        }
    }


    interface InflateFinishedListener {
        fun onInflateFinished(view: View?, @LayoutRes resId: Int, parent: ViewGroup?)
    }

    /**
     * If a future for the same tag is already cached, no task is submitted and this listener is
     * not called.
     */
    @UiThread
    fun inflate(forWho: String, @LayoutRes resId: Int, parent: ViewGroup?, listener: InflateFinishedListener?) {
        var request = requestPool.acquire()
        if (request == null) {
            request = InflateRequest()
        }
        request.owner = this
        request.forWho = forWho
        request.resId = resId
        request.parent = parent
        request.listener  = listener

        // Example: forWho "home" and resId 42 give the tag "home42".
        val tag = "$forWho$resId"

        if (viewCache.get(tag) == null) {
            viewCache.put(tag, executor.submit(InflateTask(request)))
        }

    }

    /**
     * Futures are cancelled with interruption and the cache is emptied. After shutdown the
     * executor rejects new tasks, so inflate must not be called after release.
     */
    fun release() {
        c.logInfo("XAsyncLayoutInflater", "release")
        if (viewCache.size() > 0) {
            val map = viewCache.snapshot()
            for (key in map.keys) {
                val future = viewCache.get(key)!!
                c.logDebug("XAsyncLayoutInflater", "release future $key isDone:${future.isDone}")
                future.cancel(true)
            }
            viewCache.evictAll()
        }
        executor.shutdown()
        if (skinEnabled) {
            SkinCompatManager.instance.deleteObserver(this)
        }
    }

    /**
     * Creates the delegate if the constructor did not, then applies the skin. The cast requires
     * inflater to still be a BasicInflater, so assigning another LayoutInflater makes this throw.
     */
    override fun updateSkin(observable: SkinObservable?, arg: Any?) {
        val basicInflater = inflater as BasicInflater
        if (basicInflater.skinDelegate == null) {
            basicInflater.skinDelegate = SkinCompatDelegate.create(basicInflater.context)
        }
        val delegate = basicInflater.skinDelegate!!
        delegate.applySkin()
    }

}
