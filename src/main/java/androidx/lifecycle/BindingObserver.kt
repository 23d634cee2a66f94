/*
 * Forwards changes to the wrapped observer, dropping only the first one when skipPreEvent starts
 * true.
 */
package androidx.lifecycle

class BindingObserver<T>(
    private val observer: Observer<T>, private var skipPreEvent: Boolean
) : Observer<T> {

    override fun onChanged(t: T) {
        if (skipPreEvent) {
            skipPreEvent = false
            return
        }
        observer.onChanged(t)
    }
}
