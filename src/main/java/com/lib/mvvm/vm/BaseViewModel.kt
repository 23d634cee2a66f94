package com.lib.mvvm.vm

import android.os.Looper

import androidx.lifecycle.BindingLiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lib.mvvm.binding.LiveBinding
import com.lib.mvvm.event.EventHandler
import com.lib.mvvm.event.ViewEvent
import com.lib.mvvm.event.ViewEventListener

import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base ViewModel class, extends [ViewModel] and implements [ViewEventListener].
 *
 * <p>Provides features like [LiveBinding] management, event handler binding and firing,
 * and lifecycle safety using [viewModelScope].</p>
 */
open class BaseViewModel : ViewModel(),
    ViewEventListener {
    /**
     * One binding per key; binding a key again replaces the earlier binding.
     */
    private val mBindingMap: MutableMap<String, LiveBinding<*>?> = HashMap()
    /**
     * One LiveData per event name, shared by every handler bound to that event.
     */
    private val mEventListenerMap: MutableMap<String, BindingLiveData<Any?>?> = HashMap()

    /**
     * Set in onCleared; afterwards binds, handler registration and queued main-thread actions are
     * skipped.
     */
    var isViewDetached: Boolean = false

    /**
     * Bind an existing [LiveBinding] under a key.
     */
    fun <T> bind(key: String, binding: LiveBinding<T>) {
        this.doBind<T>(key, null, binding, true)
    }

    /**
     * Bind a value or existing [LiveBinding] with optional [lifecycleOwner].
     */
    fun <T> bind(key: String, value: T?, lifecycleOwner: LifecycleOwner? = null) {
        if (value is LiveBinding<*>) {
            // A LiveBinding passed as the value is bound directly instead of being wrapped.
            this.doBind<T>(key, null, value as LiveBinding<T>, true)
        } else {
            this.doBind<Any?>(key, null, LiveBinding<Any?>(lifecycleOwner, value), true)
        }
    }

    /**
     * Create and bind a new [LiveBinding] with initial value.
     */
    fun <T> bind(key: String, initialValue: T?, binding: LiveBinding<T>) {
        // Unlike the other overloads, a null initialValue is rejected here.
        this.doBind<T>(key, initialValue, binding, false)
    }


    /**
     * Internal logic for binding.
     *
     * @param allowNullValue true if [value] may be null, keeping the binding's current value
     */
    private fun <T> doBind(
        key: String?,
        value: T?,
        binding: LiveBinding<T>?,
        allowNullValue: Boolean
    ) {
        // Pre-condition checks
        require(key != null && binding != null) { "key or binding object cannot be null" }
        // Null passes only when allowNullValue is set; the binding then keeps its current value.
        require(value != null || allowNullValue) { "initialValue cannot be null if provided" }

        // After onCleared the call is ignored, validation included.
        if (!isViewDetached) {
            if (value != null) {
                binding.data.value = value
            }

            // Get the value for validation
            val initialValue = binding.data.value

            // Validation
            if (!this.isInitialValueValidForKey(key, initialValue)) {
                // The message shows the passed value, which is null when the binding's own value
                // was checked.
                throw InvalidInitialValueException("initial value [" + value + "] for key [" + key + "] is invalid")
            }

            // Store and notify
            mBindingMap[key] = binding
            // Receives the binding's resulting value, not necessarily the argument.
            this.onKeyBound(key, initialValue)
        }
    }

    open fun isInitialValueValidForKey(key: String, value: Any?): Boolean {
        return true
    }

    open fun onKeyBound(key: String, value: Any?) {
    }

    /**
     * Fires an event to the handlers registered for it.
     */
    fun fireEvent(event: String, value: Any? = null) {
        val target = mEventListenerMap[event]
        if (target != null) {
            // Off the main thread the value is set through runOnMainSafe and dropped if the model
            // is cleared first.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnMainSafe({ target.value = value })
            } else {
                target.value = value
            }
        }
    }

    /**
     * Binds a view event source through an [EventHandler].
     */
    fun <T> bindViewEvent(event: String, src: T, emitter: EventHandler<T>) {
        emitter.handle(src, ViewEvent(event, this))
    }

    /**
     * Bind a lambda or method as an event handler.
     */
    fun <T> bindVmEventHandler(
        lifecycleOwner: LifecycleOwner? = null,
        event: String,
        eventHandler: (T) -> Unit
    ) {
        if (!isViewDetached) {
            var target = mEventListenerMap[event]
            if (target == null) {
                target = BindingLiveData<Any?>()
                mEventListenerMap[event] = target
            }

            if (lifecycleOwner == null) {
                // Without an owner no lifecycle ever removes this observer.
                target.observeForever(EventHandlerObserver<Any?>(0, eventHandler))
            } else {
                target.observe(
                    lifecycleOwner,
                    EventHandlerObserver<Any?>(1, eventHandler)
                )
            }

            // Goes through runOnMainSafe, so the callback is skipped if the model is cleared
            // first.
            runOnMainSafe({ this.onEventHandlerBound(event, eventHandler as (Any?) -> Unit) })
        }
    }

    open fun onEventHandlerBound(event: String, eventHandler: (Any?) -> Unit) {
    }


    /**
     * Get the [LiveBinding] bound to the given key.
     */

    fun <Binding : LiveBinding<*>> getBinding(key: String): Binding? {
        val target = mBindingMap.get(key)
        // Unchecked cast: a wrong Binding type fails only where the result is used.
        return target as Binding?
    }

    /**
     * Get the current value of a binding.
     */

    fun <T> getBindingValue(key: String): T? {
        val binding = this.getBinding<LiveBinding<T>>(key)
        return binding?.data?.value
    }

    /**
     * Set the value of a binding, switching to the main thread if needed.
     */
    fun <T> setBindingValue(key: String, value: T) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-enters on the main thread; an unknown key is then ignored.
            runOnMainSafe({ this.setBindingValue(key, value) })
        } else {
            val binding = this.getBinding<LiveBinding<T>>(key)
            if (binding != null) {
                binding.data.value = value
            }
        }
    }

    /**
     * Remove a registered event handler.
     */
    fun removeEventHandler(lifecycleOwner: LifecycleOwner, event: String) {
        // Drops the event for all handlers, but detaches only observers tied to lifecycleOwner.
        val target = mEventListenerMap.remove(event)
        if (target != null) {
            target.removeObservers(lifecycleOwner)
        }
    }

    /**
     * Clear all registered event handlers.
     */
    fun clearEventHandlers() {
        mEventListenerMap.clear()
    }

    /**
     * Clear all registered bindings.
     */
    fun clearBindings() {
        mBindingMap.clear()
    }

    /**
     * Launch a coroutine safely in the main thread.
     */
    private fun runOnMainSafe(action: () -> Unit, delayMillis: Long? = null) {
        if (delayMillis == null) {
            // Adds nothing to viewModelScope's context, so the block runs on its main dispatcher.
            viewModelScope.launch(
                context = EmptyCoroutineContext,
                block = { if (!isViewDetached) action() })
        } else {
            // Waits off the main thread, then checks detachment again on Main just before acting.
            viewModelScope.launch(context = Dispatchers.Default, block = {
                delay(delayMillis)
                withContext(Dispatchers.Main) {
                    if (!isViewDetached) action()
                }
            })
        }
    }

    /**
     * Called when ViewModel is cleared.
     */

    override fun onCleared() {
        // 设置分离状态
        isViewDetached = true

        // 清理所有事件监听器
        clearEventHandlers()
    }


    /**
     * Receives toolbar menu events as event name and item id; does nothing unless overridden.
     */
    override fun onViewEvent(event: String, value: Any) {
    }

    /**
     * Custom exception for invalid initial values.
     */
    inner class InvalidInitialValueException(message: String) : RuntimeException(message)
}
